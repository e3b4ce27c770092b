/*
 * Shares a link through a ShareAction client and turns the client's callback outcomes into
 * SDKCallback results. shareContent reports back through an anonymous ResultCallback, which calls
 * callback.onResult or the inherited notifyResult and notifyCancel helpers. shareLinkWithImage
 * reduces to shareLink, and photo and text requests send nothing.
 */
package com.valtelin.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.callback7.ResultCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.constants3.ShareContent;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.share2.ShareAction;

import java.util.HashMap;
import java.util.Map;

public class MessengerShare extends BaseSimpleShare {

    public MessengerShare() {
        // The client is built once per instance, set to PlatformInfo.Platform.FACEBOOK, and reused
        // by every shareLink call.
        shareClient = new ShareAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    @Override
    public void shareLinkWithImage(final Activity context, String desc, Uri imageUri, String shareUrl,
                                   String link, final SDKCallback callback) {
        // Only link is forwarded; desc, imageUri and shareUrl are dropped, so the shared content
        // is just that URL.
        shareLink(context, desc, link, callback);
    }

    /**
     * Only logs a warning, and the callback gets no result from this method.
     */
    @Override
    public void sharePhoto(final Activity context, String desc, Uri imageUri, final SDKCallback callback) {
        // not support
        LogHelper.w("messenger do not support share photo!");
    }

    @Override
    public void shareLink(final Activity context, String desc, final String shareUrl,
                          final SDKCallback callback) {
        final Context applicationContext = context.getApplicationContext();
        ShareContent shareContent = new ShareContent();
        shareContent.contentUrl = shareUrl;
        // Only contentUrl and imageWidth are filled, so desc never reaches the shared content.
        shareContent.imageWidth = 2;
        shareClient.shareContent(context, shareContent, new ResultCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle response) {
                Map<String, String> resultMap = new HashMap<>();
                // Bundle.getString returns null when the bundle has no "postId" key, and that null
                // is stored as the value; code 1 reports success.
                resultMap.put("postId", response.getString("postId"));
                resultMap.put("msg", "success");
                callback.onResult(1, resultMap);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(code, msg, callback);
                // The failure is reported first, and only code -2 goes on to call openMarket with
                // the originating activity.
                if (code == -2) {
                    openMarket(context);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> obj) {
                // The obj map is discarded and errors take the failure path, including the -2
                // check.
                onFailure(errorCode, errorMessage);
            }

            @Override
            public void onCancel() {
                notifyCancel(applicationContext, callback);
            }
        });
    }

    @Override
    String getTargetPackage() {
        return "com.facebook.orca";
    }

    @Override
    public void shareText(Activity context, String text, final SDKCallback callback) {
        // Answers at once with code 0 and the localized string named "r1_social_invalid_params";
        // nothing is shared.
        notifyResult(0, ResourceUtils.getString(context, "r1_social_invalid_params"), callback);
    }
}
