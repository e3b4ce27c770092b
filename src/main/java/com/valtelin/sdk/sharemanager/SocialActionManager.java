/*
 * A process-wide singleton that routes social actions to the SocialHandler kept for each platform
 * in the inherited socialHandlers map. Every public method follows one pattern. It rejects a null
 * ShareAction and, for calls that take an Activity, an activity that fails
 * CommonUtils.isValidActivity. It then asks getChecker(ComponentType.SOCIAL) whether the action's
 * platform passes, looks up the handler by platform and casts it to SocialHandler. Most calls also
 * pass the platform's entry from PlatformInfo.appIdConfigs. When a guard fails, the method returns
 * silently and never calls the supplied callback, so callers must not wait on it.
 */
package com.valtelin.sdk.sharemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.callback7.ResultCallback;
import com.valtelin.sdk.common.utils.ToastUtil;
import com.valtelin.sdk.component.core.model.ComponentType;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.constants3.ShareContent;
import com.valtelin.sdk.core.social.SocialHandler;
import com.valtelin.sdk.registry.PlatformHandlerRegistry;
import com.valtelin.sdk.share2.ShareAction;
import com.valtelin.sdk.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SocialActionManager extends PlatformHandlerRegistry {
    /**
     * volatile makes the instance written inside the lock visible to threads that read it in the
     * unsynchronized first check.
     */
    private volatile static SocialActionManager instance;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private SocialActionManager() {

    }

    public static SocialActionManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists. The
        // inner check stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (SocialActionManager.class) {
                if (instance == null) {
                    instance = new SocialActionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the handler for invitable friends info; only a Context is needed, so no activity check
     * is made.
     */
    public void fetchBundles(Context context, ShareAction shareAction, ResultCallback<Bundle[]> callback) {
        if (shareAction == null) {
            return;
        }
        // A platform that fails the checker gets no handler call and no callback.
        if (!getChecker(ComponentType.SOCIAL).checked(shareAction.getPlatform())) {
            return;
        }
        ((SocialHandler) socialHandlers.get(shareAction.getPlatform())).getInvitableFriendsInfo(context,
                PlatformInfo.appIdConfigs.get(shareAction.getPlatform()),
                callback);
    }

    /**
     * Delegates to the handler's shareImage with the platform's app id config and the image Uri.
     */
    public void sharePhoto(Activity activity, ShareAction shareAction, Uri imgUri, ResultCallback<Bundle> callback) {
        if (shareAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(shareAction.getPlatform())) {
            return;
        }
        ((SocialHandler) socialHandlers.get(shareAction.getPlatform())).shareImage(activity,
                PlatformInfo.appIdConfigs.get(shareAction.getPlatform()),
                imgUri, callback);
    }

    /**
     * Maps to the handler's shareText, which receives both desc and imgUri.
     */
    public void shareTextWithImage(Activity activity, ShareAction shareAction, String desc, Uri imgUri,
                                   ResultCallback<Bundle> callback) {
        if (shareAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(shareAction.getPlatform())) {
            return;
        }
        ((SocialHandler) socialHandlers.get(shareAction.getPlatform())).shareText(activity,
                PlatformInfo.appIdConfigs.get(shareAction.getPlatform()),
                desc, imgUri, callback);
    }

    /**
     * Passes the ShareContent and callback unchanged to the handler's shareContent.
     */
    public void shareContent(Activity activity, ShareAction shareAction, ShareContent shareContent,
                             ResultCallback<Bundle> callback) {
        if (shareAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(shareAction.getPlatform())) {
            return;
        }
        ((SocialHandler) socialHandlers.get(shareAction.getPlatform())).shareContent(activity,
                PlatformInfo.appIdConfigs.get(shareAction.getPlatform()),
                shareContent, callback);
    }

    /**
     * Same guards as fetchBundles, but asks the handler for in-game friends info instead of
     * invitable friends.
     */
    public void loadBundles(Context context, ShareAction shareAction, ResultCallback<Bundle[]> callback) {
        if (shareAction == null) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(shareAction.getPlatform())) {
            return;
        }
        ((SocialHandler) socialHandlers.get(shareAction.getPlatform())).getInGameFriendsInfo(context,
                PlatformInfo.appIdConfigs.get(shareAction.getPlatform()),
                callback);
    }

    /**
     * Forwards the invite link, hint and tags to the handler's inviteFriends.
     */
    public void sendInvite(Activity activity, ShareAction shareAction, String inviteLink, String hint, String[] tags,
                           ResultCallback<Bundle> callback) {
        if (shareAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(shareAction.getPlatform())) {
            return;
        }
        ((SocialHandler) socialHandlers.get(shareAction.getPlatform())).inviteFriends(activity,
                PlatformInfo.appIdConfigs.get(shareAction.getPlatform()),
                inviteLink, hint, tags, callback);
    }

    /**
     * Maps to the handler's sendGift, passing desc, title, neededObjId and tags in that order.
     */
    public void sendRequest(Activity activity, ShareAction shareAction, String desc, String title, String neededObjId,
                            String[] tags, ResultCallback<Bundle> callback) {
        if (shareAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(shareAction.getPlatform())) {
            return;
        }
        ((SocialHandler) socialHandlers.get(shareAction.getPlatform())).sendGift(activity,
                PlatformInfo.appIdConfigs.get(shareAction.getPlatform()),
                desc, title, neededObjId, tags, callback);
    }

    /**
     * Opens the handler's social center and reports outcomes other than success as toasts; the
     * caller supplies no callback.
     */
    public void shareAndToast(Activity activity, ShareAction shareAction) {
        if (shareAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        // The callback holds the activity only weakly. Once the activity is collected,
        // activityRef.get() returns null, and that null is what reaches ToastUtil.
        final WeakReference<Context> activityRef = new WeakReference<>((Context) activity);
        if (!getChecker(ComponentType.SOCIAL).checked(shareAction.getPlatform())) {
            return;
        }
        ((SocialHandler) socialHandlers.get(shareAction.getPlatform())).showSocialCenter(activity,
                PlatformInfo.appIdConfigs.get(shareAction.getPlatform()),
                new ResultCallback<Bundle>() {
                    // Success shows no toast.
                    @Override
                    public void onSuccess(Bundle result) {

                    }

                    @Override
                    public void onFailure(int code,
                                          String msg) {
                        ToastUtil.toastByData(activityRef.get(),
                                              msg);
                    }

                    @Override
                    public void onError(int errorCode,
                                        String errorMessage,
                                        Map<String, Object> obj) {
                        ToastUtil.toastByData(activityRef.get(),
                                              errorMessage);
                    }

                    // Cancellation shows the fixed text "user cancel!".
                    @Override
                    public void onCancel() {
                        ToastUtil.toastByData(activityRef.get(),
                                              "user cancel!");
                    }
                });
    }

    /**
     * Here filePath comes before shareAction in the parameter list; the call goes to the handler's
     * uploadFile.
     */
    public void shareFile(Activity activity, String filePath, ShareAction shareAction,
                          final ResultCallback<Bundle> callback) {
        if (shareAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(shareAction.getPlatform())) {
            return;
        }
        ((SocialHandler) socialHandlers.get(shareAction.getPlatform())).uploadFile(activity,
                PlatformInfo.appIdConfigs.get(shareAction.getPlatform()),
                filePath, callback);
    }

    /**
     * The achievement calls skip the appIdConfigs lookup and pass only the activity, the callback
     * and, below, the id and count.
     */
    public void showAchievements(Activity activity, ShareAction shareAction, ResultCallback<Bundle> callback) {
        if (shareAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(shareAction.getPlatform())) {
            return;
        }
        ((SocialHandler) socialHandlers.get(shareAction.getPlatform())).showAchievements(activity, callback);
    }

    public void unlockAchievement(Activity activity, ShareAction shareAction, String achievementId,
                                  ResultCallback<Bundle> callback) {
        if (shareAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(shareAction.getPlatform())) {
            return;
        }
        ((SocialHandler) socialHandlers.get(shareAction.getPlatform())).unlockAchievement(activity, achievementId,
                callback);
    }

    /**
     * count is forwarded as given, with no range check here.
     */
    public void incrementAchievement(Activity activity, ShareAction shareAction, String achievementId, int count,
                                     ResultCallback<Bundle> callback) {
        if (shareAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(shareAction.getPlatform())) {
            return;
        }
        ((SocialHandler) socialHandlers.get(shareAction.getPlatform())).incrementAchievement(activity, achievementId,
                count, callback);
    }

    /**
     * Only a null ShareAction is rejected; the activity is not validated before onActivityResult
     * is forwarded.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                     ShareAction shareAction) {
        if (shareAction == null) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(shareAction.getPlatform())) {
            return;
        }
        ((SocialHandler) socialHandlers.get(shareAction.getPlatform()))
                .onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Logging out calls the handler's initialize(context), and nothing else is cleared here.
     */
    public void logout(Context context, ShareAction shareAction) {
        if (shareAction == null) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(shareAction.getPlatform())) {
            return;
        }
        ((SocialHandler) socialHandlers.get(shareAction.getPlatform())).initialize(context);
    }
}
