/*
 * A DialogCallback that opens the notification settings for its stored activity on confirm and
 * does nothing on cancel.
 */
package com.valtelin.sdk.dialog;

import android.app.Activity;

import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.helper.NotificationPermissionUtils;

public final class NoticePermissionListener extends DialogCallback {
	
	final Activity activity;
	
	NoticePermissionListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onConfirm() {
		// 跳转到 通知 设置页面
		NotificationPermissionUtils.openNotificationSettings(activity);
	}
	
	/**
	 * Cancel takes no action here.
	 */
	@Override
	public void onCancel() {
	
	}
}
