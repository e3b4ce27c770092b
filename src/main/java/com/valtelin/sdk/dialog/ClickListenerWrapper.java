/*
 * Passes cancel and confirm events on to a wrapped DialogCallback, and silently drops them when
 * the wrapped callback is null.
 */
package com.valtelin.sdk.dialog;

import com.valtelin.sdk.callback.DialogCallback;

public final class ClickListenerWrapper extends DialogCallback {
	
	final DialogCallback clickListener;
	
	ClickListenerWrapper(DialogCallback clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public void onCancel() {
		if (clickListener != null) clickListener.onCancel();
	}
	
	@Override
	public void onConfirm() {
		if (clickListener != null) clickListener.onConfirm();
	}
}
