/*
 * Shares text, links and photos through a ShareAction client set to the TWITTER platform. Each
 * public share method first calls initPlatform, which loads consumer credentials from SDK
 * configuration into PlatformInfo. It then builds a ShareContent and hands it to
 * shareClient.shareContent. The anonymous callback reports success as code 1 with a localized
 * success message and sends errors into the failure path. A failure with code -2 also calls
 * openMarket. shareText reuses shareLinkWithImage with no image and no URL.
 */
package com.valtelin.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.callback7.ResultCallback;
import com.valtelin.sdk.cloudsettings.TwitterSettings;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.constants3.ShareContent;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.deeplink.DebugTipController;
import com.valtelin.sdk.share2.ShareAction;

import java.util.HashMap;
import java.util.Map;

public class TwitterShare extends BaseSimpleShare {

    public TwitterShare() {
        shareClient = new ShareAction().setPlatform(PlatformInfo.Platform.TWITTER);
    }

    @Override
    public void shareLinkWithImage(final Activity context, String desc, Uri imageUri, String imageUrl,
                                   String shareUrl, final SDKCallback callback) {
        // Credentials and the debug flag are applied on every call, so changed settings take
        // effect on the next share.
        initPlatform(context);
        // The arguments are positional: desc, an empty string, the remote image URL, the share URL
        // and the local image Uri.
        ShareContent shareContent = new ShareContent(desc, "", imageUrl, shareUrl, imageUri);
        final Context applicationContext = context.getApplicationContext();
        shareClient.shareContent(context, shareContent, new ResultCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                Map<String, String> infoMap = new HashMap<>();
                // The success map holds only "msg", a string looked up through the application
                // context; no post id is returned.
                infoMap.put("msg", ResourceUtils.getString(applicationContext, "r1_social_share_success"));
                callback.onResult(1, infoMap);
            }

            @Override
            public void onFailure(int errorCode, String error) {
                notifyResult(errorCode, error, callback);
                // Only code -2 calls openMarket, and it does so after notifyResult has already
                // delivered the failure.
                if (errorCode == -2) {
                    openMarket(context);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> obj) {
                // Errors lose their extra map and follow the failure path, including the -2 check.
                onFailure(errorCode, errorMessage);
            }

            @Override
            public void onCancel() {
                notifyCancel(applicationContext, callback);
            }
        });
    }

    @Override
    public void sharePhoto(final Activity context, String desc, Uri imageUri, final SDKCallback callback) {
        initPlatform(context);
        // An empty string is passed for the remote image URL and null for the share URL, so only
        // desc and the local Uri carry content.
        ShareContent shareContent = new ShareContent(desc, "", "", null, imageUri);
        final Context applicationContext = context.getApplicationContext();
        shareClient.shareContent(context, shareContent, new ResultCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                Map<String, String> infoMap = new HashMap<>();
                infoMap.put("msg", ResourceUtils.getString(applicationContext, "r1_social_share_success"));
                callback.onResult(1, infoMap);
            }

            @Override
            public void onFailure(int errorCode, String error) {
                notifyResult(errorCode, error, callback);
                if (errorCode == -2) {
                    openMarket(context);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> obj) {
                onFailure(errorCode, errorMessage);
            }

            @Override
            public void onCancel() {
                notifyCancel(applicationContext, callback);
            }
        });
    }

    @Override
    public void shareLink(final Activity context, String desc, String shareUrl,
                          final SDKCallback callback) {
        initPlatform(context);
        // Uses the no-arg ShareContent and sets only title, taken from desc, and contentUrl; no
        // image is attached.
        ShareContent shareContent = new ShareContent();
        shareContent.title = desc;
        shareContent.contentUrl = shareUrl;
        final Context applicationContext = context.getApplicationContext();
        shareClient.shareContent(context, shareContent, new ResultCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                Map<String, String> infoMap = new HashMap<>();
                infoMap.put("msg", ResourceUtils.getString(applicationContext, "r1_social_share_success"));
                callback.onResult(1, infoMap);
            }

            @Override
            public void onFailure(int errorCode, String error) {
                notifyResult(errorCode, error, callback);
                if (errorCode == -2) {
                    openMarket(context);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> obj) {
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
        return "com.twitter.android";
    }

    @Override
    public void shareText(Activity context, String desc, SDKCallback callback) {
        // With null for imageUri, the image URL and the share URL, the content carries desc alone,
        // and initPlatform still runs inside shareLinkWithImage.
        shareLinkWithImage(context, desc, null, null, null, callback);
    }

    /**
     * Sends desc and a local image through shareClient.shareTextPhoto instead of shareContent.
     * Unlike the public methods, it calls neither initPlatform nor openMarket, and failures and
     * errors go only to notifyResult.
     */
    private void shareTextAndImage(final Activity context, String desc, Uri imageUri, final SDKCallback callback) {
        final Context applicationContext = context.getApplicationContext();
        shareClient.shareTextPhoto(context, desc, imageUri, new ResultCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                Map<String, String> infoMap = new HashMap<>();
                infoMap.put("msg", ResourceUtils.getString(applicationContext, "r1_social_share_success"));
                callback.onResult(1, infoMap);
            }

            @Override
            public void onFailure(int errorCode, String error) {
                notifyResult(errorCode, error, callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> obj) {
                onFailure(errorCode, errorMessage);
            }

            @Override
            public void onCancel() {
                notifyCancel(applicationContext, callback);
            }
        });
    }

    private void initPlatform(Context context) {
        // Reads TwitterSettings from the SDKInformation singleton and passes the consumer key, the
        // consumer secret and the DebugTipController debug flag to PlatformInfo.configureTwitter.
        TwitterSettings twitterSettings = SDKInformation.getInstance().getTwitterConfig(context);
        PlatformInfo.configureTwitter(twitterSettings.getConsumerKey(), twitterSettings.getConsumerSecret(),
                DebugTipController.isDebug());
    }
}
