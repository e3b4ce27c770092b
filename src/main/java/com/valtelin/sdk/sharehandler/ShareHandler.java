/*
 * Contract for a share backend. initialize prepares it with a Context, and share sends award info
 * and an image URI using an AwardConfig, reporting to an SDKCallback. onActivityResult passes
 * activity results back to the backend.
 */
package com.valtelin.sdk.sharehandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.share.ShareAwardInfo;

public interface ShareHandler {

  void initialize(Context context);

  void share(final Activity activity, final AwardConfig config, ShareAwardInfo awardInfo,
      Uri imgUri, final SDKCallback callback);

  void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
