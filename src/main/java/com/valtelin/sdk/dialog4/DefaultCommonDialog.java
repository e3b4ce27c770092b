/*
 * Default dialog delegate, installed by DialogManager in its static initializer. Each method
 * builds the matching SDK dialog class, fills it from the arguments and shows it at once, and no
 * state is kept between calls. The builder-style dialogs (ConfirmDialogBuilder,
 * PurchaseErrorTipDialog, ResupplyDialog, GlobalCustomDialog) are chains of setter calls that end
 * in show, while the review dialogs take everything in their constructor.
 */
package com.valtelin.sdk.dialog4;

import android.app.Activity;
import android.content.Context;
import android.widget.RadioGroup;

import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.global.customdialog.GlobalCustomDialog;
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog;
import com.valtelin.sdk.core.resupply.view.ResupplyDialog;
import com.valtelin.sdk.core.review.view.DialogParams;
import com.valtelin.sdk.core.review.view.GameReviewDialog;
import com.valtelin.sdk.core.review.view.GameReviewEmptyDialog;
import com.valtelin.sdk.core.review.view.GameReviewResultDialog;
import com.valtelin.sdk.customdialog.DialogActionListener;
import com.valtelin.sdk.dialog.ConfirmDialogBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DefaultCommonDialog implements CommonDialog2 {
    @Override
    public void showWriteUserInfoDialog2(Activity context) {
        CommonDialog2.DefaultImpls.showWriteUserInfoDialog(this, context);
    }

    @Override
    public void showPermissionDialog2(Activity context) {
        CommonDialog2.DefaultImpls.showPermissionDialog(this, context);
    }

    @Override
    public void showConfirmTextDialog(Activity target, String title, String content, String confirmText, DialogManager.ConfirmListener confirmListener) {
        // Confirm is the only button set here. Its click handler ignores the clicked view and
        // checks confirmListener for null, so a null listener leaves the click with no callback.
        new ConfirmDialogBuilder(target).setTitle(title)
                .setMessage(content)
                .setConfirmButton(confirmText, (view) -> {
                    if (confirmListener != null) confirmListener.onConfirm();
                })
                .show();
    }

    @Override
    public void showReviewResultDialog(Activity activity, String msg) {
        new GameReviewResultDialog(activity, msg).show();
    }

    @Override
    public void showConfirmDialog(Activity context, DialogManager.ConfirmListener confirmListener) {

    }

    @Override
    public void showConfirmCancelDialog(Activity context, DialogManager.ConfirmListener confirmListener, DialogManager.CancelListener cancelListener) {

    }

    @Override
    public void showPurchaseErrorTip(Activity target, PurchaseErrorTipDialog.DialogParams2 dialogParams) {
        // Unlike showPurchaseTipDialog, this hands a ready-made DialogParams2 to the dialog's
        // static showDialog instead of building the dialog here.
        PurchaseErrorTipDialog.showDialog(target, dialogParams);
    }

    @Override
    public void showPurchaseTipDialog(Context context, int themeColor, PurchaseErrorTipDialog.Type type, String text, String buttonText) {
        new PurchaseErrorTipDialog(context, themeColor, type)
                .setText(text)
                .setButtonText(buttonText)
                .show();
    }

    @Override
    public void showReviewDialog(Activity target, DialogParams dialogParams) {
        new GameReviewDialog(target, dialogParams).show();
    }

    @Override
    public void showReviewEmptyDialog(Activity activity, String msg) {
        new GameReviewEmptyDialog(activity, msg).show();
    }

    @Override
    public void showResupplyDialog(Activity activity, int contentResId, int confirmTextResId, int cancelTextResId, DialogCallback listener) {
        // setCanceled(false) is applied before the content and buttons, and listener goes to
        // ResupplyDialog together with both button text ids.
        new ResupplyDialog(activity).setCanceled(false).setContent(contentResId)
                .setClickListener(confirmTextResId, cancelTextResId, listener)
                .show();
    }

    @Override
    public void showCustomDialog(Activity activity, com.valtelin.sdk.core.customdialog.model.DialogParams dialogParams, DialogActionListener actionListener, String callbackTag) {
        // The open-link action maps the dialog's openInBrowser flag to one of two listener calls:
        // true goes to openBrowser, false goes to openWebview with a null last argument, and both
        // pass true, true for the two boolean flags. A null actionListener makes link clicks do
        // nothing. Before it is shown, the dialog also gets callbackTag and the fixed tag
        // prompt_user_dialog.
        new GlobalCustomDialog(activity, dialogParams).setOpenLinkAction((
                (target, actionLink, openInBrowser) -> {
                    if (openInBrowser) {
                        if (actionListener != null)
                            actionListener.openBrowser(target,actionLink, true, true);
                    } else {
                        if (actionListener != null)
                            actionListener.openWebview(target,actionLink, true, true, null);
                    }
                }
        )).setCallbackTag(callbackTag).setTag("prompt_user_dialog").show();
    }


    @Override
    public void showContentDialog(Activity targetActivity, String content, DialogCallback listener) {

    }

    @Override
    public void showRadioDialog(Activity targetActivity, Function1<? super RadioGroup, Unit> confirmListener) {

    }
}
