/*
 * Rewrites a purchase callback's "msg" into user-facing text, shows an error dialog and then
 * passes the event to the next stage. process calls optimizeMessage. That method builds the dialog
 * settings, picks localized text from the two codes parsed out of "msg", and lets a
 * platform-specific PurchaseProcessor adjust the result. It then takes the dialog message from the
 * final "msg", shows the dialog and writes the status code and params back. The processor is
 * created on the first event and reused for every later event, so the platform of that first event
 * decides which handler is used.
 */
package com.valtelin.sdk.purchasestage;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog;
import com.valtelin.sdk.dialog.AgreementDialogHelper;
import com.valtelin.sdk.errorcode.ErrorCodeUtils;
import com.valtelin.sdk.message.MessageParser;
import com.valtelin.sdk.callback.CallbackData;
import com.valtelin.sdk.pipeline.Stage;
import com.valtelin.sdk.purchaseerror.AmazonErrorHandler;
import com.valtelin.sdk.purchaseerror.AptoideErrorHandler;
import com.valtelin.sdk.purchase.error.DmmErrorHandler;
import com.valtelin.sdk.purchase.error.GooglePlayErrorHandler;
import com.valtelin.sdk.purchaseerror.HuaweiErrorHandler;
import com.valtelin.sdk.purchaseerror.OneStoreErrorHandler;
import com.valtelin.sdk.purchase.error.PurchaseProcessor;
import com.valtelin.sdk.purchaseerror.SamsungErrorHandler;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.util.StringUtils;

import java.util.List;
import java.util.Map;

public class OptimizeMsgStage extends Stage {
    private static final String TAG = "OptimizeMsgStage";
    /**
     * Copied into the themeColor of every dialog built by optimizeMessage.
     */
    private int dialogThemeColor;
    /**
     * When true, showErrorDialog returns before showing anything, but the message rewriting in
     * optimizeMessage still runs.
     */
    private boolean hideErrorDialog;
    /**
     * Cached by getProcessor; null until the first event reaches this stage.
     */
    private PurchaseProcessor processor;

    public OptimizeMsgStage(Activity context, int dialogThemeColor, boolean hideErrorDialog, Stage next) {
        super(context, next);
        this.dialogThemeColor = dialogThemeColor;
        this.hideErrorDialog = hideErrorDialog;
    }

