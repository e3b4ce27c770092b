/*
 * Process-wide entry point for SDK dialogs: a singleton, created in the static initializer, that
 * implements CommonDialog2 and forwards every call unchanged to a static delegate. The delegate
 * starts as a DefaultCommonDialog and can be replaced through setDelegate. Because the field is
 * static, a replacement changes the dialogs for all callers. Each forwarding method checks the
 * delegate for null first, so after setDelegate(null) every call returns without showing anything.
 */
package com.valtelin.sdk.dialog4;

import android.app.Activity;
import android.content.Context;
import android.widget.RadioGroup;

import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog;
import com.valtelin.sdk.core.review.view.DialogParams;
import com.valtelin.sdk.customdialog.DialogActionListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 通用对话框，有展示型对话框，有交互型对话的
 */
final public class DialogManager implements CommonDialog2 {
    /**
     * Created once in the static initializer; the private constructor keeps it the only instance.
     */
    public static final DialogManager instance;
    /** Same singleton, under the name Kotlin-style callers use. */
    public static final DialogManager INSTANCE;
    /**
     * Static, so one delegate serves the whole process; it is read on every forwarded call, so a
     * replacement takes effect on the next call.
     */
    private static CommonDialog2 delegate;

    private DialogManager(){
    }

    static {
        // instance is assigned before INSTANCE so that both name the same object. The delegate is
        // set here so that dialogs work without any setDelegate call.
        instance = new DialogManager();
        INSTANCE = instance;
        delegate = new DefaultCommonDialog();
    }

    /**
     * Replaces the delegate for every caller, not only for this instance; passing null turns every
     * dialog method into a no-op.
     */
    public final void setDelegate(CommonDialog2 commonDialog) {
        delegate = commonDialog;
    }

    @Override
    public void showWriteUserInfoDialog2(Activity context) {
        if (delegate != null) {
            delegate.showWriteUserInfoDialog2(context);
        }
    }

    @Override
    public void showPermissionDialog2(Activity context) {
        if (delegate != null) { delegate.showPermissionDialog2(context); }
    }


    /**
     * Callback a delegate may run on confirm; DefaultCommonDialog calls it from the confirm button
     * of showConfirmTextDialog.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Cancel counterpart, taken only by showConfirmCancelDialog.
     */
    public interface CancelListener {
        void onCancel();
    }

    @Override
    public void showReviewResultDialog(Activity activity, String msg) {
        if (delegate != null) { delegate.showReviewResultDialog(activity, msg); }
    }


    @Override
    public void showConfirmTextDialog(final Activity target,
                                      String title,
                                      String content,
                                      String confirmText,
                                      ConfirmListener confirmListener) {
        if (delegate != null) { delegate.showConfirmTextDialog(target, title, content, confirmText, confirmListener); }
    }


    @Override
    public void showPurchaseErrorTip(final Activity target, PurchaseErrorTipDialog.DialogParams2 dialogParams) {
        if (delegate != null) { delegate.showPurchaseErrorTip(target, dialogParams); }
    }

    @Override
    public void showPurchaseTipDialog(Context context, int themeColor, PurchaseErrorTipDialog.Type type, String text, String buttonText) {
        // Takes a Context rather than an Activity, unlike the other methods, and forwards it as
        // is.
        if (delegate != null) {delegate.showPurchaseTipDialog(context, themeColor, type, text, buttonText);}
    }

    @Override
    public void showReviewDialog(final Activity target, DialogParams dialogParams) {
        if (delegate != null) { delegate.showReviewDialog(target, dialogParams); }
    }

    @Override
    public void showReviewEmptyDialog(Activity activity, String msg) {
        if (delegate != null) { delegate.showReviewEmptyDialog(activity, msg); }
    }

    @Override
    public void showResupplyDialog(Activity activity,
                                   int contentResId,
                                   int confirmTextResId,
                                   int cancelTextResId,
                                   DialogCallback listener) {
        if (delegate != null) { delegate.showResupplyDialog(activity, contentResId, confirmTextResId, cancelTextResId, listener); }
    }

    @Override
    public void showCustomDialog(Activity activity, com.valtelin.sdk.core.customdialog.model.DialogParams dialogParams, DialogActionListener actionListener, String callbackTag) {
        // callbackTag is passed through untouched; DefaultCommonDialog attaches it to the
        // GlobalCustomDialog.
        if (delegate != null) { delegate.showCustomDialog(activity, dialogParams, actionListener, callbackTag); }
    }

    @Override
    public void showContentDialog(Activity targetActivity, String content, DialogCallback listener) {
        if (delegate != null) { delegate.showContentDialog(targetActivity, content, listener); }
    }

    @Override
    public void showRadioDialog(Activity targetActivity, Function1<? super RadioGroup, Unit> confirmListener) {
        if (delegate != null) { delegate.showRadioDialog(targetActivity, confirmListener); }
    }

    @Override
    public void showConfirmDialog(Activity context, ConfirmListener confirmListener) {
        if (delegate != null) { delegate.showConfirmDialog(context, confirmListener); }
    }

    @Override
    public void showConfirmCancelDialog(Activity context, ConfirmListener confirmListener, CancelListener cancelListener) {
        if (delegate != null) { delegate.showConfirmCancelDialog(context, confirmListener, cancelListener); }
    }


}
