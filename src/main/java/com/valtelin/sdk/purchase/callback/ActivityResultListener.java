/*
 * Callback contract that receives an activity result together with the Activity it belongs to.
 */
package com.valtelin.sdk.purchase.callback;

import android.app.Activity;
import android.content.Intent;

public interface ActivityResultListener {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

}
