/*
 * Dialog callback that also receives an exception raised while showing a resupply dialog.
 */
package com.valtelin.sdk.resupply.callback;

import com.valtelin.sdk.callback.DialogCallback;

public abstract class ResupplyErrorCallback extends DialogCallback {
    public abstract void onError(Exception exception);
}
