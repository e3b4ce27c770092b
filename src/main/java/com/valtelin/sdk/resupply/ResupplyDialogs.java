/*
 * Shows three purchase-resupply prompts: a resupply status notice, a contact-service prompt and an
 * in-game resupply dialog. Each public method schedules its private counterpart on the
 * TaskExecutor and returns at once. The private method checks that the Activity is still usable,
 * then shows the dialog with string resources looked up by name; otherwise it calls onCancel
 * instead of showing anything. Exceptions thrown while building or showing a dialog are caught
 * inside the task and passed to listener.onError. The ResupplyErrorCallback is handed to the
 * private methods as the DialogCallback that the dialog code accepts.
 */
package com.valtelin.sdk.resupply;

import android.app.Activity;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.resupply.view.ResupplyDialog;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.json.TaskExecutor;
import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.resupply.callback.ResupplyErrorCallback;
import com.valtelin.sdk.dialog.AgreementDialogHelper;

public class ResupplyDialogs {

    /**
     * 异步显示购买恢复状况提示框
     * @param activity Activity
     * @param listener 弹窗回调接口
     */
    public static void showPurchaseResupplyTipsAsync(final Activity activity, final ResupplyErrorCallback listener) {
        // The call returns before the dialog appears, so results arrive only through the listener.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    showPurchaseResupplyTips(activity, listener);
                } catch (Exception cause) {
                    cause.printStackTrace();
                    listener.onError(cause);
                }
            }
        });
    }

    /**
     * 显示购买恢复状况提示框
     * @param activity Activity
     * @param listener 弹窗回调接口
     */
    private static void showPurchaseResupplyTips(Activity activity, final DialogCallback listener) {
        // When the Activity fails the validity check, no dialog is attempted and the listener gets
        // onCancel.
        if (ActivityUtils.isActivityValid(activity)) {
            // Passes -1 in place of a second button string id, unlike the contact-service prompt,
            // which supplies two button labels.
            AgreementDialogHelper.ErrorDialogHelper.showErrorDialog(activity,
                    ResourceUtils.getStringId(activity, "r1_sdk_purchase_resupply_tips"),
                    ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1,
                    listener);

        } else {
            listener.onCancel();
        }
    }

    /**
     * 异步显示联系客服提示框
     * @param activity Activity
     * @param listener 弹窗回调接口
     */
    public static void showContactServiceTipsAsync(final Activity activity, final ResupplyErrorCallback listener) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    showContactServiceTips(activity, listener);
                } catch (Exception cause) {
                    cause.printStackTrace();
                    listener.onError(cause);
                }
            }
        });
    }

    /**
     * 弹出联系客服提示框
     * @param activity Activity
     * @param listener 弹窗回调接口
     */
    private static void showContactServiceTips(Activity activity, final DialogCallback listener) {
        if (ActivityUtils.isActivityValid(activity)) {
            // Supplies both a contact-service label and a retry-later label as the two button ids.
            AgreementDialogHelper.ErrorDialogHelper.showErrorDialog(activity,
                    ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips"),
                    ResourceUtils.getStringId(activity, "r1_sdk_contact_service"),
                    ResourceUtils.getStringId(activity, "r1_sdk_retry_later"),
                    listener);

        } else {
            listener.onCancel();
        }
    }

    /**
     * 异步弹出游戏内恢复弹窗
     */
    public static void showIngameResupplyAsync(final Activity activity, final ResupplyErrorCallback listener) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    showIngameResupplyDialog(activity, listener);
                } catch (Exception cause) {
                    cause.printStackTrace();
                    listener.onError(cause);
                }
            }
        });
    }

    /**
     * 弹出游戏内恢复弹窗
     * @param activity Activity
     * @param listener 弹窗回调接口
     */
    private static void showIngameResupplyDialog(Activity activity, final DialogCallback listener) {
        if (ActivityUtils.isActivityValid(activity)) {
            // Uses ResupplyDialog directly rather than the error dialog helper. The content is
            // resolved to text with getString, while the button label is passed as a resource id.
            ResupplyDialog dialog = new ResupplyDialog(activity);
            // The builder chain sets setCanceled(false) before show, and the single confirm button
            // again uses -1 for the second id.
            dialog.setCanceled(false)
                    .setContent(ResourceUtils.getString(activity, "r1_sdk_ingame_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, listener)
                    .show();
        } else {
            // The same fallback as the other prompts: with an unusable Activity, the listener gets
            // onCancel instead of a dialog.
            listener.onCancel();
        }
    }

}
