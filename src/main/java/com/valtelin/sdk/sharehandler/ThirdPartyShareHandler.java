/*
 * Twitter-backed ShareHandler. Each share packs the config's app host and secret key into a
 * Bundle, initializes TwitterShare with it, shares the award info and image URI, and relays the
 * result code unchanged with the message under "msg". initialize and onActivityResult forward to
 * the same TwitterShare singleton.
 */
package com.valtelin.sdk.sharehandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.share4.SocialShareHelper.ShareResultCallback;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.share.ShareAwardInfo;
import com.valtelin.sdk.twitter.TwitterShare;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyShareHandler extends AbstractShareHandler {

  @Override
  public void share(final Activity activity, final AwardConfig config, ShareAwardInfo awardInfo,
      Uri imgUri, final SDKCallback callback) {
    Bundle bundle = new Bundle();
    // The keys match SocialShareHandler's, not the FBSOCIAL_APP_HOST key used for Facebook.
    bundle.putString("SOCIAL_APP_HOST", config.getAppHost());
    bundle.putString("SECRETKEY", config.getSecretKey());
    // Unlike the other managers, TwitterShare's initialize also takes the Activity. It runs before share
    // on every call.
    TwitterShare.getInstance().initialize(activity, bundle);
    TwitterShare.getInstance().share(activity, awardInfo, imgUri, new ShareResultCallback() {
      @Override
      public void onFinished(final int resultCode, final String msg) {
        Map<String, String> resultParam = new HashMap<>();
        resultParam.put("msg", msg);
        callback.onResult(resultCode, resultParam);
      }
    });
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    TwitterShare.getInstance().onActivityResult(activity, requestCode, resultCode, data);
  }

  @Override
  public void initialize(Context context) {
    // Startup calls init with only a Context; the Activity-taking initialize runs later, on each
    // share.
    TwitterShare.getInstance().init(context);
  }
}
