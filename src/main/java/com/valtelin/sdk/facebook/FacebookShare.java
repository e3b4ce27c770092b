/*
 * Runs a Facebook share that earns a reward, as a chain of callbacks. First it gets the server
 * time to work out a clock offset. Then it gets the share content, either by a signed request or,
 * when an image Uri is given, through a ShareImageTask on TaskExecutor. It then posts the link
 * with PlatformShareClient and asks the server for the reward using the returned postId. init must
 * run first, because every URL and signature uses appHost and secretKey. The extras Bundle built
 * in share is passed down the whole chain and carries the offset and the share token.
 */
package com.valtelin.sdk.facebook;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.callback.JsonCallback;
import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.share.ShareAwardInfo;
import com.valtelin.sdk.http.RequestSender;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.json.TaskExecutor;
import com.valtelin.sdk.sharemodel.ShareContent;
import com.valtelin.sdk.shareclient.PlatformShareClient;
import com.valtelin.sdk.sharecallback.PlatformShareCallback;
import com.valtelin.sdk.sharebase.ShareBase;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class FacebookShare extends ShareBase {
    public final static String TAG = "FacebookShare";

    /**
     * Endpoint paths are added straight after this value with no separator, so it is expected to
     * end with a slash.
     */
    private String appHost;//SOCIAL服务器地址
    private String secretKey;//SOCIAL秘钥
    private Uri imageUri;
    private AtomicBoolean sharing = new AtomicBoolean(false);//是否在分享

    private static volatile FacebookShare instance;

    private FacebookShare() {
    }

    public static FacebookShare getInstance() {
        if (instance == null) {
            synchronized (FacebookShare.class) {
                if (instance == null) {
                    instance = new FacebookShare();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前的服务器时间
     *
     */
    private void requestServerTimestamp(final Activity activity, final Bundle extras, final ShareCallback callback) {
        sharing.set(true);
        String url = appHost + "common/time";
        request(activity, url, secretKey, extras, new ResultCallback2<Long>() {
            @Override
            public void onSuccess(int code, Long serverTime) {
                //服务器返回的时间戳（秒）
                long serverTimeMillis = serverTime;
                //本地校准与服务器的差值（秒）
                long currentTimeMillis = System.currentTimeMillis() / 1000;
                // The offset is in seconds. For example, server 1000 and local 990 give 10, so
                // later requests send local seconds plus 10, which matches the server clock.
                long difference = serverTimeMillis - currentTimeMillis;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimeMillis + " difference:" + difference);
                extras.putLong("difference", difference);
                if (imageUri != null) {
                    fetchShareContent(activity, imageUri, extras, callback);
                } else {
                    requestShareContent(activity, extras, callback);
                }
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


    /**
     * Throws IllegalArgumentException when either value is empty. share must not be called before
     * this has succeeded.
     */
    public void init(Bundle bundle) {
        appHost = bundle.getString("FBSOCIAL_APP_HOST");
        secretKey = bundle.getString("SECRETKEY");
        if (StringUtils.isEmpty(appHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * With a null uri, setAwardInfo is skipped and imageUri is cleared, so the content is fetched
     * without an image.
     */
    public void share(Activity activity, ShareAwardInfo awardInfo, Uri uri, ShareCallback callback) {
        if (uri == null) {
            imageUri = null;
            requestServerTimestamp(activity, buildBundle(activity, awardInfo), callback);
            return;
        }
        setAwardInfo(awardInfo);
        imageUri = uri;
        requestServerTimestamp(activity, buildBundle(activity, awardInfo), callback);
    }

    private void fetchShareContent(final Activity activity, Uri uri, Bundle extras, final ShareCallback callback) {
        RequestEntity entity = RequestEntity.obtain(extras);
        String url = appHost + "ingame/get_share_content";
        // The timestamp is added before generateSign so that the signature covers it. The sign is
        // added afterwards, so it does not sign itself.
        long timestamp = (System.currentTimeMillis() / 1000) + extras.getLong("difference");
        entity.put("timestamp", String.valueOf(timestamp));
        String sign = generateSign(entity, secretKey);
        entity.put("sign", sign);
        // The image case runs off the calling thread. ShareImageTask's response returns through
        // ShareContentCallback to handleShareContent.
        TaskExecutor.getInstance().execute(new ShareImageTask(this, activity, uri, url, entity, extras, callback));
    }

    /**
     * <pre>
     * 处理服务器返回的share内容
     * LINK：分享url
     * TITLE：分享标题
     * DESCRIPTION：分享描述
     * THUMB：分享图片 url
     * TOKEN：获取分享奖励用的
     * </pre>
     *
     */
    void handleShareContent(Activity activity, JSONObject obj, Bundle extras, final ShareCallback callback) {
        // checkResult gets a callback that forwards its outcome to callback.onFinished. Its
        // boolean return decides whether the share goes on.
        boolean checkResult = checkResult(obj, new ResultCallback2<String>() {
            @Override
            public void onSuccess(int code, String msg) {
                callback.onFinished(code, msg);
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

        JSONObject dataObj = obj.optJSONObject("data");

        // When the check fails or the data object is missing, no share is started here.
        if (checkResult && dataObj != null) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + dataObj.toString());
            String title = dataObj.optString("TITLE");
            String url = dataObj.optString("LINK");
            String thumb = dataObj.optString("THUMB");
            String desc = dataObj.optString("DESCRIPTION");
            String token = dataObj.optString("TOKEN");
            // The token is kept in extras, which requestShareReward later uses to build its
            // request.
            extras.putString("token", token);
            shareLink(activity, title, desc, thumb, url, extras, callback);
        }
    }


    /**
     * 发起Facebook分享，成功后用返回的postId请求sdk后台获取奖励
     *
     */
    private void shareLink(final Activity activity, String title, String desc, String thumb, String url, final Bundle extras, final ShareCallback callback) {

        ShareContent content = new ShareContent();
        content.title = title;
        content.desc = desc;
        content.imageUrl = thumb;
        content.contentUrl = url;

        // A new client is made for each share and stored in the inherited shareClient field.
        shareClient = new PlatformShareClient();
        shareClient.setPlatform(PlatformInfo.Platform.FACEBOOK).share(activity, content, new PlatformShareCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                String postId = result.getString("postId");
                requestShareReward(activity, postId, extras, callback);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> params) {
                LogHelper.w(TAG, "requestFBShare onError code = " + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "requestFBShare onFailed code = " + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestFBShare onCancel");
                // A user cancel is reported as code -1 with the message "cancel".
                callback.onFinished(-1, "cancel");
            }
        });
    }

    /**
     * 请求sdk后台获取奖励
     *
     */
    private void requestShareReward(final Activity activity, String postId, Bundle extras, final ShareCallback callback) {
        String url = appHost + "ingame/get_share_reward";
        RequestEntity params = RequestEntity.obtain(extras);
        long timestamp = (System.currentTimeMillis() / 1000) + extras.getLong("difference");
        params.put("timestamp", String.valueOf(timestamp));
        String sign = generateSign(params, secretKey);
        params.put("sign", sign);
        // postId is sent only when it is non-empty, so a share with no id still asks for the
        // reward.
        if (!StringUtils.isEmpty(postId)) {
            params.put("postId", postId);
        }

        RequestSender.getInstance().send(activity, url, params, true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject obj) {
                String msg = obj.optString("msg");
                int result = obj.optInt("result");
                // Only result 1 counts as success. Any other value, including a missing field that
                // optInt reads as 0, is reported as 0.
                if (result == 1) {
                    callback.onFinished(1, msg);
                } else {
                    callback.onFinished(0, msg);
                }
            }

            @Override
            public void callbackError(String msg) {
                callback.onFinished(0, msg);
            }
        });
    }

    /**
     * 请求SDK后台获取分享參數
     *
     */
    private void requestShareContent(final Activity activity, final Bundle extras, final ShareCallback callback) {
        RequestEntity entity = RequestEntity.obtain(extras);
        String url = appHost + "ingame/get_share_content";

        // getLong gives 0 when "difference" is absent, so the timestamp then falls back to the
        // local clock.
        long timestamp = (System.currentTimeMillis() / 1000) + extras.getLong("difference");
        entity.put("timestamp", String.valueOf(timestamp));
        String sign = generateSign(entity, secretKey);
        entity.put("sign", sign);

        RequestSender.getInstance().send(activity, url, entity, true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject obj) {
                handleShareContent(activity, obj, extras, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onFinished(0, errorMsg);
            }
        });
    }


}
