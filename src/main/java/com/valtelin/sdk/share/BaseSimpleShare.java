/*
 * Base for single-platform share providers. A subclass assigns shareClient in its constructor, and
 * initialize and onActivityResult forward to it, doing nothing while it is null. The helpers
 * report to an SDKCallback with a map whose only entry is "msg", with cancellation fixed at code
 * -1. They also open the store page for the package the subclass names.
 */
package com.valtelin.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.share2.ShareAction;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseSimpleShare implements ShareProvider {

  /**
   * Set by each subclass constructor; the null checks cover a subclass that leaves it unset.
   */
  protected ShareAction shareClient;

  @Override
  public void initialize(Context context) {
    if (shareClient != null) {
      shareClient.initShare(context);
    }
  }

  @Override
  public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    if (shareClient != null) {
      shareClient.handleActivityResult(act, requestCode, resultCode, data);
    }
  }

  public void openMarket(Context context) {
    try {
      // Opens the store listing for getTargetPackage(). Any failure to start it, such as no app
      // handling market links, is only logged.
      Uri uri = Uri.parse("market://details?id=" + getTargetPackage());
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } catch (Exception e) {
      LogHelper.e("BaseSimpleShare", "startMarketDefault Exception " + e.toString());
    }
  }

  public void notifyCancel(Context context, SDKCallback callback) {
    String msg = ResourceUtils.getString(context, "r1_user_cancel");
    Map<String, String> resultParam = new HashMap<>();
    resultParam.put("msg", msg);
    callback.onResult(-1, resultParam);
  }

  public void notifyResult(int code, String msg, SDKCallback callback) {
    Map<String, String> resultParam = new HashMap<>();
    resultParam.put("msg", msg);
    callback.onResult(code, resultParam);
  }

  abstract String getTargetPackage();

}
