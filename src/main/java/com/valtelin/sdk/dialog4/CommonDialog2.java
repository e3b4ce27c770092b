/*
 * Declares every SDK dialog operation, each taking the host Activity or Context plus the dialog's
 * text, params and listeners. DialogManager implements it by forwarding each call to a replaceable
 * delegate, and DefaultCommonDialog is the delegate installed at start. Callers go through the
 * manager, while a host can swap the implementation with setDelegate.
 */
package com.valtelin.sdk.dialog4;

import android.app.Activity;
import android.content.Context;
import android.widget.RadioGroup;

import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.core.customdialog.model.DialogParams;
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog;
import com.valtelin.sdk.customdialog.DialogActionListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface CommonDialog2 {

    void showWriteUserInfoDialog2(final Activity context);

    void showPermissionDialog2(final Activity context);

    /**
     * confirmListener may be null; DefaultCommonDialog checks it before calling onConfirm.
     */
    void showConfirmTextDialog(final Activity targetActivity, String title, String content, String confirmText, final DialogManager.ConfirmListener confirmListener);

    void showReviewResultDialog(final Activity activity, final String msg);

    void showPurchaseErrorTip(final Activity targetActivity, PurchaseErrorTipDialog.DialogParams2 dialogParams);

    void showPurchaseTipDialog(Context context, int themeColor, PurchaseErrorTipDialog.Type type, String text, String buttonText);

    void showReviewDialog(final Activity activity, com.valtelin.sdk.core.review.view.DialogParams options);

    void showReviewEmptyDialog(final Activity activity, final String msg);

    /**
     * The three int arguments are resource ids, which ResupplyDialog uses for its content and for
     * its confirm and cancel button texts.
     */
    void showResupplyDialog(final Activity activity,
                            final int contentResId,
                            final int confirmTextResId,
                            final int cancelTextResId,
                            DialogCallback listener);

    /** callbackTag: the tag of the game's ShowViewCallback (SDKCallbackInstance) the dialog tells of its show and dismiss, or null. */
    void showCustomDialog(Activity activity, DialogParams dialogParams, DialogActionListener actionListener, String callbackTag);

    void showContentDialog(Activity targetActivity, String content, DialogCallback listener);

    /**
     * confirmListener is a Kotlin function type that takes a RadioGroup, so Kotlin callers can
     * pass a lambda directly.
     */
    void showRadioDialog(final Activity targetActivity, Function1<? super RadioGroup, Unit> confirmListener);

    void showConfirmDialog(final Activity context, final DialogManager.ConfirmListener confirmListener);
    void showConfirmCancelDialog(final Activity context,
                                 final DialogManager.ConfirmListener confirmListener,
                                 final DialogManager.CancelListener cancelListener);



    /**
     * Static bodies shaped like Kotlin interface default methods: each takes the implementing
     * instance as $this, and DefaultCommonDialog forwards showWriteUserInfoDialog2 and
     * showPermissionDialog2 here.
     */
    final class DefaultImpls {
        public static void showWriteUserInfoDialog(final CommonDialog2 $this, final Activity context) {
        }

        public static void showPermissionDialog(final CommonDialog2 $this, final Activity context) {
        }
    }
}
