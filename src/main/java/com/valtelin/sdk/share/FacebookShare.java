/*
 * Facebook share provider built on a ShareAction bound to the Facebook platform. Link and photo
 * shares map the action's outcome onto the SDKCallback. Success gives code 1 with the returned
 * postId and msg "success", cancel gives -1 through notifyCancel, and failures or errors pass
 * their own code and message. Link-with-image sends a plain link, and text sharing returns code 0
 * without contacting the platform.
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

public class FacebookShare extends BaseSimpleShare {

  public FacebookShare() {
    shareClient = new ShareAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
  }

  @Override
  public void shareLink(Activity act, String title, String postUrl, SDKCallback callback) {
    final Context appContext = act.getApplicationContext();
    ShareContent shareContent = new ShareContent();
    shareContent.contentUrl = postUrl;
    shareContent.imageWidth = 1;
    shareClient.shareContent(act, shareContent, new ResultCallback<Bundle>() {
      @Override
      public void onSuccess(Bundle data) {
        Map<String, String> resultParam = new HashMap<>();
        // postId is read from the result Bundle; if the key is absent, getString returns null and
        // the map holds null.
        resultParam.put("postId", data.getString("postId"));
        resultParam.put("msg", "success");
        callback.onResult(1, resultParam);
      }

      @Override
      public void onCancel() {
        notifyCancel(appContext, callback);
      }

      @Override
      public void onFailure(int errorCode, String msg) {
        notifyResult(errorCode, msg, callback);
      }

      @Override
      public void onError(int errorCode, String errorMsg, Map<String, Object> extra) {
        // Errors drop the extra map and are reported exactly like failures.
        onFailure(errorCode, errorMsg);
      }
    });
  }

  @Override
  public void shareLinkWithImage(Activity act, String title, Uri imageUri, String imageUrl,
      String postUrl, SDKCallback callback) {
    // imageUri and imageUrl are ignored. Only title and postUrl go on, and shareLink itself puts
    // only the URL into the content.
    shareLink(act, title, postUrl, callback);
  }

  @Override
  public void shareText(Activity act, String text, SDKCallback callback) {
    // Text-only shares are not supported here. The caller gets code 0 and the localized
    // invalid-params message, and the platform is never called.
    notifyResult(0, ResourceUtils.getString(act, "r1_social_invalid_params"), callback);
  }

  public ShareAction getShareClient() {
    return shareClient;
  }

  @Override
  String getTargetPackage() {
    return "com.facebook.katana";
  }

  @Override
  public void sharePhoto(final Activity act, final String description, final Uri uri,
      final SDKCallback callback) {
    final Context appContext = act.getApplicationContext();
    // Only the URI is sent; description is not used.
    shareClient.sharePhoto(act, uri, new ResultCallback<Bundle>() {
      @Override
      public void onSuccess(Bundle data) {
        Map<String, String> resultParam = new HashMap<>();
        resultParam.put("postId", data.getString("postId"));
        resultParam.put("msg", "success");
        callback.onResult(1, resultParam);
      }

      @Override
      public void onCancel() {
        notifyCancel(appContext, callback);
      }

      @Override
      public void onFailure(int errorCode, String msg) {
        notifyResult(errorCode, msg, callback);
      }

      @Override
      public void onError(int errorCode, String errorMsg, Map<String, Object> extra) {
        onFailure(errorCode, errorMsg);
      }
    });
  }

}
