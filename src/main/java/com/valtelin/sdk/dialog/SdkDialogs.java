/*
 * Builds and shows the SDK's dialogs for a given activity: the notification-permission prompt, the
 * request to fill in user info, a content dialog, the age radio choice, a cannot-continue notice,
 * and a yes/no parental-agreement prompt. Text and layouts are looked up by resource name through
 * ResourceUtils. Each button handler calls the caller's listener, if one was given, and then
 * dismisses the dialog itself.
 */
package com.valtelin.sdk.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.firebase.view.NoticePermissionDialog;
import com.valtelin.sdk.core.view.BaseDialog;
import com.valtelin.sdk.dialog4.DefaultCommonDialog;
import com.valtelin.sdk.dialog4.DialogManager;
import com.valtelin.sdk.global.firebase.GlobalNoticePermDialog;
import com.valtelin.sdk.global.login.view.dialog.RefusePrivacyDialog;
import com.valtelin.sdk.bind.GlobalLoginManager;
import com.valtelin.sdk.materialdialog.ConfirmDialogBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SdkDialogs extends DefaultCommonDialog {
	
	@Override
	public void showPermissionDialog2(Activity activity) {
		// Title, content and button text are resolved by resource name into a params object that
		// the dialog is built from.
		NoticePermissionDialog.NoticeParams params = new NoticePermissionDialog.NoticeParams();
		params.title = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_title");
		params.content = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_content");
		params.confirmText = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_btn_text");
		BaseDialog noticeDialog = new GlobalNoticePermDialog(activity, params);
		// The listener is set on the same params object that was already handed to the dialog, and
		// this happens before show().
		params.listener = new NoticePermissionListener(activity);
		noticeDialog.show();
	}
	
	@Override
	public void showWriteUserInfoDialog2(Activity activity) {
		ConfirmDialogBuilder materialDialog = new ConfirmDialogBuilder(activity);
		materialDialog.setTitle(ResourceUtils.getString(activity, "g1_sdk_tip"));
		materialDialog.setMessage(ResourceUtils.getString(activity, "g1_sdk_require_write_info_text"));
		materialDialog.setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_write"), v -> {
			// 跳转到 补充信息 页面
			if (activity != null) GlobalLoginManager.INSTANCE.openWriteUserInfoPage(activity);
			// Dismiss runs whether or not the write-info page was opened.
			materialDialog.dismiss();
		});
		materialDialog.show();
	}
	
	@Override
	public void showContentDialog(Activity activity, String content, DialogCallback clickListener) {
		// With a null activity nothing is shown and clickListener is never called.
		if (activity != null) {
			// The wrapper lets a null clickListener through, so the dialog's button handlers do
			// nothing instead of failing.
			RefusePrivacyDialog dialog = new RefusePrivacyDialog(activity, content,
					new ClickListenerWrapper(clickListener));
			dialog.show();
		}
	}
	
	@Override
	public void showRadioDialog(Activity activity, Function1<? super RadioGroup, Unit> confirmListener) {
		ConfirmDialogBuilder materialDialog = new ConfirmDialogBuilder(activity);
		// 加载年龄分级 dialog 页面
		View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_age_classification_dialog_layout"), null);
		// The RadioGroup is captured by the button lambda, so the confirm listener can read the
		// checked option when the button is tapped.
		RadioGroup radioGroup = view.findViewById(ResourceUtils.getResourceId(activity, "rg_age"));
		materialDialog.setView(view);
		// This builder call takes the button label as a resource id, while the first two methods
		// pass already-resolved strings.
		materialDialog.setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_dialog_confirm_btn_text"), v -> {
			// The listener runs before dismiss, while the group and its selection are still
			// intact.
			if (confirmListener != null) confirmListener.invoke(radioGroup);
			materialDialog.dismiss();
		});
		materialDialog.show();
	}
	
	@Override
	public void showConfirmDialog(Activity activity, DialogManager.ConfirmListener confirmListener) {
		// 不能继续游戏
		ConfirmDialogBuilder materialDialog = new ConfirmDialogBuilder(activity);
		materialDialog.setTitle(ResourceUtils.getStringId(activity, "g1_sdk_dialog_notice"));//内容要用string字符串资源文件里面写
		materialDialog.setMessage(ResourceUtils.getStringId(activity, "g1_sdk_cant_continue_game"));//内容要用string字符串资源文件里面写
		// Only a positive button is set, so confirm is the only path that reaches confirmListener.
		materialDialog.setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_dialog_confirm_btn_text"), v -> {
			if (confirmListener != null) confirmListener.onConfirm();
			materialDialog.dismiss();
		});
		materialDialog.show();
	}
	
	@Override
	public void showConfirmCancelDialog(Activity activity, DialogManager.ConfirmListener confirmListener, DialogManager.CancelListener cancelListener) {
		ConfirmDialogBuilder materialDialog = new ConfirmDialogBuilder(activity);
		// A custom layout supplies the title and message views. The layout must contain tv_title
		// and tv_message, because both lookups are dereferenced without a null check.
		View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_tip_dialog_content_layout"), null);
		TextView tvTitle = view.findViewById(ResourceUtils.getResourceId(activity, "tv_title"));
		TextView tvMessage = view.findViewById(ResourceUtils.getResourceId(activity, "tv_message"));
		tvTitle.setText(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"));
		tvMessage.setText(ResourceUtils.getString(activity, "g1_sdk_with_parents_agreement"));
		
		materialDialog.setView(view);
		materialDialog.setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_yes"), v -> {
			if (confirmListener != null) confirmListener.onConfirm();
			materialDialog.dismiss();
		});
		
		// The negative button mirrors the positive one: it calls cancelListener if set, then
		// dismisses.
		materialDialog.setNegativeButton(ResourceUtils.getStringId(activity, "g1_sdk_no"), v -> {
			if (cancelListener != null) cancelListener.onCancel();
			materialDialog.dismiss();
		});
		materialDialog.show();
	}
}