    /**
     * Parses "msg" into a list and reads element 0 as code_0 and element 1 as code_1. The first
     * matching branch picks the text. For example, code_1 10003 gives the cancel text, code_1
     * becomes 10000, "errorMsg" is "[10000]text" and "msg" becomes "[code_0][10000]text". If
     * either code fails to parse, the catch runs before any put, so params and the title stay
     * unchanged.
     */
    private void applyErrorText(PurchaseErrorTipDialog.DialogParams dialogParams, int code, Map<String, String> params) {
        List<String> errorInfo = MessageParser.parseCodes(params.get("msg"));
        if (null == errorInfo) {
            return;
        }
        String code_0_Str = errorInfo.get(0);
        String code_1_Str = errorInfo.get(1);
        try {
            int code_1 = Integer.parseInt(code_1_Str);
            int code_0 = Integer.parseInt(code_0_Str);
            String text = null;
            // Checked first, so network code 10001 wins even when code_0 would match a later
            // branch.
            if (code_1 == 10001) {//networ error
                text = ResourceUtils.getString(context, "r1_network_error");
            } else if (isDialogCode(code_1) && isOptimizableCode(code_0)) {
                text = ResourceUtils.getString(context, "r1_gp_purchase_error");
            } else if (code_1 == 10003) {
                //用户取消
                text = ResourceUtils.getString(context, "r1_gp_user_canceled");
                // The reassignment changes both the "errorMsg" written here and the "msg" rebuilt
                // below.
                code_1 = 10000;
                params.put("errorMsg", "[" + code_1 + "]" + text);
            }else if(20080 == code_0){
                // Uses the resupply text when code_0 is 20080, unless an earlier branch already
                // matched.
                text = ResourceUtils.getString(context, "r1_sdk_ingame_resupply_tips");
                code_1 = 10000;
                params.put("errorMsg", "[" + code_1 + "]" + text);
            }
            // If no branch produced text, "msg" keeps its original value.
            if (StringUtils.isNotEmpty(text)) {
                params.put("msg", "[" + code_0 + "]" + "[" + code_1 + "]" + text);
            }
            // Decided apart from the text branches: status -1 or code_0 20070 gets the
            // purchase-tips title. Otherwise the title is left for the processor or the dialog
            // default.
            if (code == -1 || code_0 == 20070) {
                dialogParams.title = ResourceUtils.getString(context,
                        "r1_purchase_tips");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters. applyErrorText must rewrite "msg" before handleErrorTip sees the params,
     * and dialogParams.message is read only after both have run.
     */
    private void optimizeMessage(CallbackData event) {
        PurchaseErrorTipDialog.DialogParams dialogParams = new PurchaseErrorTipDialog.DialogParams();
        dialogParams.themeColor = dialogThemeColor;
        dialogParams.type = PurchaseErrorTipDialog.Type.GENGERAL;

        CallbackData.CallbackParams callbackParams = event.getCallbackParams();
        int code = callbackParams.getStatusCode();
        Map<String, String> params = callbackParams.getParams();
        String originalMsg = params.get("msg");
        LogHelper.w(TAG, "onProcess originalCode:" + code + " originalMsg:" + originalMsg);

        applyErrorText(dialogParams, code, params);
        // The platform passed here counts only on the first call, because getProcessor caches its
        // result.
        PurchaseProcessor processor = getProcessor(context.getApplicationContext(), callbackParams.getPlatform());
        processor.handleErrorTip(dialogParams, code, params);
        dialogParams.message = params.get("msg");

        showErrorDialog(dialogParams);

        // The status code is written back as it arrived; the params map is the same one changed
        // above.
        applyCallbackResult(code, params, callbackParams);
    }

    @Override
    protected int process(CallbackData event) {
        optimizeMessage(event);
        return super.process(event);
    }

    /**
     * Excludes 20070, -1 and 20080, so those codes never get the generic purchase-error text.
     */
    private boolean isOptimizableCode(int code) {
        return 20070 != code
                && -1 != code//用户取消
                && 20080 != code;
    }

    private boolean isDialogCode(int code) {
        return ErrorCodeUtils.isGeneralError(code);
    }

    /**
     * Uses the stage's context when it is an Activity and otherwise the current activity. If the
     * chosen activity is not valid, it falls back to the current activity again before showing the
     * dialog.
     */
    private void showErrorDialog(PurchaseErrorTipDialog.DialogParams dialogParams) {
        if (hideErrorDialog) {
            return;
        }
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity =  LAASGlobalApplicationProxy.getCurrentActivity();
        }
        if (!ActivityUtils.isValid(activity)) {
            activity = LAASGlobalApplicationProxy.getCurrentActivity();
        }
        AgreementDialogHelper.ErrorDialogHelper.show(activity, dialogParams);
    }

    private void applyCallbackResult(int statusCode, Map<String, String> params, CallbackData.CallbackParams callbackParams) {
        callbackParams.setStatusCode(statusCode);
        callbackParams.setParams(params);
    }

    /**
     * Creates the processor on the first call and returns that same instance afterwards, ignoring
     * later publishPlatform values.
     */
    public PurchaseProcessor getProcessor(Context context, String publishPlatform) {
        if (null == processor) {
            ProcessorFactory factory = new ProcessorFactory();
            processor = factory.getProcesser(context, publishPlatform);
        }
        return processor;
    }

    private static class ProcessorFactory {

        /**
         * Maps the publish platform name to an error handler; any platform not listed falls to the
         * GooglePlayErrorHandler default.
         */
        public PurchaseProcessor getProcesser(Context context, String publishPlatform) {
            PlatformInfo.Platform platform = PlatformInfo.Platform.getPlatByPublishPlatName(publishPlatform);

            switch (platform) {
                case AMAZON:
                    return new AmazonErrorHandler(context);
                case ONESTORE:
                    return new OneStoreErrorHandler(context);
                case SAMSUNG:
                    return new SamsungErrorHandler(context);
                case HUAWEI:
                    return new HuaweiErrorHandler(context);
                case APTOIDE:
                    return new AptoideErrorHandler(context);
                case DMM:
                    return new DmmErrorHandler(context);
                default:
                    return new GooglePlayErrorHandler(context);
            }
        }

    }
}
