/*
 * Shares text, media, images and links through a PlatformShareClient bound to the TWITTER
 * platform, and turns its callbacks into calls on the caller's SDKCallback. shareMedia, shareImage
 * and shareLink first configure PlatformInfo with the app key and secret from SDKInformation plus
 * DeviceInfo.get(), and only then start the share. On success the caller gets code 1 with the
 * "r1_social_share_success" resource string under "msg". Failures go to notifyFailure, and in
 * those three methods code -2 also calls promptInstall. Cancellation goes to notifyCancel, and
 * share delegates to shareMedia.
 */
package com.valtelin.sdk.social.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.info.SDKInfo;
import com.valtelin.sdk.device.DeviceInfo;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.content.ShareContent;
import com.valtelin.sdk.client.PlatformShareClient;
import com.valtelin.sdk.callback.PlatformShareCallback;

import java.util.HashMap;
import java.util.Map;

public class TwitterShareHandler extends ShareHandler {

    /**
     * Unlike the Kakao handler, the constructor does no PlatformInfo setup; that work is done
     * before each share in initPlatformInfo.
     */
    public TwitterShareHandler() {
        shareClient = new PlatformShareClient().setPlatform(PlatformInfo.Platform.TWITTER);
    }

    /**
     * Sends a message and an image Uri through the client's shareText. Its failure path only calls
     * notifyFailure and never prompts an install.
     */
    private void shareText(Activity activity, String message, Uri uri, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();

        this.shareClient.shareText(activity, message, uri, new PlatformShareCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                Map<String, String> data = new HashMap<>();
                data.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                callback.onResult(1, data);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> data) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                TwitterShareHandler.this.notifyFailure(code, msg, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }
        });
    }

    /**
     * Looks up the SDK info for the given context and passes its app key and secret, together with
     * DeviceInfo.get(), to PlatformInfo.configure. shareMedia, shareImage and shareLink each call
     * it first, so the configuration is repeated on every one of those calls.
     */
    private void initPlatformInfo(Context context) {
        SDKInfo sdkInfo = SDKInformation.getInstance().getSdkInfo(context);
        PlatformInfo.configure(sdkInfo.getAppKey(), sdkInfo.getAppSecret(), DeviceInfo.get());
    }

    @Override
    public void shareMedia(final Activity activity, String message, Uri uri, String imgUrl, String linkUrl, final SDKCallback callback) {
        // Runs before the content is built and before the share request is made.
        initPlatformInfo(activity);

        ShareContent content = new ShareContent(message, "", imgUrl, linkUrl, uri);
        // The application context is captured for the callbacks so that they do not resolve
        // strings through the activity.
        final Context context = activity.getApplicationContext();
        shareClient.share(activity, content, new PlatformShareCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                Map<String, String> data = new HashMap<>();
                data.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                callback.onResult(1, data);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> data) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                TwitterShareHandler.this.notifyFailure(code, msg, callback);
                // Code -2 is the only code that triggers promptInstall, and it does so after the
                // failure has already been reported to the caller.
                if (code == -2){
                    promptInstall(activity);
                }
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }
        });
    }

    @Override
    public void shareImage(final Activity activity, String message, Uri imgUri, final SDKCallback callback) {
        initPlatformInfo(activity);
        // Passes an empty image URL and a null link, so the picture is carried only through the
        // Uri.
        ShareContent content = new ShareContent(message, "", "", null, imgUri);
        final Context context = activity.getApplicationContext();
        shareClient.share(activity, content, new PlatformShareCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                Map<String, String> data = new HashMap<>();
                data.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                callback.onResult(1, data);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> data) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                TwitterShareHandler.this.notifyFailure(code, msg, callback);
                if (code == -2){
                    promptInstall(activity);
                }
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }
        });
    }

    @Override
    public void shareLink(final Activity activity, String message, String urlLink, final SDKCallback callback) {
        initPlatformInfo(activity);

        // Sets title and link directly on a default ShareContent instead of using a constructor,
        // so the message ends up in title.
        ShareContent content = new ShareContent();
        content.title = message;
        content.link = urlLink;

        final Context context = activity.getApplicationContext();
        shareClient.share(activity, content, new PlatformShareCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                Map<String, String> data = new HashMap<>();
                data.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                callback.onResult(1, data);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> data) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                TwitterShareHandler.this.notifyFailure(code, msg, callback);
                if (code == -2){
                    promptInstall(activity);
                }
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }
        });
    }

    @Override
    public void share(Activity activity, String message, SDKCallback callback) {
        // Needs no initPlatformInfo call of its own, because shareMedia makes that call before
        // sharing.
        shareMedia(activity, message, null, null, null, callback);
    }

    @Override
    String getPackageName() {
        // Twitter's Android package id, returned to the ShareHandler base class.
        return "com.twitter.android";
    }
}
