/*
 * Static front over the shared DialogManager instance. setUiAdapter installs a delegate that later
 * dialogs use, and each of the nested helper's overloads forwards to one DialogManager method. The
 * listener interfaces are adapted to no-argument functions through method references.
 */
package com.valtelin.sdk.dialog;

import android.app.Activity;
import android.widget.RadioGroup;

import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog;
import com.valtelin.sdk.dialog4.CommonDialog2;
import com.valtelin.sdk.dialog4.DialogManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Short entry to the SDK's common dialogs. Every dialog goes through DialogManager, so it takes the
 * look of the UI adapter installed with setUiAdapter.
 */
public final class AgreementDialogHelper {

    private AgreementDialogHelper() {
    }

    /** Installs the UI adapter's dialogs as DialogManager's delegate. A null adapter is ignored. */
    public static void setUiAdapter(CommonDialog2 dialogAdapter) {
        if (dialogAdapter != null) {
            DialogManager.instance.setDelegate(dialogAdapter);
        }
    }

    public interface AgreementListener {
        void onConfirm();
    }

    public interface AgreementCancelListener {
        void onCancel();
    }

    /**
     * The show overloads are told apart by their second argument. DialogParams2 shows the purchase
     * error tip, a one-argument function shows the radio dialog, an AgreementListener shows the
     * confirm dialog, and adding a cancel listener shows the confirm-cancel dialog. From Java, a
     * lambda's parameter count selects between the radio and confirm forms.
     */
    public static final class ErrorDialogHelper {

        private ErrorDialogHelper() {
        }

        public static void show(Activity activity, PurchaseErrorTipDialog.DialogParams2 dialogParams) {
            DialogManager.instance.showPurchaseErrorTip(activity, dialogParams);
        }

        /** Shows the radio choice dialog; confirmListener gets the group with the user's choice. */
        public static void show(Activity activity, Function1<? super RadioGroup, Unit> confirmListener) {
            DialogManager.instance.showRadioDialog(activity, confirmListener);
        }

        public static void show(Activity activity, AgreementListener confirmListener) {
            // The method reference is built at once, so a null confirmListener throws
            // NullPointerException here, before any dialog is shown.
            DialogManager.instance.showConfirmDialog(activity, confirmListener::onConfirm);
        }

        public static void show(Activity activity, AgreementListener confirmListener, AgreementCancelListener cancelListener) {
            DialogManager.instance.showConfirmCancelDialog(activity, confirmListener::onConfirm, cancelListener::onCancel);
        }

        /** Text resource ids; -1 leaves a button out. */
        public static void showErrorDialog(Activity activity, int contentResId, int confirmTextResId, int cancelTextResId, DialogCallback listener) {
            // Forwards to showResupplyDialog with the ids unchanged.
            DialogManager.instance.showResupplyDialog(activity, contentResId, confirmTextResId, cancelTextResId, listener);
        }
    }
}
