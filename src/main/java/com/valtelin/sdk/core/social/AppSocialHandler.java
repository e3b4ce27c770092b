/*
 * Subclasses fix a display name and the target app's package. Every share entry point funnels into
 * share, which builds one ACTION_SEND intent, and then into start, which reports the outcome to
 * the callback.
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
import com.valtelin.sdk.constants3.ShareContent;
import com.valtelin.sdk.util.StringUtils;

/**
 * Social handler that shares through the platform's own app: an ACTION_SEND addressed to the
 * app's package. Without that app the share fails with -2, on which the share providers open the
 * app's store page. The app gives no result back, so a started share counts as a success.
 */
public abstract class AppSocialHandler extends SocialHandler {
  private static final String TAG = "AppSocialHandler";

  /**
   * Failure code passed to onFailure when no installed app answers the intent.
   */
  public static final int APP_NOT_INSTALLED = -2;

  private final String name;
  private final String targetPackage;

  protected AppSocialHandler(String name, String targetPackage) {
    this.name = name;
    this.targetPackage = targetPackage;
  }

  @Override
  public void init(Context context) {
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void shareContent(Activity activity, PlatformInfo.PlatformConfig platform, ShareContent content,
      ResultCallback<Bundle> callback) {
    // Title and link go on separate lines, as the system share writes them.
    String text = StringUtils.isEmpty(content.contentUrl) ? content.title
        : StringUtils.isEmpty(content.title) ? content.contentUrl : content.title + "\n" + content.contentUrl;
    // An empty URL sends only the title, which may itself be empty, and an empty title sends only
    // the URL. With both, "Hi" and "u" become "Hi\nu".
    share(activity, text, content.imageUri, callback);
  }

  @Override
  public void shareText(Activity activity, PlatformInfo.PlatformConfig platform, String text, Uri imageUri,
      ResultCallback<Bundle> callback) {
    share(activity, text, imageUri, callback);
  }

  @Override
  public void shareImage(Activity activity, PlatformInfo.PlatformConfig platform, Uri imageUri,
      ResultCallback<Bundle> callback) {
    share(activity, null, imageUri, callback);
  }

  private void share(Activity activity, String text, Uri imageUri, ResultCallback<Bundle> callback) {
    Intent intent = new Intent(Intent.ACTION_SEND).setPackage(targetPackage)
        .setType(imageUri == null ? "text/plain" : "image/*");
    if (StringUtils.isNotEmpty(text)) {
      intent.putExtra(Intent.EXTRA_TEXT, text);
    }
    if (imageUri != null) {
      intent.putExtra(Intent.EXTRA_STREAM, imageUri);
      // Lets the receiving app read the image's content URI, which it could not otherwise open.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    start(activity, intent, callback);
  }

  /**
   * Starts the intent, or reports APP_NOT_INSTALLED when no app on the device takes it.
   */
  protected void start(Activity activity, Intent intent, ResultCallback<Bundle> callback) {
    if (intent.resolveActivity(activity.getPackageManager()) == null) {
      // Intents without a package, such as ones a subclass addresses by data URI, are named by
      // that URI in the log and in the error.
      String target = intent.getPackage() != null ? intent.getPackage() : intent.getDataString();
      LogHelper.w(TAG, name + ": no app for " + target);
      if (callback != null) {
        callback.onFailure(APP_NOT_INSTALLED, "no app for " + target);
      }
      return;
    }
    // Success is reported with an empty bundle as soon as the activity starts, because ACTION_SEND
    // returns nothing to learn from.
    activity.startActivity(intent);
    if (callback != null) {
      callback.onSuccess(new Bundle());
    }
  }
}
