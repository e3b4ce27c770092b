/*
 * Routes social-platform requests (login, logout, friend and player fetches, requests, invites,
 * photo uploads, shares, achievements and activity results) to the handler that the inherited
 * SOCIAL_HANDLER_MAP holds for the caller's platform. Every public method follows the same path:
 * it reads the platform from the PlatformShareClient, asks the SOCIAL component's config helper
 * whether that platform is checked, and only then forwards its arguments. Most calls also pass the
 * platform's entry from PlatformInfo.INFO_MAP. A null client or an unchecked platform ends the
 * call silently, without touching any callback. A single shared instance is reached through
 * getInstance.
 */
package com.valtelin.sdk.social.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.manager.BaseSocialManager;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.common.utils.ToastUtil;
import com.valtelin.sdk.component.core.model.ComponentType;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.content.ShareContent;
import com.valtelin.sdk.client.PlatformShareClient;
import com.valtelin.sdk.callback.PlatformShareCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SocialManager extends BaseSocialManager {

    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully constructed
     * object when another thread published it.
     */
    private static volatile SocialManager instance;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private SocialManager() {
    }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check, made under the class lock, stops two threads that both saw null from each creating an
     * object.
     */
    public static SocialManager getInstance() {
        if (instance == null) {
            synchronized (SocialManager.class) {
                if (instance == null) {
                    instance = new SocialManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes a Context rather than an Activity, so no ActivityUtils check is made. The callback is
     * typed for an array of Bundles and is passed straight to the handler.
     */
    public void fetchFriends(Context context, PlatformShareClient socialAction, final PlatformShareCallback<Bundle[]> callback) {
        if (socialAction == null) {
            return;
        }

        // The support check runs before the map lookup, so a platform that is disabled in the
        // SOCIAL configuration never reaches its handler and the callback is never invoked.
        boolean supportedSocial = getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform());

        if (supportedSocial) {
            SOCIAL_HANDLER_MAP.get(socialAction.getPlatform()).fetchFriends(context, PlatformInfo.INFO_MAP.get(socialAction.getPlatform()), callback);
        }
    }

    public void login(final Activity activity, PlatformShareClient socialAction) {
        // Returns without a callback or toast when the client is null or the activity fails
        // ActivityUtils.isValid.
        if (socialAction == null || !ActivityUtils.isValid(activity)) {
            return;
        }
        // Held weakly so that the pending login callback does not by itself keep the activity
        // reachable after it is destroyed.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        boolean supportedSocial = getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform());

        if (supportedSocial) {
            // Login accepts no caller callback. Failure and cancellation show a toast on the
            // remembered activity, and success produces nothing here.
            SOCIAL_HANDLER_MAP.get(socialAction.getPlatform()).login(activity, PlatformInfo.INFO_MAP.get(socialAction.getPlatform()), new PlatformShareCallback<Bundle>() {
                @Override
                public void onError(int code, String msg, Map<String, Object> data) {
                    // The error data map is dropped; only the code and message reach onFailure and
                    // so the toast.
                    onFailure(code, msg);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    // do nothing
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtil.toastByData(activityRef.get(), msg);
                }

                @Override
                public void onCancel() {
                    // Cancellation shows a fixed English text rather than a resource string.
                    ToastUtil.toastByData(activityRef.get(), "user cancel!");
                }
            });
        }
    }

    /**
     * Passes only the activity, with no PlatformInfo and no callback, so the caller receives no
     * result from this method.
     */
    public void logout(Activity activity, PlatformShareClient socialAction) {
        if (socialAction == null || !ActivityUtils.isValid(activity)) {
            return;
        }
        boolean supportedSocial = getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform());

        if (supportedSocial) {
            SOCIAL_HANDLER_MAP.get(socialAction.getPlatform()).logout(activity);
        }
    }


    /**
     * Hands the platform's PlatformInfo entry to the handler's init. Like fetchFriends, it needs
     * only a Context and skips the activity check.
     */
    public void init(Context context, PlatformShareClient socialAction, final PlatformShareCallback<Bundle[]> callback) {
        if (socialAction == null) {
            return;
        }
        boolean supportedSocial = getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform());

        if (supportedSocial) {
            SOCIAL_HANDLER_MAP.get(socialAction.getPlatform()).init(context, PlatformInfo.INFO_MAP.get(socialAction.getPlatform()), callback);
        }
    }

    /**
     * The message, title, object id and friend ids are forwarded unchanged; none of them is
     * checked here.
     */
    public void sendRequest(Activity activity, PlatformShareClient socialAction, String message, String title, String objectId, String[] friendsId, PlatformShareCallback<Bundle> callback) {
        if (socialAction == null || !ActivityUtils.isValid(activity)) {
            return;
        }

        boolean supportedSocial = getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform());

        if (supportedSocial) {
            SOCIAL_HANDLER_MAP.get(socialAction.getPlatform()).sendRequest(activity, PlatformInfo.INFO_MAP.get(socialAction.getPlatform()), message, title, objectId, friendsId, callback);
        }
    }

    /**
     * Uri overload. The other uploadPhoto takes a file path and lists that path before the client
     * argument.
     */
    public void uploadPhoto(Activity activity, PlatformShareClient socialAction, Uri uri, PlatformShareCallback<Bundle> callback) {
        if (socialAction == null || !ActivityUtils.isValid(activity)) {
            return;
        }

        boolean supportedSocial = getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform());

        if (supportedSocial) {
            SOCIAL_HANDLER_MAP.get(socialAction.getPlatform()).uploadPhoto(activity, PlatformInfo.INFO_MAP.get(socialAction.getPlatform()), uri, callback);
        }
    }

    /**
     * Differs from shareContent only in its payload: a message plus an image Uri, instead of a
     * prepared ShareContent.
     */
    public void shareText(Activity activity, PlatformShareClient socialAction, String message, Uri imgUri, PlatformShareCallback<Bundle> callback) {
        if (socialAction == null || !ActivityUtils.isValid(activity)) {
            return;
        }

        boolean supportedSocial = getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform());

        if (supportedSocial) {
            SOCIAL_HANDLER_MAP.get(socialAction.getPlatform()).shareText(activity, PlatformInfo.INFO_MAP.get(socialAction.getPlatform()), message, imgUri, callback);
        }
    }

    public void shareContent(Activity activity, PlatformShareClient socialAction, ShareContent shareContent, PlatformShareCallback<Bundle> callback) {
        if (socialAction == null || !ActivityUtils.isValid(activity)) {
            return;
        }

        boolean supportedSocial = getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform());

        if (supportedSocial) {
            SOCIAL_HANDLER_MAP.get(socialAction.getPlatform()).shareContent(activity, PlatformInfo.INFO_MAP.get(socialAction.getPlatform()), shareContent, callback);
        }
    }

    /**
     * Path overload. Its argument order (activity, path, client, callback) differs from the Uri
     * overload, so positional calls must not be swapped.
     */
    public void uploadPhoto(Activity activity, String path, PlatformShareClient socialAction, final PlatformShareCallback<Bundle> callback) {
        if (socialAction == null || !ActivityUtils.isValid(activity)) {
            return;
        }

        boolean supportedSocial = getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform());

        if (supportedSocial) {
            SOCIAL_HANDLER_MAP.get(socialAction.getPlatform()).uploadPhoto(activity, PlatformInfo.INFO_MAP.get(socialAction.getPlatform()), path, callback);
        }
    }

    /**
     * Forwarded like sendRequest, but it carries invite tokens instead of friend ids and has no
     * object id.
     */
    public void sendInvite(Activity activity, PlatformShareClient socialAction, String message, String title, String[] friendsInviteToken, PlatformShareCallback<Bundle> callback) {
        if (socialAction == null || !ActivityUtils.isValid(activity)) {
            return;
        }

        boolean supportedSocial = getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform());

        if (supportedSocial) {
            SOCIAL_HANDLER_MAP.get(socialAction.getPlatform()).sendInvite(activity, PlatformInfo.INFO_MAP.get(socialAction.getPlatform()), message, title, friendsInviteToken, callback);
        }
    }

    /**
     * Passes only the context, with no PlatformInfo and no callback, so nothing is returned to the
     * caller here.
     */
    public void fetchPlayers(Context context, PlatformShareClient socialAction) {
        if (socialAction == null) {
            return;
        }
        boolean supportedSocial = getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform());

        if (supportedSocial) {
            SOCIAL_HANDLER_MAP.get(socialAction.getPlatform()).fetchPlayers(context);
        }
    }

    /**
     * Achievement calls pass only the activity and the achievement id, with no PlatformInfo or
     * callback.
     */
    public void unlockAchievement(Activity activity, PlatformShareClient socialAction, String achievementId) {
        if (socialAction == null || !ActivityUtils.isValid(activity)) {
            return;
        }

        boolean supportedSocial = getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform());

        if (supportedSocial) {
            SOCIAL_HANDLER_MAP.get(socialAction.getPlatform()).unlockAchievement(activity, achievementId);
        }
    }

    /**
     * The boxed count is forwarded exactly as the caller supplied it.
     */
    public void incrementAchievement(Activity activity, PlatformShareClient socialAction, String achievementId, Integer count) {
        if (socialAction == null || !ActivityUtils.isValid(activity)) {
            return;
        }

        boolean supportedSocial = getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform());

        if (supportedSocial) {
            SOCIAL_HANDLER_MAP.get(socialAction.getPlatform()).incrementAchievement(activity, achievementId, count);
        }
    }

    /**
     * 处理社交页面返回
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, PlatformShareClient socialAction) {
        // Unlike the other Activity-taking methods, this one does not call ActivityUtils.isValid.
        // Results are forwarded whenever the client is non-null and its platform is checked.
        if (socialAction == null) {
            return;
        }
        boolean supportedSocial = getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform());
        if (supportedSocial) {
            SOCIAL_HANDLER_MAP.get(socialAction.getPlatform()).onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
