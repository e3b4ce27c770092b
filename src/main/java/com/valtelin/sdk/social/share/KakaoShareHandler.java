/*
 * Shares text, media, images and links through a PlatformShareClient bound to the KAKAO platform,
 * and turns its PlatformShareCallback events into calls on the caller's SDKCallback. On success
 * the caller gets result code 1 with a map that holds the "r1_social_share_success" resource
 * string under "msg". Errors fall through to onFailure, which reports through notifyFailure and
 * calls promptInstall for code -2 only. Cancellation goes to notifyCancel. share is routed into
 * shareMedia, while shareImage hands its work to a KakaoImageShareTask on the TaskExecutor.
 */
package com.valtelin.sdk.social.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.json.TaskExecutor;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.content.ShareContent;
import com.valtelin.sdk.client.PlatformShareClient;
import com.valtelin.sdk.callback.PlatformShareCallback;

import java.util.HashMap;
import java.util.Map;

public class KakaoShareHandler extends ShareHandler {

    /**
     * Binds the client to KAKAO and calls PlatformInfo.init once per handler, before any share
     * method can use the client.
     */
    public KakaoShareHandler() {
        shareClient = new PlatformShareClient().setPlatform(PlatformInfo.Platform.KAKAO);
        PlatformInfo.init();
    }

    @Override
    public void shareMedia(final Activity activity, String message, Uri uri, String imgUrl, String linkUrl, final SDKCallback callback) {
        // The application context outlives the activity, so the callbacks resolve strings and
        // cancel notices through it rather than through the activity.
        final Context context = activity.getApplicationContext();
        ShareContent content = new ShareContent(message, "", imgUrl, linkUrl, uri);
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
                notifyFailure(code, msg, callback);
                // Only code -2 leads to promptInstall; every other code stops after notifyFailure.
                // The failure is reported to the caller before the prompt is shown.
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
    String getPackageName() {
        // KakaoTalk's Android package id, returned to the ShareHandler base class.
        return "com.kakao.talk";
    }

    @Override
    public void shareImage(final Activity activity, final String message, final Uri imgUri, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        // Image sharing runs on the TaskExecutor rather than on the calling thread. The task
        // receives this handler, the activity, the image Uri, the callback, the application
        // context and the message.
        TaskExecutor.getInstance().execute(new KakaoImageShareTask(this, activity, imgUri, callback, context, message));
    }

    /**
     * Shares an image by URL with the same callback mapping as shareMedia, using the four-argument
     * ShareContent form that takes no local Uri. It is final and package-private, so subclasses
     * cannot override it and only code in this package can call it.
     */
    final void shareImageUrl(final Activity activity, String message, String imgUrl, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        ShareContent content = new ShareContent(message, "", imgUrl, "");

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
                notifyFailure(code, msg, callback);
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
        // Builds the ShareContent field by field: the message goes into title and the URL into
        // link, and the other fields keep their defaults.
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
                notifyFailure(code, msg, callback);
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
    public void share(final Activity activity, String message, SDKCallback callback) {
        // Calls shareMedia with no Uri, image URL or link, so it gets the same callback mapping
        // and the same install prompt on code -2.
        shareMedia(activity, message, null, null, null, callback);
    }
}
