/*
 * Three no-argument callbacks, one each for a dialog's retry, confirm and cancel choices.
 */
package com.valtelin.sdk.purchase.callback;

public interface DialogCallback {
    void onRetry();

    void onConfirm();

    void onCancel();
}
