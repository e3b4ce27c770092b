/*
 * Runs a server-backed Twitter share as a chain of asynchronous steps, each started from the
 * previous step's success callback. share first fetches the server time to compute a clock offset,
 * then either uploads the chosen image or asks the server directly for share content. Both routes
 * end in requestServerForShareContent, which hands title, link, thumbnail and description to a
 * ShareAction for the Twitter platform, and a platform success is then reported with its post id
 * to the reward endpoint. Each request is signed with a timestamp corrected by the stored offset,
 * and failures or a cancel end at the caller's ShareResultCallback. initialize must run first,
 * since every URL and signature uses the host and key it stores.
 */
package com.valtelin.sdk.twitter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.callback7.ResultCallback;
import com.valtelin.sdk.cloudsettings.TwitterSettings;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.constants3.ShareContent;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.share.ShareAwardInfo;
import com.valtelin.sdk.deeplink.DebugTipController;
import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.share2.ShareAction;
import com.valtelin.sdk.share4.SocialShareHelper;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * description: 负责Twitter分享相关事项
 */
public class TwitterShare extends SocialShareHelper {
    public static final String TAG = "TwitterShare";

    private String appHost;
    private Uri imageUri;
    private String secretKey;

    /**
     * Single shared instance; volatile so the double-checked creation in getInstance publishes a
     * fully built object to other threads.
     */
    private volatile static TwitterShare instance;

    private TwitterShare(){ }

