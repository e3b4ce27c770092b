/*
 * Single-method callback for a cancel event, with no arguments and no result.
 */
package com.valtelin.sdk.purchase.callback;

public interface CancelListener {

    void onCancel();
}
