/*
 * The String overload defaults to a no-op, so implementers override it only when needed.
 */
package com.valtelin.sdk.callback;

/**
 * Answer to a confirm/cancel dialog; a dialog that returns a value calls onConfirm(String).
 */
public interface ResupplyDialogListener {
    void onConfirm();

    void onCancel();

    default void onConfirm(String params) {
    }
}
