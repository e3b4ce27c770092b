/*
 * Runs on a worker to copy a content URI into a local file, pass that file's path to
 * BitmapUtil.compressImage and upload it under the form field "pic" with a request entity that is
 * already signed. A successful upload reply goes back into
 * TwitterShare.requestServerForShareContent with the same activity, bundle and callback, so the
 * share continues there. Every failure ends at the callback with code 0.
 */
package com.valtelin.sdk.twitter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.share4.SocialShareHelper;
import com.valtelin.sdk.util.BitmapUtil;
import com.valtelin.sdk.util.FileUtil;

import org.json.JSONObject;

/**
 * description: 上传Twitter图片
 */
class ImageUploadTask implements Runnable {
    final Uri imageUri;
    final RequestEntity requestEntity;
    final String url;
    final TwitterShare twitterShare;
    final SocialShareHelper.ShareResultCallback callback;
    final Bundle requestBundle;
    final Activity activity;

    ImageUploadTask(final TwitterShare twitterShare,
                    final Activity activity,
                    final Uri imageUri,
                    final String url,
                    final RequestEntity requestEntity,
                    final Bundle requestBundle,
                    final SocialShareHelper.ShareResultCallback callback) {
        this.twitterShare = twitterShare;
        this.activity=activity;
        this.imageUri = imageUri;
        this.url = url;
        this.requestEntity = requestEntity;
        this.requestBundle = requestBundle;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null or empty path means the image could not be copied out of the URI, which leads
        // straight to the else branch.
        String path = FileUtil.saveImageFromUri(activity, imageUri);

        if (!TextUtils.isEmpty(path)) {
            // The upload below sends the same path, so whatever compressImage does to that file
            // happens before it is sent.
            BitmapUtil.compressImage(path);
            DoRequestUtil.getInstance().uploadFile(activity, url, "pic", path,
                    requestEntity, true, new SimpleCallback<JSONObject>() {
                @Override
                public void callbackSuccess(JSONObject json) {
                    twitterShare.requestServerForShareContent(activity, json, requestBundle, callback);
                }

                @Override
                public void callbackError(String msg) {
                    // Upload errors carry no status code of their own, so 0 is reported alongside
                    // the message.
                    callback.onFinished(0, msg);
                }
            });
        } else {
            callback.onFinished(0, "save image failed");
        }
    }
}
