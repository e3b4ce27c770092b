/*
 * Contract for the platform share classes: four share entry points that report through
 * SDKCallback, plus initialize and onActivityResult hooks.
 */
package com.valtelin.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtelin.sdk.core.callback.SDKCallback;

public interface ShareProvider {
    void shareLinkWithImage(Activity context, String desc, Uri imageUri, String coverUrl, String link,
                            SDKCallback callback);

    void sharePhoto(Activity context, String desc, Uri imageUri, SDKCallback callback);

    void shareText(Activity context, String desc, SDKCallback callback);

    void shareLink(Activity context, String desc, String link, SDKCallback callback);

    void initialize(Context context);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
