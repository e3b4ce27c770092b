/*
 * Fluent front for social sharing: a caller picks a platform with setPlatform, then each operation
 * hands this object, carrying that platform, to the SocialActionManager singleton along with its
 * own arguments. No work happens here; results arrive through the ResultCallback passed in.
 */
package com.valtelin.sdk.share2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.callback7.ResultCallback;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.constants3.ShareContent;
import com.valtelin.sdk.sharemanager.SocialActionManager;

public class ShareAction {
    public static final String ACTION_NAME = "SocialAction";

    /**
     * Null until setPlatform is called; getPlatform returns it as is.
     */
    private PlatformInfo.Platform platform;

    public ShareAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        // Returning this lets setPlatform chain straight into an operation call.
        return this;
    }

    public void queryShareStatus(Context activity, ResultCallback<Bundle[]> resultCallback) {
        // Delegates to fetchBundles, which answers with an array of Bundles.
        SocialActionManager.getInstance().fetchBundles(activity, this, resultCallback);
    }

    public PlatformInfo.Platform getPlatform() {
        return this.platform;
    }

    public void shareDefault(Activity activity) {
        SocialActionManager.getInstance().shareAndToast(activity, this);
    }

    public void sharePhoto(Activity activity, Uri uri, ResultCallback<Bundle> resultCallback) {
        SocialActionManager.getInstance().sharePhoto(activity, this, uri, resultCallback);
    }

    public void shareTextPhoto(Activity activity, String text, Uri uri, ResultCallback<Bundle> resultCallback) {
        SocialActionManager.getInstance().shareTextWithImage(activity, this, text, uri, resultCallback);
    }

    public void shareContent(Activity activity, ShareContent shareContent, ResultCallback<Bundle> resultCallback) {
        SocialActionManager.getInstance().shareContent(activity, this, shareContent, resultCallback);
    }

    public void querySharePlatforms(Context context, ResultCallback<Bundle[]> resultCallback) {
        // Like queryShareStatus this yields a Bundle array, but through loadBundles.
        SocialActionManager.getInstance().loadBundles(context, this, resultCallback);
    }

    public void inviteFriends(Activity activity, String message, String title, String[] friendsInviteToken, ResultCallback<Bundle> resultCallback) {
        SocialActionManager.getInstance().sendInvite(activity, this, message, title, friendsInviteToken, resultCallback);
    }

    public void inviteFriendsToObject(Activity activity, String message, String title, String objectId, String[] friendsId, ResultCallback<Bundle> resultCallback) {
        SocialActionManager.getInstance().sendRequest(activity, this, message, title, objectId, friendsId, resultCallback);
    }

    public void shareFile(Activity activity, String path, ResultCallback<Bundle> resultCallback) {
        // The manager's shareFile takes the path before the action, unlike the other calls.
        SocialActionManager.getInstance().shareFile(activity, path, this, resultCallback);
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards the Activity result unchanged, adding this action as the last argument.
        SocialActionManager.getInstance().handleActivityResult(activity, requestCode, resultCode, data, this);
    }

    public void initShare(Context context){
        // Delegates to the manager's logout, passing this action.
        SocialActionManager.getInstance().logout(context, this);
    }
}
