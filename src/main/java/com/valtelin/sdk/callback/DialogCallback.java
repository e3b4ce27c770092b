/*
 * Subclasses must handle confirm and cancel; other hooks default empty.
 */
package com.valtelin.sdk.callback;

public abstract class DialogCallback {

    public abstract void onConfirm();
    public abstract void onCancel();

    public void onConfirm(String result){}
    public void onNeverShow(){}
}
