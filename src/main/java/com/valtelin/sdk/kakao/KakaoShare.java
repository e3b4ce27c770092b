/*
 * Runs a Kakao share as a chain of asynchronous steps on one shared singleton. init must come
 * first: it stores the server host and signing key and creates the share delegate. share then
 * fetches the server time to get a clock offset, uploads the image on a background task if there
 * is one, requests signed share content from the server, hands that content to the delegate and,
 * once the share completes, requests a signed reward. One Bundle carries the offset and token from
 * step to step. Outcomes reach the caller's callback as 1 for a rewarded share, 0 for failure, -1
 * for cancel, 10001 for a network error, or the code from the time request.
 */
package com.valtelin.sdk.kakao;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.constants3.ShareContent;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.share.ShareAwardInfo;
import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.callback7.ResultCallback;
import com.valtelin.sdk.share2.ShareAction;
import com.valtelin.sdk.share4.SocialShareHelper;
import com.valtelin.sdk.util.BitmapUtil;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.FileUtil;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class KakaoShare extends SocialShareHelper {

    public static final String TAG = "KakaoShare";

    /**
     * Marked volatile so the double-checked locking in getInstance gives other threads a fully
     * built instance.
     */
    private static volatile KakaoShare instance;

    private String socialAppHost;
    /**
     * 签名算法秘钥
     */
    private String secretKey;

    /**
     * Image for the current share. share sets it, and the server-time callback reads it later to
     * decide whether to upload first, so a newer share call replaces it.
     */
    private Uri imageUri;

    private KakaoShare() {
    }

    public static KakaoShare getInstance() {
        // Checked again inside the lock because another thread may have created the instance
        // between the first check and taking the lock.
        if (instance == null) {
            synchronized (KakaoShare.class) {
                if (instance == null) {
                    instance = new KakaoShare();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before share, since the host and key are used to build every request URL and
     * signature. The delegate is created before the check, so a missing host or key throws
     * IllegalArgumentException but still leaves the delegate set.
     */
    public void init(Bundle paramsBundle) {
        socialAppHost = paramsBundle.getString("SOCIAL_APP_HOST"); //公用的app host
        secretKey = paramsBundle.getString("SECRETKEY"); //签名算法秘钥
        PlatformInfo.enableKakao();
        this.shareDelegate = new ShareAction().setPlatform(PlatformInfo.Platform.KAKAO);
        if (StringUtils.isEmpty(socialAppHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * Both branches request the server time with a bundle built from the award info. Only a
     * non-null image is validated and later uploaded, and a null image clears any image left by an
     * earlier call.
     */
    public void share(Activity activity, ShareAwardInfo shareAwardInfo, Uri imgUri, ShareResultCallback callback) {
        if (imgUri == null) {
            this.imageUri = null;
            requestServerTime(activity, buildShareBundle(activity, shareAwardInfo), callback);
        } else {
            validateShareInfo(shareAwardInfo);
            this.imageUri = imgUri;
            requestServerTime(activity, buildShareBundle(activity, shareAwardInfo), callback);
        }
    }

    /**
     * Fetches the server clock from the common/time path under the configured host. On success the
     * chain continues; on error or failure the code and message go straight to the callback.
     */
    private void requestServerTime(Activity activity, final Bundle requestBundle, final ShareResultCallback callback) {
        String url = socialAppHost + "common/time";
        requestServerTimestamp(activity, url, secretKey, requestBundle, new RequestCallback<Long>() {
            @Override
            public void onSuccess(int code, Long serverTimeMillis) {
                // The offset is the server value minus local seconds. For example, 1000 from the
                // server against 990 locally stores 10, which later request timestamps add to
                // local time.
                long localTime = System.currentTimeMillis() / 1000;
                long difference = serverTimeMillis - localTime;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:"
                        + serverTimeMillis + " difference:" + difference);
                requestBundle.putLong("difference", difference);

                // Reads the field rather than a parameter, so the image set by the latest share
                // call decides which branch runs.
                if (imageUri != null) {
                    uploadImage(activity, imageUri, requestBundle, callback);
                } else
                    requestKakaoContent(activity, null, requestBundle, callback);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFinished(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFinished(code, msg);
            }
        });
    }

    private void uploadImage(Activity activity, Uri imgUri, Bundle requestBundle, ShareResultCallback callback) {
        LogHelper.i(TAG, "uploadImage");
        // The upload runs on the executor, off the calling thread, and ImageUploadTask resumes the
        // chain when it finishes.
        ExecutorManager.getInstance().executeTask(new ImageUploadTask(this, activity, imgUri, callback, requestBundle));
    }

    /**
     * Called with imgUrl null for shares without an image, or with the uploaded image URL from
     * UploadCallback.
     */
    private void requestKakaoContent(final Activity activity, final String imgUrl, final Bundle requestBundle, final ShareResultCallback callback) {
        RequestEntity entity = RequestEntity.obtain(requestBundle);
        String url = socialAppHost + "ingame/get_kakao_content";
        long currentTime = System.currentTimeMillis() / 1000;
        long difference = requestBundle.getLong("difference");
        // The timestamp is local seconds plus the stored offset so it follows the server clock.
        // With an offset of 10 and a local time of 990, the value sent is 1000.
        entity.put("timestamp", String.valueOf(currentTime + difference));
        // The signature is computed after the timestamp is added, so it covers the timestamp, and
        // before sign itself is added.
        String sign = buildSign(entity, secretKey);
        entity.put("sign", sign);
        DoRequestUtil.getInstance().postRequest(activity, url, entity, true, new SimpleCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                buildShareContent(activity, imgUrl, requestBundle, paramObject, callback);
            }

            @Override
            public void callbackError(String error) {
                // Network failures report 10001 with a message looked up from string resources by
                // name.
                notifyFinished(10001,
                        ResourceUtils.getString(activity, "r1_network_error"),
                        callback);
            }
        });
    }

    /**
     * Continues only when result equals 1 and a data object is present. A null response or missing
     * data reports 0 with a fixed message, and any other result value reports 0 with the server's
     * msg.
     */
    private void buildShareContent(Activity activity, String imgUrl, Bundle requestBundle, JSONObject result, ShareResultCallback callback) {
        if (result == null) {
            notifyFinished(0, "server error!", callback);
            return;
        }
        int state = result.optInt("result");
        if (1 == state) {
            JSONObject jsonResult = result.optJSONObject("data");
            if (jsonResult != null) {
                String title = jsonResult.optString("TITLE");
                String linkUrl = jsonResult.optString("LINK");
                String imageUrl = jsonResult.optString("THUMB");
                String description = jsonResult.optString("DESCRIPTION");
                // The token is stored in the shared bundle, so the reward request built from that
                // same bundle carries it.
                requestBundle.putString("token", jsonResult.optString("TOKEN"));

                ShareContent shareContent = new ShareContent();
                shareContent.title = title;
                // An uploaded image URL takes priority over the thumbnail the server returns.
                if (imgUrl != null)
                    shareContent.imageUrl = imgUrl;
                else
                    shareContent.imageUrl = imageUrl;
                shareContent.contentUrl = linkUrl;
                shareContent.description = description;

                sendShareContent(activity, shareContent, requestBundle, callback);
            } else
                notifyFinished(0, "server error!", callback);
        } else {
            String msg = result.optString("msg");
            notifyFinished(0, msg, callback);
        }
    }

    private void sendShareContent(final Activity activity, ShareContent shareContent, final Bundle requestBundle, final ShareResultCallback callback) {
        // If no delegate exists, the share is skipped and the callback is not called.
        if (shareDelegate != null) {
            shareDelegate.shareContent(activity, shareContent, new ResultCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle paramObject) {
                    // Only a completed share leads to the reward request. Failure maps to 0 and
                    // cancel to -1.
                    requestKakaoReward(activity, requestBundle, callback);
                }

                @Override
                public void onFailure(int code, String errorMessage) {
                    notifyFinished(0, errorMessage, callback);
                }

                @Override
                public void onCancel() {
                    notifyFinished(-1, "user cancel!", callback);
                }

                @Override
                public void onError(int errorCode, String errorMessage, Map<String, Object> extra) {
                    onFailure(errorCode, errorMessage);
                }
            });
        }

    }

    /**
     * Signs and posts the same way as requestKakaoContent, but to the reward path, with a fresh
     * timestamp from the same offset.
     */
    private void requestKakaoReward(final Activity activity, Bundle requestBundle, final ShareResultCallback callback) {
        RequestEntity entity = RequestEntity.obtain(requestBundle);
        String url = socialAppHost + "ingame/get_kakao_reward";
        long currentTime = System.currentTimeMillis() / 1000;
        long difference = requestBundle.getLong("difference");
        entity.put("timestamp", String.valueOf(currentTime + difference));
        String sign = buildSign(entity, secretKey);
        entity.put("sign", sign);
        DoRequestUtil.getInstance().postRequest(activity, url, entity, true, new SimpleCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                handleRewardResponse(paramObject, callback);
            }

            @Override
            public void callbackError(String error) {
                notifyFinished(10001, ResourceUtils.getString(activity, "r1_network_error"), callback);
            }
        });
    }

    /**
     * A result of 1 reports success as 1 with the server's msg. Anything else reports 0, including
     * a missing field, which optInt reads as 0.
     */
    private void handleRewardResponse(JSONObject result, ShareResultCallback callback) {
        if (result == null) {
            notifyFinished(0, "server error!", callback);
            return;
        }
        String message = result.optString("msg");
        int state = result.optInt("result");
        if (1 == state) {
            notifyFinished(1, message, callback);
        } else
            notifyFinished(0, message, callback);
    }

    private void notifyFinished(int result, String msg, ShareResultCallback callback) {
        if (callback != null) {
            callback.onFinished(result, msg);
        }
    }

    /**
     * Background step for shares with an image: it copies the image from the Uri to a file,
     * processes it and uploads it through the delegate. UploadCallback then continues with the
     * content request, using the uploaded URL.
     */
    class ImageUploadTask implements Runnable {

        final KakaoShare kakaoShare;
        private final Activity activity;
        private final Uri imageUri;
        private final ShareResultCallback callback;
        private final Bundle requestBundle;

        ImageUploadTask(KakaoShare kakaoShare, Activity activity, Uri imgUri, ShareResultCallback callback, Bundle requestBundle) {
            this.kakaoShare = kakaoShare;
            this.activity = activity;
            this.imageUri = imgUri;
            this.callback = callback;
            this.requestBundle = requestBundle;
        }

        @Override
        public void run() {
            // Both processImage and shareFile work on the saved path, so the copy must happen
            // first.
            String saveImgPath = FileUtil.saveImageFromUri(activity, imageUri);
            BitmapUtil.processImage(saveImgPath);
            kakaoShare.shareDelegate.shareFile(activity, saveImgPath, new UploadCallback(this));
        }


        class UploadCallback implements ResultCallback<Bundle> {

            final ImageUploadTask imageUploadTask;

            UploadCallback(ImageUploadTask imageUploadTask) {
                this.imageUploadTask = imageUploadTask;
            }

            @Override
            public void onSuccess(Bundle paramObject) {
                // RESOURCE_URL from the upload result becomes the share image URL and overrides
                // the server thumbnail.
                String imgUrl = paramObject.getString("RESOURCE_URL");
                kakaoShare.requestKakaoContent(imageUploadTask.activity, imgUrl, imageUploadTask.requestBundle, imageUploadTask.callback);
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                kakaoShare.notifyFinished(0, errorMessage, imageUploadTask.callback);
            }

            @Override
            public void onCancel() {
                kakaoShare.notifyFinished(-1, "user cancel!", imageUploadTask.callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> extra) {
                onFailure(errorCode, errorMessage);
            }
        }
    }
}
