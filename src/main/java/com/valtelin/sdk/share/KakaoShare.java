/*
 * Kakao share provider. Every share goes through a ShareAction bound to the Kakao platform, and
 * the constructor also calls PlatformInfo.enableKakao. Link, text, link-with-image and feed shares
 * report success as code 1 with the localized success message and cancellation as -1. Failures
 * keep their own code, and code -2 also opens the Kakao Talk store page. Photo sharing is a chain:
 * KakaoShareTask saves the image from its URI to a file and uploads it with shareFile. Its
 * callback then posts a feed with the returned resource URL, so the caller hears only the feed's
 * outcome or the upload failure.
 */
package com.valtelin.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.constants3.ShareContent;
import com.valtelin.sdk.callback7.ResultCallback;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.share2.ShareAction;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.FileUtil;
import com.valtelin.sdk.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class KakaoShare extends BaseSimpleShare {

  public KakaoShare() {
    shareClient = new ShareAction().setPlatform(PlatformInfo.Platform.KAKAO);
    PlatformInfo.enableKakao();
  }

  @Override
  String getTargetPackage() {
    return "com.kakao.talk";
  }

  @Override
  public void shareLink(Activity act, String title, String postUrl, SDKCallback callback) {
    final ShareContent shareContent = new ShareContent();
    shareContent.title = title;
    shareContent.contentUrl = postUrl;

    final Context appContext = act.getApplicationContext();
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
        // The caller is told first. The store page is then opened with the Activity captured when
        // the share began.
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

  @Override
  public void sharePhoto(final Activity act, final String description, final Uri uri,
      final SDKCallback callback) {

    final Context appContext = act.getApplicationContext();

    // The save, upload and feed steps run in a KakaoShareTask handed to ExecutorManager, not here.
    // description travels as the task's title and becomes the feed text.
    ExecutorManager.getInstance().executeTask(
        new KakaoShareTask(this, act, uri, callback, appContext, description));
  }

  @Override
  public void shareText(Activity act, String text, SDKCallback callback) {
    // Text goes out as a link-with-image share whose title is the text and whose image URI, image
    // URL and post URL are all null.
    shareLinkWithImage(act, text, null, null, null, callback);
  }

  @Override
  public void shareLinkWithImage(Activity act, String title, Uri imageUri, String imageUrl,
      String postUrl, SDKCallback callback) {
    final Context appContext = act.getApplicationContext();
    // Argument order is title, an empty string, imageUrl, postUrl, imageUri.
    final ShareContent shareContent =
        new ShareContent(title, "", imageUrl, postUrl, imageUri);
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

  /**
   * Reached from KakaoShareCallback.onSuccess, with the uploaded image's resource URL as shareUrl.
   */
  final void shareFeed(final Activity act, final String description, final String shareUrl,
      final SDKCallback callback) {
    final Context appContext = act.getApplicationContext();
    // Uses the four-argument ShareContent constructor: description, an empty string, shareUrl and
    // another empty string.
    final ShareContent shareContent = new ShareContent(description, "",
        shareUrl, "");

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

  /**
   * Carries the provider, Activity, image URI, caller callback, application Context and feed text
   * from sharePhoto into run().
   */
  private static class KakaoShareTask implements Runnable {

    final Activity activity;
    final KakaoShare kakaoShare;
    final Uri imgUri;
    final SDKCallback callback;
    final Context appContext;
    final String title;

    KakaoShareTask(final KakaoShare kakaoShare, final Activity activity, final Uri imgUri,
        final SDKCallback callback, final Context appContext, final String title) {
      this.kakaoShare = kakaoShare;
      this.activity = activity;
      this.imgUri = imgUri;
      this.callback = callback;
      this.appContext = appContext;
      this.title = title;
    }

    @Override
    public void run() {
      // The image is written to a file first because shareFile takes a path string, not a URI. The
      // path is logged before the upload.
      String imgPath = FileUtil.saveImageFromUri(activity, imgUri);
      LogUtil.logPath(imgPath);

      // share the saved image file first, then a feed with the returned resource url
      kakaoShare.shareClient.shareFile(activity, imgPath, new KakaoShareCallback(this));
    }

    /**
     * Bridges the upload result to the caller. A successful upload does not reach the caller
     * directly; it starts the feed share, whose own callback reports.
     */
    private static class KakaoShareCallback implements ResultCallback<Bundle> {

      final KakaoShareTask task;

      KakaoShareCallback(final KakaoShareTask task) {
        this.task = task;
      }

      @Override
      public void onCancel() {
        task.kakaoShare.notifyCancel(task.appContext, task.callback);
      }

      @Override
      public void onSuccess(Bundle resultData) {
        // RESOURCE_URL is read from the upload result. If it is missing, getString returns null
        // and the feed is sent with a null URL.
        final String imgUrl = resultData.getString("RESOURCE_URL");
        task.kakaoShare.shareFeed(task.activity, task.title, imgUrl, task.callback);
      }

      @Override
      public void onFailure(int errorCode, String msg) {
        // Upload failures reach the caller as code 0 with the platform message, whatever errorCode
        // was, while -2 still opens the store page.
        task.kakaoShare.notifyResult(0, msg, task.callback);
        if (errorCode == -2) {
          task.kakaoShare.openMarket(task.activity);
        }
      }

      @Override
      public void onError(int errorCode, String errorMsg, Map<String, Object> extra) {
        onFailure(errorCode, errorMsg);
      }
    }
  }

}