    /**
     * The lock is taken only while instance is still null, and the second check stops two racing
     * threads from each creating one.
     */
    public static TwitterShare getInstance(){
        if(instance == null) {
            synchronized (TwitterShare.class) {
                if(instance == null) {
                    instance = new TwitterShare();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before share. The Twitter platform keys are configured before the host and
     * secret are checked, so a missing value throws IllegalArgumentException only after that
     * configuration has already run.
     */
    public void initialize(final Activity activity, final Bundle paramsBundle) {
        appHost = paramsBundle.getString("SOCIAL_APP_HOST");
        secretKey = paramsBundle.getString("SECRETKEY");

        TwitterSettings twitterSettings = SDKInformation.getInstance().getTwitterConfig(activity);
        PlatformInfo.configureTwitter(twitterSettings.getConsumerKey(),
                twitterSettings.getConsumerSecret(), DebugTipController.isDebug());

        if(StringUtils.isEmpty(appHost) || StringUtils.isEmpty(secretKey)){
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * Both branches build the bundle and request the server time; they differ only in image state.
     * A null imageUri resets the field so an earlier image is not uploaded again, while a non-null
     * one is checked with validateShareInfo and stored for the timestamp callback to read.
     */
    public void share(Activity activity, ShareAwardInfo info,
                      Uri imageUri, ShareResultCallback callback) {
        if (imageUri == null) {
            // 清除上次分享留下的图片
            this.imageUri = null;
            Bundle paramsBundle = buildShareBundle(activity, info);
            requestServerTimestamp(activity, paramsBundle, callback);
        } else {
            validateShareInfo(info);
            this.imageUri = imageUri;
            Bundle paramsBundle = buildShareBundle(activity, info);
            requestServerTimestamp(activity, paramsBundle, callback);
        }
    }

    /**
     * 请求服务器时间戳
     */
    private void requestServerTimestamp(final Activity activity, final Bundle paramsBundle,
                                        final ShareResultCallback callback) {
        // appHost is joined to the path as is, so it needs its own trailing slash for the URL to
        // come out right.
        String timeUrl = appHost + "common/time";
        super.requestServerTimestamp(activity, timeUrl, secretKey, paramsBundle,
                new RequestCallback<Long>() {
            @Override
            public void onSuccess(int code, Long serverTimeMillis) {
                // The server value is compared with local seconds, so the offset is in seconds: a
                // server value of 1000 against a local 990 gives a difference of 10, which later
                // requests add to their own clock.
                long localeTimes = System.currentTimeMillis() / 1000;
                long difference = (serverTimeMillis - localeTimes);
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:"
                        + serverTimeMillis + " difference:" + difference);
                // Storing the offset in the shared bundle is how the upload, content and reward
                // steps read it later.
                paramsBundle.putLong("difference", difference);

                // The imageUri field, not a parameter, picks the route, so it reads whatever the
                // latest share call stored when this response arrives.
                if(imageUri != null){
                    uploadImage(activity, imageUri, paramsBundle, callback);
                }else{
                    requestTwitterContent(activity, paramsBundle, callback);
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
     * 上传本地图片给服务器
     */
    private void uploadImage(final Activity activity, Uri imageUri,
                             final Bundle paramsBundle, final ShareResultCallback callback){
        RequestEntity uploadEntity = RequestEntity.obtain(paramsBundle);
        // Same endpoint as requestTwitterContent; on this route the request also carries the image
        // file.
        String uploadUrl = appHost + "ingame/get_twitter_content";
        uploadEntity.put("timestamp",
                String.valueOf(System.currentTimeMillis() / 1000 + paramsBundle.getLong("difference")));
        // The sign is built after the timestamp is added, so buildSign sees the entity with the
        // timestamp already in it.
        uploadEntity.put("sign", buildSign(uploadEntity, secretKey));

        // The upload is handed to the executor, and ImageUploadTask continues the chain itself
        // once the server replies.
        ExecutorManager.getInstance().executeTask(new ImageUploadTask(this,
                activity, imageUri, uploadUrl, uploadEntity, paramsBundle, callback));
    }

    /**
     * 获取分享到Twitter的内容
     */
    private void requestTwitterContent(final Activity activity,
                                       final Bundle paramsBundle,
                                       final ShareResultCallback callback){
        String requestMethod = "ingame/get_twitter_content";
        RequestEntity shareEntity = RequestEntity.obtain(paramsBundle);
        String shareUrl = appHost + requestMethod;
        // Example: with a local time of 5000 seconds and a difference of 10, the timestamp sent is
        // "5010".
        shareEntity.put("timestamp",
                String.valueOf(System.currentTimeMillis() / 1000 + paramsBundle.getLong("difference")));
        shareEntity.put("sign",buildSign(shareEntity, secretKey));

        // A successful reply enters the same handler that ImageUploadTask calls after an upload,
        // so both routes meet there.
        DoRequestUtil.getInstance().postRequest(activity, shareUrl, shareEntity,
                true, new SimpleCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject jsonObject) {
                        requestServerForShareContent(activity, jsonObject, paramsBundle, callback);
                    }
                    @Override
                    public void callbackError(String msg) {
                        callback.onFinished(0, msg);
                    }
                });
    }

    /**
     * 依据获取到的分享内容，向Twitter申请分享
     */
    void requestServerForShareContent(final Activity activity,
                                      JSONObject jsonObject,
                                      final Bundle paramsBundle,
                                      final ShareResultCallback callback){
        // When checkResult returns false this method stops, having given checkResult a callback
        // that forwards any status code and message to the caller; otherwise the reply is used.
        if (!checkResult(jsonObject, new RequestCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String msg) {
                callback.onFinished(statusCode, msg);
            }
            @Override
            public void onError(int statusCode, String msg) {
                callback.onFinished(statusCode, msg);
            }
            @Override
            public void onFailure(int statusCode, String msg) {
                callback.onFinished(statusCode, msg);
            }
        }))return;

        JSONObject object = jsonObject.optJSONObject("data");
        // With no data object, neither the platform share nor the callback is started from here.
        if (object != null) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + object.toString());
            String title = object.optString("TITLE");
            String shareUrl = object.optString("LINK");
            String imgUrl = object.optString("THUMB");
            String content = object.optString("DESCRIPTION");
            String token = object.optString("TOKEN");
            // The token goes into the shared bundle, which requestTwitterReward later passes to
            // RequestEntity.obtain.
            paramsBundle.putString("token", token);

            requestTwitterShare(activity, title, content, imgUrl, shareUrl, paramsBundle, callback);
        }
    }

    /**
     * 请求分享到Twitter
     */
    private void requestTwitterShare(final Activity activity, String title,
                                     String content, String imgUrl, String shareUrl,
                                     final Bundle paramsBundle,
                                     final ShareResultCallback callback){

        // This is the constants3 ShareContent, with string title, description, imageUrl and
        // contentUrl fields.
        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.description = content;
        shareContent.imageUrl = imgUrl;
        shareContent.contentUrl = shareUrl;

        // Each share stores a new ShareAction in the inherited shareDelegate field, replacing any
        // earlier one.
        this.shareDelegate = new ShareAction();
        shareDelegate.setPlatform(PlatformInfo.Platform.TWITTER).shareContent(
        activity, shareContent, new ResultCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                // The post id from the result bundle is passed on; requestTwitterReward sends it
                // only when it is non-empty.
                requestTwitterReward(activity, bundle.getString("postId"), paramsBundle, callback);
            }
            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestTwitterShare onCancel");
                // Cancellation is reported as -1, apart from the 0 used for request failures.
                callback.onFinished(-1, "cancel");
            }
            @Override
            public void onError(int code, String msg, Map<String, Object> map) {
                LogHelper.w(TAG, "requestTwitterShare onError code = " + code + " msg = " + msg);
                callback.onFinished(code,msg);
            }
            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "requestTwitterShare onFailed code = " + code + " msg = " + msg);
                callback.onFinished(code,msg);
            }
        });
    }


    /**
     * 申请Twitter分享完成后的回调
     * 跟Twitter申请分享成功后，服务器同步状态接口
     */
    private void requestTwitterReward(final Activity activity, String postId,
                                      final Bundle paramsBundle,
                                      final ShareResultCallback callback){
        String method = "ingame/get_twitter_reward";
        String url = appHost + method;
        RequestEntity entity = RequestEntity.obtain(paramsBundle);
        entity.put("timestamp",
                String.valueOf(System.currentTimeMillis() / 1000 +
                        paramsBundle.getLong("difference")));
        // postId is put only after buildSign has run, so the entity given to buildSign does not
        // yet contain it.
        entity.put("sign", buildSign(entity, secretKey));
        if(!StringUtils.isEmpty(postId)) {
            entity.put("postId", postId);
        }
        DoRequestUtil.getInstance().postRequest(activity, url, entity, true,
                new SimpleCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject jsonObject) {
                        String msg = jsonObject.optString("msg");
                        int ret = jsonObject.optInt("result");
                        // Only a result of exactly 1 reports success; any other value, including a
                        // missing field that optInt reads as 0, reports 0 with the server's
                        // message.
                        if (ret == 1) {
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
}
