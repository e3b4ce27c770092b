/*
 * Shows the three resupply dialogs: a resupply tip, a contact-service prompt and an in-game
 * resupply notice. Each public Async method posts its work to the main thread through
 * ExecutorManager and returns at once. The private helper then checks that the activity is usable
 * and, if not, calls the listener's onCancel instead of showing anything. Any exception thrown
 * while showing is printed and passed to the listener's onError.
 */
package com.valtelin.sdk.resupply5;

import android.app.Activity;

import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.resupply.view.ResupplyDialog;
import com.valtelin.sdk.dialog4.DialogManager;
import com.valtelin.sdk.resupply.callback.ResupplyErrorCallback;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.ExecutorManager;

public class ResupplyDialogs {

    /**
     * Takes the base DialogCallback, which has no onError, so errors rely on the catch in
     * showResupplyTipsAsync.
     */
    private static void showResupplyTips(Activity activity, DialogCallback listener) {
        if (CommonUtils.isValidActivityContext(activity)) {
            // Passes -1 where showContactServiceTips passes a second button label, so this dialog
            // gets only the confirm label.
            DialogManager.instance.showResupplyDialog(activity, ResourceUtils.getStringId(activity, "r1_sdk_purchase_resupply_tips"), ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, listener);
        } else {
            listener.onCancel();
        }
    }

    public static void contactServiceAsync(final Activity activity, final ResupplyErrorCallback listener) {
        // Posted rather than run inline because Android dialogs must be built on the UI thread;
        // the dialog appears after this method has returned.
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showContactServiceTips(activity, listener);
                } catch (Exception e) {
                    // The error is reported through onError rather than rethrown, because an
                    // exception here would surface on the main thread with no caller to catch it.
                    e.printStackTrace();
                    listener.onError(e);
                }
            }
        });
    }

    public static void showResupplyDialogAsync(final Activity activity, final ResupplyErrorCallback listener) {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showResupplyDialog(activity, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e);
                }
            }
        });
    }

    public static void showResupplyTipsAsync(final Activity activity, final ResupplyErrorCallback listener) {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showResupplyTips(activity, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e);
                }
            }
        });
    }

    private static void showContactServiceTips(Activity activity, ResupplyErrorCallback listener) {
        if (CommonUtils.isValidActivityContext(activity)) {
            // The two labels are the contact-service text and the retry-later text, both resolved
            // as resource ids.
            DialogManager.instance.showResupplyDialog(activity, ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips"), ResourceUtils.getStringId(activity, "r1_sdk_contact_service"), ResourceUtils.getStringId(activity, "r1_sdk_retry_later"),
                    listener
            );
        } else {
            listener.onCancel();
        }
    }

    private static void showResupplyDialog(final Activity activity, ResupplyErrorCallback listener) {
        if (CommonUtils.isValidActivityContext(activity)) {
            // This is the only path that builds a ResupplyDialog directly. It passes false to
            // setCanceled and resolves the content as a string rather than a resource id.
            new ResupplyDialog(activity).setCanceled(false).setContent(ResourceUtils.getString(activity, "r1_sdk_ingame_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, listener).show();
        } else {
            listener.onCancel();
        }
    }
}
