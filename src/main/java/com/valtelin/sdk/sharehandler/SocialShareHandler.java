/*
 * Kakao-backed ShareHandler. Each share builds a Bundle with the config's app host under
 * SOCIAL_APP_HOST and its secret key under SECRETKEY, initializes the KakaoShare manager with it,
 * then shares the award info and image URI. Lifecycle calls go to the same singleton, and
 * initialize uses the manager's Context overload of init.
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
import com.valtelin.sdk.kakao.KakaoShare;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends shares to KakaoShare. Every outcome reaches the SDKCallback with the manager's
 * result code unchanged and its message under "msg".
 */
public class SocialShareHandler extends AbstractShareHandler {

  @Override
  public void share(final Activity activity, final AwardConfig config, ShareAwardInfo awardInfo,
      Uri imgUri, final SDKCallback callback) {
    Bundle bundle = new Bundle();
    bundle.putString("SOCIAL_APP_HOST", config.getAppHost());
    bundle.putString("SECRETKEY", config.getSecretKey());
    // init runs before every share, so the manager holds the current config's values when share
    // starts.
    KakaoShare.getInstance().init(bundle);
    KakaoShare.getInstance().share(activity, awardInfo, imgUri, new ShareResultCallback() {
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
    KakaoShare.getInstance().onActivityResult(activity, requestCode, resultCode, data);
  }

  @Override
  public void initialize(Context context) {
    KakaoShare.getInstance().init(context);
  }

}
