/*
 * Kotlin sharing is set up through the base handler under the name and app package given in the
 * constructor; only the image step is overridden. That step checks that the path names a real file
 * and turns it into a content URI through the app's FileProvider. If the file lies outside the
 * provider's roots, it copies the file into the cache's share_images folder first. The URI then
 * goes to shareImage, which shares the image with the app and reports the result.
 */
package com.valtelin.sdk.functions.kakao.handler;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.valtelin.sdk.callback7.ResultCallback;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.social.AppSocialHandler;
import com.valtelin.sdk.provider.ProviderUtil;
import com.valtelin.sdk.util.FileUtil;
import com.valtelin.sdk.util.StringUtils;

import java.io.File;

/**
 * The /kakao/social handler: shares through the Kakao app.
 */
public class KakaoSocialHandler extends AppSocialHandler {

    public KakaoSocialHandler() {
        super("KakaoSocial", "com.kakao.talk");
    }

    /**
     * The photo share's image step: the saved image goes to the Kakao app through the app's
     * FileProvider (no Kakao upload server here, so no RESOURCE_URL comes back).
     */
    @Override
    public void uploadFile(Activity activity, PlatformInfo.PlatformConfig platform, String path,
        ResultCallback<Bundle> callback) {
        // A null or empty path, a missing file and a directory all fail with code 0 before any URI
        // is built.
        if (StringUtils.isEmpty(path) || !new File(path).isFile()) {
            callback.onFailure(0, "no image to share");
            return;
        }
        Uri uri;
        try {
            // FileProvider.getUriForFile throws IllegalArgumentException when the file is not
            // under one of the provider's configured paths; that exception is the trigger for the
            // copy below.
            uri = FileProvider.getUriForFile(activity, ProviderUtil.getAuthority(activity), new File(path));
        } catch (IllegalArgumentException outsideRoots) {
            // an image outside the provider's roots (res/xml/file_paths.xml), e.g. in the public
            // Pictures folder, goes as a copy in the app's share_images folder
            File copy = new File(FileUtil.getCacheDirectory(activity, "share_images"), new File(path).getName());
            // If the copy fails, the caller gets the same code 0 failure as for a missing image.
            if (!FileUtil.copy(path, copy.getPath())) {
                callback.onFailure(0, "no image to share");
                return;
            }
            // This second lookup sits outside the try, so it relies on the share_images cache
            // folder being one of the provider's roots.
            uri = FileProvider.getUriForFile(activity, ProviderUtil.getAuthority(activity), copy);
        }
        shareImage(activity, platform, uri, callback);
    }
}
