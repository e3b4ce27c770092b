/*
 * LINE share provider built on a ShareAction bound to the LINE platform; the constructor also
 * calls PlatformInfo.enableLine. Link and photo shares report success as code 1 with the localized
 * success message and cancellation as -1 through notifyCancel. Failures or errors keep their own
 * code and message, and code -2 then opens the LINE store page. Link-with-image falls back to a
 * plain link, and text returns code 0.
 */
package com.valtelin.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.callback7.ResultCallback;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.constants3.ShareContent;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.share2.ShareAction;

import java.util.HashMap;
import java.util.Map;

public class LineShare extends BaseSimpleShare {

  public LineShare() {
    shareClient = new ShareAction().setPlatform(PlatformInfo.Platform.LINE);
    PlatformInfo.enableLine();
  }

  @Override
  public void shareLink(Activity act, String title, String postUrl, SDKCallback callback) {
    final Context appContext = act.getApplicationContext();
    final ShareContent shareContent = new ShareContent();
    shareContent.title = title;
    shareContent.contentUrl = postUrl;
    shareClient.shareContent(act, shareContent, new ResultCallback<Bundle>() {
      @Override
      public void onSuccess(Bundle data) {
        Map<String, String> resultParam = new HashMap<>();
        resultParam.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
        callback.onResult(1, resultParam);
      }

      @Override
      public void onCancel() {
        notifyCancel(appContext, callback);
      }

      @Override
      public void onFailure(int errorCode, String msg) {
        notifyResult(errorCode, msg, callback);
        // The caller is notified first. Opening the store uses the original Activity, and any
        // launch failure is only logged by openMarket.
        if (errorCode == -2) {
          openMarket(act);
        }
      }

      @Override
      public void onError(int errorCode, String errorMsg, Map<String, Object> extra) {
        // Errors ignore the extra map and take the failure path, including the -2 store check.
        onFailure(errorCode, errorMsg);
      }
    });
  }

  @Override
  public void shareLinkWithImage(Activity act, String title, Uri imageUri, String imageUrl,
      String postUrl, SDKCallback callback) {
    // Image URI and image URL are dropped; the share carries only title and postUrl.
    shareLink(act, title, postUrl, callback);
  }

  @Override
  public void shareText(Activity act, String text, SDKCallback callback) {
    // No platform call is made. The caller gets code 0 with the localized invalid-params message.
    notifyResult(0, ResourceUtils.getString(act, "r1_social_invalid_params"), callback);
  }

  @Override
  String getTargetPackage() {
    return "jp.naver.line.android";
  }

  @Override
  public void sharePhoto(final Activity act, final String description, final Uri uri,
      final SDKCallback callback) {
    final Context appContext = act.getApplicationContext();
    // Only the URI is shared; description is not passed to the platform.
    shareClient.sharePhoto(act, uri, new ResultCallback<Bundle>() {
      @Override
      public void onSuccess(Bundle data) {
        Map<String, String> resultParam = new HashMap<>();
        resultParam.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
        callback.onResult(1, resultParam);
      }

      @Override
      public void onCancel() {
        notifyCancel(appContext, callback);
      }

      @Override
      public void onFailure(int errorCode, String msg) {
        notifyResult(errorCode, msg, callback);
        if (errorCode == -2) {
          openMarket(act);
        }
      }

      @Override
      public void onError(int errorCode, String errorMsg, Map<String, Object> extra) {
        onFailure(errorCode, errorMsg);
      }
    });
  }
}
