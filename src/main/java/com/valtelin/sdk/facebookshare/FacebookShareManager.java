/*
 * Runs a Facebook share as a chain of signed server calls held together by one singleton. init
 * supplies the server host and signing key. share then asks the server for its time, stores the
 * server-minus-local offset in the request bundle, and fetches share content, either by a plain
 * post or, when a picture is given, by uploading it on an executor. The returned title, link,
 * thumbnail and token drive the Facebook share, whose post id is then reported to claim a reward.
 * Results and errors along the chain are passed to callback.onFinished.
 */
package com.valtelin.sdk.facebookshare;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.callback7.ResultCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.constants3.ShareContent;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.share.ShareAwardInfo;
import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.share2.ShareAction;
import com.valtelin.sdk.share4.SocialShareHelper;
import com.valtelin.sdk.util.BitmapUtil;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.FileUtil;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class FacebookShareManager extends SocialShareHelper {

    public static final String TAG = "FacebookShare";

    /**
     * Base URL; endpoint paths such as common/time are appended to it directly with no separator
     * added.
     */
    private String appHost;
    /**
     * Key passed to buildSign for each signed request and to the server time request.
     */
    private String secretKey;
    /**
     * Set to true when a share starts its server time request.
     */
    private AtomicBoolean sharing = new AtomicBoolean(false);

    private FacebookShareManager() {

    }

    private static volatile FacebookShareManager instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static FacebookShareManager getInstance() {
        if (instance == null) {
            synchronized (FacebookShareManager.class) {
                if (instance == null) {
                    instance = new FacebookShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before share, since every request URL and signature uses the two values read here;
     * throws IllegalArgumentException when either is missing or empty, with the values read still
     * stored.
     */
    public void init(Bundle paramsBundle) {
        appHost = paramsBundle.getString("FBSOCIAL_APP_HOST");
        secretKey = paramsBundle.getString("SECRETKEY");

        if (StringUtils.isEmpty(appHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }


    /**
     * Picture for the current share; set by share and read only later inside the server time
     * callback, so it holds whatever the latest share call stored.
     */
    private Uri imageUri;

    /**
     * A null imgUri selects the award share, which clears imageUri and skips validateShareInfo. A
     * non-null one validates the share info first and then takes the picture path. Both paths then
     * sync the server time, which picks the next step.
     */
    public void share(final Activity activity, ShareAwardInfo shareAwardInfo, final Uri imgUri, final ShareResultCallback callback) {
        if (imgUri == null) {
            //share Award
            this.imageUri = null;
            Bundle requestBundle = buildShareBundle(activity, shareAwardInfo);
            syncServerTime(activity, requestBundle, callback);
            return;
        }
        validateShareInfo(shareAwardInfo);

        // share Picture
        this.imageUri = imgUri;
        Bundle requestBundle = buildShareBundle(activity, shareAwardInfo);
        syncServerTime(activity, requestBundle, callback);
    }

    private void syncServerTime(final Activity activity, final Bundle requestBundle, final ShareResultCallback callback) {
        sharing.set(true);
        // Requests the server clock before any signed call so that later timestamps can be shifted
        // to server time.
        requestServerTimestamp(activity, appHost + "common/time", secretKey, requestBundle, new RequestCallback<Long>() {
            @Override
            public void onSuccess(int code, Long serverTimeMillis) {
                // The server value is compared with local seconds: a server value of 1,000,010 and
                // a local value of 1,000,000 give a difference of 10, which each later request
                // adds to its own local seconds.
                long currentTimeMillis = System.currentTimeMillis() / 1000;
                long difference = serverTimeMillis - currentTimeMillis;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimeMillis + " difference:" + difference);
                requestBundle.putLong("difference", difference);
                if (imageUri != null) {
                    shareWithImage(activity, imageUri, requestBundle, callback);
                } else {
                    fetchShareContent(activity, requestBundle, callback);
                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFinished(code, msg);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                callback.onFinished(statusCode, msg);
            }
        });
    }

    private void shareWithImage(Activity activity, Uri imgUri,
                                Bundle requestBundle, ShareResultCallback callback) {
        RequestEntity entity = RequestEntity.obtain(requestBundle);
        String url = appHost + "ingame/get_share_content";
        // Recomputed from the current clock plus the stored offset rather than reusing the earlier
        // server time, so it stays current.
        long currentTimestamp = System.currentTimeMillis() / 1000;
        long difference = requestBundle.getLong("difference");
        long timestamp = currentTimestamp + difference;
        entity.put("timestamp", String.valueOf(timestamp));
        // Signed after the timestamp is added, so the timestamp is among the entries buildSign
        // sees.
        entity.put("sign", buildSign(entity, secretKey));
        // Saving and uploading the picture run on the executor; results reach callback from that
        // task.
        ExecutorManager.getInstance().executeTask(new ShareImageTask(this, activity,
                imgUri, url, entity, requestBundle, callback));

    }

    /**
     * Saves the picture behind the uri and uploads it with the share content request.
     */
    class ShareImageTask implements Runnable {
        private final FacebookShareManager owner;
        private final Activity activity;
        private final Uri imgUri;
        private final String url;
        private final RequestEntity requestEntity;
        private final Bundle requestBundle;
        private final ShareResultCallback callback;

        ShareImageTask(FacebookShareManager owner, Activity activity, Uri imgUri,
                       String url, RequestEntity requestEntity, Bundle requestBundle,
                       ShareResultCallback callback) {
            this.owner = owner;
            this.activity = activity;
            this.imgUri = imgUri;
            this.url = url;
            this.requestEntity = requestEntity;
            this.requestBundle = requestBundle;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Copies the picture behind the uri to a file path; an empty path means the copy
            // failed, and the share ends with code 0.
            String imagePath = FileUtil.saveImageFromUri(activity, imgUri);
            if (!TextUtils.isEmpty(imagePath)) {
                BitmapUtil.markTempFile(imagePath);
                // Sends the file under the form field pic, together with the signed entity, to the
                // share content endpoint.
                DoRequestUtil.getInstance().uploadFile(activity, url, "pic", imagePath,
                        requestEntity, true, new SimpleCallback<JSONObject>() {
                            @Override
                            public void callbackSuccess(JSONObject json) {
                                // The upload reply is handled exactly like the plain content
                                // reply.
                                owner.handleShareContent(activity, json, requestBundle, callback);
                            }

                            @Override
                            public void callbackError(String error) {
                                callback.onFinished(0, error);
                            }
                        });
            } else {
                callback.onFinished(0, "save image failed");
            }
        }
    }

    private void fetchShareContent(final Activity activity, final Bundle requestBundle, final ShareResultCallback callback) {

        // Same signed request as the picture path, without the file, sent as a plain post.
        RequestEntity entity = RequestEntity.obtain(requestBundle);
        String url = appHost + "ingame/get_share_content";
        long currentTimestamp = System.currentTimeMillis() / 1000;
        long difference = requestBundle.getLong("difference");
        long timestamp = currentTimestamp + difference;
        entity.put("timestamp", String.valueOf(timestamp));
        entity.put("sign", buildSign(entity, secretKey));
        DoRequestUtil.getInstance().postRequest(activity, url, entity, true, new SimpleCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                handleShareContent(activity, paramObject, requestBundle, callback);
            }

            @Override
            public void callbackError(String s) {
                callback.onFinished(0, s);
            }
        });
    }

    /**
     * checkResult receives a callback that forwards each code and message to callback; the
     * Facebook share starts only when checkResult reports the reply usable and the reply holds a
     * data object.
     */
    private void handleShareContent(Activity activity, JSONObject paramObject, Bundle requestBundle, final ShareResultCallback callback) {
        boolean isUseful = checkResult(paramObject, new RequestCallback<String>() {
            @Override
            public void onSuccess(int code, String msg) {
                callback.onFinished(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFinished(code, msg);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                callback.onFinished(statusCode, msg);
            }
        });
        JSONObject obj = paramObject.optJSONObject("data");
        if (isUseful && obj != null) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + obj.toString());
            String title = obj.optString("TITLE");
            String link = obj.optString("LINK");
            String thumb = obj.optString("THUMB");
            String desc = obj.optString("DESCRIPTION");
            String token = obj.optString("TOKEN");
            // The server token goes into the bundle, so the reward request built from this bundle
            // carries it.
            requestBundle.putString("token", token);
            postToFacebook(activity, title, desc, thumb, link, requestBundle, callback);
        }
    }

    private void postToFacebook(final Activity activity, String title, String desc, String thumb, String link, final Bundle requestBundle, final ShareResultCallback callback) {
        ShareContent content = new ShareContent();
        content.title = title;
        content.description = desc;
        content.imageUrl = thumb;
        content.contentUrl = link;
        // A new ShareAction replaces the inherited shareDelegate for each share.
        shareDelegate = new ShareAction();
        shareDelegate.setPlatform(PlatformInfo.Platform.FACEBOOK).shareContent(activity, content, new ResultCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // The post id may be absent or empty; reportShareReward then sends the request
                // without it.
                String postId = result.getString("postId");
                reportShareReward(activity, postId, requestBundle, callback);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestFBShare onCancel");
                // Cancellation is reported with code -1 and the message cancel.
                callback.onFinished(-1, "cancel");
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> obj) {
                LogHelper.w(TAG, "requestFBShare onError code = " + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "requestFBShare onFailed code = " + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }
        });
    }

    private void reportShareReward(final Activity activity, String postId, Bundle params, final ShareResultCallback callback) {
        String url = appHost + "ingame/get_share_reward";
        RequestEntity entity = RequestEntity.obtain(params);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        long difference = params.getLong("difference");
        long timestamp = currentTimestamp + difference;
        entity.put("timestamp", String.valueOf(timestamp));
        entity.put("sign", buildSign(entity, secretKey));
        // postId is added after the sign is computed, so it is sent but is not among the entries
        // that were signed.
        if (!StringUtils.isEmpty(postId)) {
            entity.put("postId", postId);
        }
        DoRequestUtil.getInstance().postRequest(activity, url, entity, true, new SimpleCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {

                String msg = paramObject.optString("msg");
                int result = paramObject.optInt("result");
                // Only result 1 counts as a granted reward; any other value, including a missing
                // result read as 0, maps to code 0 with the server message.
                if (result == 1) {
                    callback.onFinished(1, msg);
                } else {
                    callback.onFinished(0, msg);
                }
            }

            @Override
            public void callbackError(String s) {
                callback.onFinished(0, s);
            }
        });
    }
}
