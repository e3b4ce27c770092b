/*
 * Base handler for social platform features such as the social center, invites, gifts, friend
 * lists, file upload, sharing and achievements. Each of these operations only logs a warning that
 * the platform lacks support and never calls its callback, so subclasses override the operations
 * their platform offers. Methods taking a PlatformConfig name that platform in the warning, while
 * the achievement methods use this handler's own getName(). isAvailable defaults to false, and
 * initialize and onActivityResult do nothing.
 */
package com.valtelin.sdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.callback7.ResultCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.component.handler.ComponentHandler;
import com.valtelin.sdk.constants3.ShareContent;

public abstract class SocialHandler implements ComponentHandler {
  private static final String TAG = "SocialHandler";

  /**
   * Reads platform.getName() for the warning, so a null platform throws NullPointerException; the
   * callback is never invoked, so a caller waiting on it gets no answer unless a subclass
   * overrides this.
   */
  public void showSocialCenter(Activity activity, PlatformInfo.PlatformConfig platform, ResultCallback<Bundle> callback) {
    LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support showSocialCenter!!");
  }

  public void inviteFriends(Activity activity, PlatformInfo.PlatformConfig platform, String message, String title, String[] friendsInviteToken, ResultCallback<Bundle> callback) {
    LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support inviteFriends!!");
  }

  public void sendGift(Activity activity, PlatformInfo.PlatformConfig platform, String message, String title, String objectId, String[] friendsId, ResultCallback<Bundle> callback) {
    LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support sendGift!!");
  }

  public void getInvitableFriendsInfo(Context context, PlatformInfo.PlatformConfig platform, ResultCallback<Bundle[]> callback) {
    LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support getInvitableFriendsInfo!!");
  }

  public void getInGameFriendsInfo(Context context, PlatformInfo.PlatformConfig platform, ResultCallback<Bundle[]> callback) {
    LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support getInGameFriendsInfo!!");
  }

  public void uploadFile(Activity activity, PlatformInfo.PlatformConfig platform, String path, ResultCallback<Bundle> callback) {
    LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support uploadFile2PlatServer!!");
  }

  /**
   * shareText, shareImage and shareContent all log the same generic share warning, so the log
   * alone does not tell which of the three was called.
   */
  public void shareText(Activity activity, PlatformInfo.PlatformConfig platform, String text, Uri imageUri, ResultCallback<Bundle> callback) {
    LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support share!!");
  }

  public void shareImage(Activity activity, PlatformInfo.PlatformConfig platform, Uri imageUri, ResultCallback<Bundle> callback) {
    LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support share!!");
  }

  public void shareContent(Activity activity, PlatformInfo.PlatformConfig platform, ShareContent content, ResultCallback<Bundle> callback) {
    LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support share!!");
  }

  /**
   * Achievement calls take no platform argument, so the warning uses getName(), which this
   * abstract class leaves to ComponentHandler and its subclasses.
   */
  public void showAchievements(Activity activity, ResultCallback<Bundle> callback) {
    LogHelper.w(TAG, "the platform[" + getName() + "] not support showAchievements!!");
  }

  public void unlockAchievement(Activity activity, String achieveId, ResultCallback<Bundle> callback) {
    LogHelper.w(TAG, "the platform[" + getName() + "] not support unlockAchievement!!");
  }

  public void incrementAchievement(Activity activity, String achieveId, int amount, ResultCallback<Bundle> callback) {
    LogHelper.w(TAG, "the platform[" + getName() + "] not support incrementAchievement!!");
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
  }

  public void initialize(Context context) {
  }

  /**
   * Returns false by default, so a subclass that does not override this reports its platform as
   * unavailable.
   */
  public boolean isAvailable() {
    return false;
  }
}
