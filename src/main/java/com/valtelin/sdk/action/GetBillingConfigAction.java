/*
 * Fetches the billing configuration from the chain's purchase client and reports the outcome to
 * the chain. run casts the generic chain to the concrete Chain and starts an asynchronous request
 * whose callbacks each end the chain with chain.finished: status 1 after storing the config as
 * this action's result, 0 with the store's code and response map on error or failure, and -1 on
 * cancel. An exception thrown while starting the request is passed to exceptionCallback with code
 * 20095.
 */
package com.valtelin.sdk.action;

import com.valtelin.sdk.chain.Chain;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.billing.BillingConfig2;

import java.util.Map;

public class GetBillingConfigAction extends BaseAction<Object, ActionResult<BillingConfig2>> {
    public static final String GET_BILLING_CONFIG_ACTION = "GetBillingConfigAction";

    public GetBillingConfigAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(final BaseAction.Chain actionChain, Object payload) {

        // The cast sits outside the try, so a chain of another type throws ClassCastException to
        // the caller instead of reaching exceptionCallback.
        final com.valtelin.sdk.chain.Chain chain = (com.valtelin.sdk.chain.Chain) actionChain;

        try {
            chain.purchaseClient.getBillingConfig(new com.valtelin.sdk.callback2.PurchaseListener<BillingConfig2>() {
                @Override
                public void onSuccess(BillingConfig2 config) {
                    LogHelper.i(GET_BILLING_CONFIG_ACTION, "getBillingConfig onSuccess config:" + StringUtils.toJson(config));
                    // The result is set before chain.finished, so it is already in place when the
                    // chain is told this action ended.
                    setPurchaseResult(new ActionResult<>(1, 1, "SUCCESS", true, config));
                    chain.finished(GET_BILLING_CONFIG_ACTION, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onError(int statusCode, String message, Map<String, Object> respone) {
                    LogHelper.w(GET_BILLING_CONFIG_ACTION, "getBillingConfig onError statusCode = " + statusCode + " errorMsg = " + message);
                    chain.finished(GET_BILLING_CONFIG_ACTION, 0, statusCode, message, respone);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(GET_BILLING_CONFIG_ACTION, "getBillingConfig onCancel.");
                    chain.finished(GET_BILLING_CONFIG_ACTION, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    // Failure is routed through onError with a null response map, so it ends the
                    // chain exactly like an error: status 0 with the store's code.
                    onError(statusCode, errorMsg, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            exceptionCallback(chain.getActivity(), chain, GET_BILLING_CONFIG_ACTION, 20095, e);
        }
    }
}
