/*
 * Rewrites a failed purchase's message into user-facing text, shows it in an error dialog and
 * writes the result back to the callback before the event moves along the handler chain.
 * resolveResult calls optimizeErrorMessage for every event that reaches this stage. That method
 * first maps known code pairs to localized strings, then lets a platform-specific ErrorTipHandler
 * adjust the dialog and params, and only then reads "msg" as the dialog text. The callback's
 * params map is edited in place, so later stages see the rewritten "msg" and any added "errorMsg".
 * The error tip handler is created once per stage instance and reused.
 */
package com.valtelin.sdk.purchase.stage;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog;
import com.valtelin.sdk.helper.PurchaseResultHelper;
import com.valtelin.sdk.dialog4.DialogManager;
import com.valtelin.sdk.purchase.chain.EventHandler;
import com.valtelin.sdk.purchase.chain.PurchaseEvent;
import com.valtelin.sdk.purchase.errortip.DefaultPurchaseErrorHandler;
import com.valtelin.sdk.purchase.errortip.DmmErrorTipHandler;
import com.valtelin.sdk.purchase.errortip.DmmMessageHandler;
import com.valtelin.sdk.purchase.errortip.ErrorTipHandler;
import com.valtelin.sdk.purchase.errortip.GoogleErrorTipHandler;
import com.valtelin.sdk.purchase.errortip.GpBillingErrorHandler;
import com.valtelin.sdk.purchase.errortip.GpItemErrorHandler;
import com.valtelin.sdk.purchase.errortip.NoOpErrorTipHandler;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.StringUtils;

import java.util.List;
import java.util.Map;

public class OptimizeMsgStage extends EventHandler {

    private static final String TAG = "OptimizeMsgStage";

    /**
     * When true, messages are still rewritten and written back, but no dialog is shown.
     */
    private boolean hideErrorDialog;

    private int dialogThemeColor;

    private ErrorTipHandler processer;


    public OptimizeMsgStage(Activity activity, int dialogThemeColor, boolean hideErrorDialog, EventHandler next) {
        super(activity, next);
        this.dialogThemeColor = dialogThemeColor;
        this.hideErrorDialog = hideErrorDialog;

    }

