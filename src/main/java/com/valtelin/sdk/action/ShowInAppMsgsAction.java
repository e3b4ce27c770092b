/*
 * Asks the chain's purchase client to show in-app messages for the chain's Activity, and turns the
 * client's callbacks into a chain outcome. run registers one PurchaseListener with the
 * ActionChain's purchaseClient. Each callback ends in actionChain.finished with a status the chain
 * dispatches on: -1 for cancel, 0 for error or failure, and 1 for success. An exception raised
 * while setting this up is reported through exceptionCallback with code 20090.
 */
package com.valtelin.sdk.action;

import android.app.Activity;

import com.valtelin.sdk.billing.InAppMessageData;
import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.chain.ActionChain;

import java.util.Map;

public class ShowInAppMsgsAction extends BaseAction<Object, PurchaseResult<InAppMessageData>> {
    public static final String SHOW_IN_APP_MSGS_TAG = "ShowInAppMsgsAction";


    public ShowInAppMsgsAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(BaseAction.Chain chain, Object params) {
        LogHelper.i(SHOW_IN_APP_MSGS_TAG, "showInAppMsgs run.");
        final ActionChain actionChain = (ActionChain) chain;

        try {
            // The context must be an Activity; a ClassCastException here lands in the catch below.
            final Activity activity = (Activity) actionChain.getContext();
            actionChain.purchaseClient.registerListener(activity, new PurchaseListener<InAppMessageData>() {

                @Override
                public void onCancel() {
                    LogHelper.w(SHOW_IN_APP_MSGS_TAG, "showInAppMessages onCancel.");
                    // With null extras, the chain's handleCancel turns status -1 into
                    // notifyCancel.
                    actionChain.finished(SHOW_IN_APP_MSGS_TAG, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int errorCode, String msg, Map<String, Object> extParams) {
                    LogHelper.w(SHOW_IN_APP_MSGS_TAG, "showInAppMessages onError statusCode = " + errorCode + " errorMsg = " + msg);
                    actionChain.finished(SHOW_IN_APP_MSGS_TAG, 0, errorCode, msg, extParams);
                }

                @Override
                public void onFailure(int resultCode, String debugMsg) {
                    // Passing null extras makes the chain's handleFailed call
                    // notifyFailure(resultCode, debugMsg) instead of notifyError.
                    onError(resultCode, debugMsg, null);
                }

                @Override
                public void onSuccess(InAppMessageData data) {
                    LogHelper.i(SHOW_IN_APP_MSGS_TAG, "showInAppMessages onSuccess status:" + data.getResponseCode());
                    // The result must be stored before finished, because the chain's handleSuccess
                    // reads getPurchaseResult() from the action just before its step and reports a
                    // failure when that is null; the code and message passed alongside are only
                    // logged.
                    setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, data));
                    actionChain.finished(SHOW_IN_APP_MSGS_TAG, 1, 1, "SUCCESS", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            exceptionCallback(actionChain.getContext(), actionChain, SHOW_IN_APP_MSGS_TAG, 20090, e);
        }
    }
}
