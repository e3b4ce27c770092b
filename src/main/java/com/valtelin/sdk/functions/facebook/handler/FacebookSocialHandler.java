/*
 * Implements the SDK social interface on top of one FacebookWrapper created in the constructor.
 * Friend queries, invitations, game requests and photo shares each log their inputs and return
 * silently when the wrapper or callback is null. Otherwise each hands a relaying callback to the
 * matching wrapper call. shareContent chooses between a link share and a message share from
 * content.imageWidth, and both paths wrap the returned post id in a Bundle. onActivityResult
 * forwards results to the wrapper.
 */
package com.valtelin.sdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo.PlatformConfig;
import com.valtelin.sdk.core.social.SocialHandler;
import com.valtelin.sdk.facebook.FacebookWrapper;
import com.valtelin.sdk.callback7.ResultCallback;
import com.valtelin.sdk.constants3.ShareContent;
import com.valtelin.sdk.util.StringUtils;

import java.util.Arrays;

/**
 * Maps each social call onto FacebookWrapper and relays the Callback2 outcome to the
 * ResultCallback unchanged: onCancel to onCancel, onFailed to onFailure with the same code and
 * message, and onSuccess to onSuccess.
 */
public class FacebookSocialHandler extends SocialHandler {

    private static final String TAG = "FacebookSocialHandler";

    /**
     * 以分享API的方式分享
     */
    public static final int MODE_SHARE_API = 1;

    /**
     * 以WEB分享的方式分享（将会以弹框的方式分享)
     */
    public static final int MODE_WEB_SHARE = 2;

    /**
     * Assigned in the constructor and, being private, not reassigned anywhere in this class, so
     * the manager null checks below do not trigger through this class's own code.
     */
    private FacebookWrapper manager;

    public FacebookSocialHandler() {
        this.manager = new FacebookWrapper();
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public String getName() {
        return "FacebookSocial";
    }

    @Override
    public void getInvitableFriendsInfo(Context context, PlatformConfig config, final ResultCallback<Bundle[]> listener) {
        LogHelper.i(TAG, "getInvitableFriendsInfo");
        // A null listener aborts before any wrapper call, so no friend query is issued without a
        // receiver for its result.
        if (manager == null || listener == null) {
            return;
        }
        manager.getInvitableFriends(new FacebookWrapper.Callback2<Bundle[]>() {

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailure(code, msg);
            }

            @Override
            public void onSuccess(Bundle[] t) {
                listener.onSuccess(t);
            }
        });
    }

    @Override
    public void getInGameFriendsInfo(Context context, PlatformConfig config, final ResultCallback<Bundle[]> listener) {
        LogHelper.i(TAG, "getInGameFriendsInfo");
        if (manager == null || listener == null) {
            return;
        }
        manager.getInGameFriends(new FacebookWrapper.Callback2<Bundle[]>() {

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailure(code, msg);
            }

            @Override
            public void onSuccess(Bundle[] objects) {
                listener.onSuccess(objects);
            }
        });
    }

    @Override
    public void inviteFriends(Activity activity, PlatformConfig config, String message, String title, String[] inviteIds,
                              final ResultCallback<Bundle> listener) {
        LogHelper.i(TAG, "inviteFriends message = " + message
                + " title = " + title);
        // Arrays.toString prints the array's contents, or "null" when inviteIds is null.
        LogHelper.i(TAG, "inviteFriends friendsInviteToken = " + Arrays.toString(inviteIds));
        if (manager == null || listener == null) {
            return;
        }

        manager.inviteFriends(activity, message, title, inviteIds, new FacebookWrapper.Callback2<Bundle>() {

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailure(code, msg);
            }

            @Override
            public void onSuccess(Bundle t) {
                listener.onSuccess(t);
            }
        });
    }

    @Override
    public void sendGift(Activity activity, PlatformConfig config, String message, String title, String actionType, String[] ids,
                         final ResultCallback<Bundle> listener) {
        // actionType is logged under the label objectId.
        LogHelper.i(TAG, "sendGift message = " + message + " title = " + title
                + " objectId = " + actionType);
        LogHelper.i(TAG, "sendGift friendsId = " + Arrays.toString(ids));
        if (manager == null || listener == null) {
            return;
        }
        // sendGift becomes a wrapper game request, passing message, title, actionType and the
        // recipient ids through unchanged.
        manager.sendGameRequest(activity, message, title, actionType, ids, new FacebookWrapper.Callback2<Bundle>() {

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailure(code, msg);
            }

            @Override
            public void onSuccess(Bundle t) {
                listener.onSuccess(t);
            }
        });
    }

    @Override
    public void shareImage(Activity activity, PlatformConfig config, Uri imgUri, ResultCallback<Bundle> listener) {
        LogHelper.i(TAG, "share config = " + StringUtils.describe(config));
        LogHelper.i(TAG, "share imgUri = " + imgUri);
        if (manager == null || listener == null) {
            return;
        }
        // config is only logged; the share itself uses just the activity and the image Uri.
        manager.sharePhoto(activity, imgUri, new FacebookWrapper.Callback2<Bundle>() {

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailure(code, msg);
            }

            @Override
            public void onSuccess(Bundle t) {
                listener.onSuccess(t);
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // Reports availability without checking the wrapper, the device or the config.
        return true;
    }

    @Override
    public void shareContent(Activity activity, PlatformConfig config, ShareContent content,
                             final ResultCallback<Bundle> listener) {
        LogHelper.i(TAG, "share config = " + StringUtils.describe(config));
        LogHelper.i(TAG, "share content = " + StringUtils.describe(content));
        // A null content also aborts silently, because both share paths read content.contentUrl.
        if (manager == null || listener == null || content == null) {
            return;
        }
        //content.imageWidth 表示分享方式：2表示WEB分享（通过弹框分享），其他表示API分享
        if (content.imageWidth == MODE_WEB_SHARE) {
            shareViaDialog(activity, content, listener);
        } else {
            // MODE_SHARE_API is never compared, so any imageWidth other than 2, such as 0 or 1,
            // lands here.
            shareViaApi(activity, content, listener);
        }
    }

    /**
     * Shares content.contentUrl through the wrapper's link share and turns the returned String
     * into a Bundle under the key postId.
     */
    private void shareViaApi(Activity activity, ShareContent content, final ResultCallback<Bundle> listener) {
        manager.shareLink(activity, content.contentUrl, new FacebookWrapper.Callback2<String>() {

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailure(code, msg);
            }

            @Override
            public void onSuccess(String postId) {
                Bundle bundle = new Bundle();
                bundle.putString("postId", postId);
                listener.onSuccess(bundle);
            }
        });
    }

    /**
     * Produces the same result shape as shareViaApi but calls shareMessage, so callers get a
     * Bundle with postId whichever mode they choose.
     */
    private void shareViaDialog(Activity activity, ShareContent content, final ResultCallback<Bundle> listener) {
        manager.shareMessage(activity, content.contentUrl, new FacebookWrapper.Callback2<String>() {

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailure(code, msg);
            }

            @Override
            public void onSuccess(String postId) {
                Bundle bundle = new Bundle();
                bundle.putString("postId", postId);
                listener.onSuccess(bundle);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (manager != null) {
            // Both sharing and friend flows rely on the host passing activity results through here
            // to the wrapper.
            manager.onActivityResult3(requestCode, resultCode, data);
        }
    }
}