    /**
     * Expects "msg" to parse into an error code followed by an other code. The checks run in
     * order, so other code 10001 wins over error code 20080. Codes 20001 and 10000 give
     * "[20001][10000]" plus the generic purchase error text. Codes 20001 and 10003 give
     * "[20001][10000]" plus the cancel text, with an "errorMsg" of "[10000]" plus that text. A
     * null list leaves everything unchanged.
     */
    private void translateErrorMessage(PurchaseErrorTipDialog.DialogParams2 dialogParams, Map<String, String> params) {
        String msg = params.get("msg");
        String msg2 = null;
        List<String> errors = PurchaseResultHelper.parseErrorList(msg);
        if (errors == null) {
            return;
        }
        String errorCode = errors.get(0);
        String otherCode = errors.get(1);
        try {
            // Both codes are parsed before any param is touched, so a non-numeric code reaches the
            // catch with the map still as it was.
            int otherCode2 = Integer.parseInt(otherCode);
            int errorCode2 = Integer.parseInt(errorCode);
            if (otherCode2 == 10001) {
                msg2 = ResourceUtils.getString(this.context, "r1_network_error");
            } else if (otherCode2 == 10000 && shouldOptimize(errorCode2)) {
                msg2 = ResourceUtils.getString(this.context, "r1_gp_purchase_error");
            } else if (10003 == otherCode2) {
                msg2 = ResourceUtils.getString(this.context, "r1_gp_user_canceled");
                String errorMsg = "[" + 10000 + "]" + msg2;
                params.put("errorMsg", errorMsg);
                // Cancellation is reported under other code 10000, so the rebuilt message carries
                // 10000 rather than 10003.
                otherCode2 = 10000;
            } else if (20080 == errorCode2) {
                msg2 = ResourceUtils.getString(this.context, "r1_sdk_ingame_resupply_tips");
                String errorMsg = "[" + 10000 + "]" + msg2;
                params.put("errorMsg", errorMsg);
                otherCode2 = 10000;
            }
            if (StringUtils.isNotEmpty(msg2)) {
                msg = "[" + errorCode2 + "][" + otherCode2 + "]" + msg2;
                params.put("msg", msg);
            }
            // For 20070 only the title changes; shouldOptimize keeps that code from also getting
            // the generic message.
            if (errorCode2 == 20070) {
                dialogParams.title = ResourceUtils.getString(this.context, "r1_purchase_tips");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void optimizeErrorMessage(PurchaseEvent event) {
        PurchaseErrorTipDialog.DialogParams2 dialogParams = new PurchaseErrorTipDialog.DialogParams2();
        dialogParams.themeColor = dialogThemeColor;
        dialogParams.type = PurchaseErrorTipDialog.Type.GENGERAL;

        PurchaseEvent.CallbackParams callbackParams = event.getCallbackParams();
        int originalCode = callbackParams.getStatusCode();
        Map<String, String> originalParams = callbackParams.getParams();
        LogHelper.w(TAG, "onProcess originalCode:" + originalCode + " originalMsg:" + originalParams.get("msg"));
        // The platform handler sees the already translated params, and the dialog text is read
        // only after both steps have run.
        translateErrorMessage(dialogParams, originalParams);
        this.getProcesser(context.getApplicationContext(), callbackParams.getPlatform()).applyErrorTip(dialogParams, originalCode, originalParams);
        dialogParams.text = originalParams.get("msg");
        this.showErrorDialog(dialogParams);
        // The status code is written back unchanged; only the content of the params differs.
        this.restoreCallback(originalCode, originalParams, callbackParams);
    }

    @Override
    protected int resolveResult(PurchaseEvent event) {
        optimizeErrorMessage(event);
        return super.resolveResult(event);
    }

    private void showErrorDialog(PurchaseErrorTipDialog.DialogParams2 dialogParams) {
        if (this.hideErrorDialog) {
            return;
        }
        // Prefers the stage's own context if it is an Activity, otherwise the current activity. A
        // context activity that fails the validity check is also replaced by the current one.
        Context context2 = this.context;
        Activity activity = null;
        if (context2 instanceof Activity) {
            activity = (Activity) context2;
        } else {
            activity = LAASGlobalApplicationProxy.getCurrentActivity();
        }
        if (!CommonUtils.isValidActivity(activity)) {
            activity = LAASGlobalApplicationProxy.getCurrentActivity();
        }
        DialogManager.INSTANCE.showPurchaseErrorTip(activity, dialogParams);
    }

    private void restoreCallback(int statusCode, Map<String, String> params, PurchaseEvent.CallbackParams callback) {
        callback.setStatusCode(statusCode);
        callback.setParams(params);
    }

    /**
     * The handler is built from the platform of the first event seen; later events reuse it even
     * if their platform differs.
     */
    public ErrorTipHandler getProcesser(Context context, String platform) {
        if (this.processer == null) {
            this.processer = new ProcesserFactory().getProcesser(context, platform);
        }
        return this.processer;
    }


    private static class ProcesserFactory {
        private ProcesserFactory() {
        }

        /**
         * Platforms without a case of their own fall back to GoogleErrorTipHandler.
         */
        public ErrorTipHandler getProcesser(Context context, String publishPlatform) {
            PlatformInfo.Platform platform = PlatformInfo.Platform.getPlatByPublishPlatName(publishPlatform);
            switch (platform) {
                case ONESTORE:
                    return new NoOpErrorTipHandler(context);
                case AMAZON:
                    return new GpItemErrorHandler(context);
                case SAMSUNG:
                    return new DefaultPurchaseErrorHandler(context);
                case DMM:
                    return new DmmMessageHandler(context);
                case HUAWEI:
                    return new GpBillingErrorHandler(context);
                case APTOIDE:
                    return new DmmErrorTipHandler(context);
                default:
                    return new GoogleErrorTipHandler(context);
            }
        }
    }

    /**
     * Excluded codes never get the generic purchase error text under other code 10000. 20070 only
     * gets a title, 20080 gets its own resupply text, and -1 is left as is by that branch.
     */
    private boolean shouldOptimize(int errorCode){
        return errorCode != 20070
                && errorCode != -1
                && errorCode != 20080;
    }
}
