/*
 * Base ShareHandler. Its share only logs an unsupported-operation error and never invokes the
 * callback, so sharing subclasses override it; initialize and onActivityResult are left to
 * subclasses.
 */
package com.valtelin.sdk.sharehandler;

import android.app.Activity;
import android.net.Uri;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.share.ShareAwardInfo;

public abstract class AbstractShareHandler implements ShareHandler {

  @Override
  public void share(final Activity activity, final AwardConfig config, ShareAwardInfo awardInfo,
      Uri imgUri, final SDKCallback callback) {
    LogHelper.e("the operate is not supported!!");
  }

}
