/*
 * Initializes the purchase client with a platform configuration and, on success, hands control on
 * through chain.proceed instead of ending the chain. The listener gets initStart and then exactly
 * one initEnd, each carrying chain.purchaseInfo. A null config ends the chain with status 0 and
 * code 20000 before the client is called. On cancel, error and failure the listener receives 20000
 * while the chain is finished with status -1, 2 (with the response map) or 0, and the store's
 * code.
 */
package com.valtelin.sdk.action;

import com.valtelin.sdk.chain.Chain;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;

public class InitAction extends BaseAction<PlatformInfo.PlatformConfig, ActionResult<Integer>> {
    public static final String INIT_ACTION = "InitAction";

    public InitAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(final BaseAction.Chain actionChain, PlatformInfo.PlatformConfig config) {
        LogHelper.i(INIT_ACTION, "init config:" + StringUtils.toJson(config));

        final com.valtelin.sdk.chain.Chain chain = (com.valtelin.sdk.chain.Chain) actionChain;

        // initStart is sent before the config is checked, so a null config still yields a matching
        // initEnd.
        if (chain.listener != null) {
            chain.listener.initStart(chain.purchaseInfo);
        }

        if (config == null) {
            LogHelper.w(INIT_ACTION, "can't not start purchase! the params is null!");
            if (chain.listener != null) {
                chain.listener.initEnd(20000, "can't not start purchase! the params is null!", chain.purchaseInfo);
            }
            chain.finished(INIT_ACTION, 0, 20000, "can't not start purchase! the params is null!", null);
            return;
        }

        try {
            // The client gets chain.getContext() rather than the activity; the Integer it returns
            // on success is what the next action receives.
            chain.purchaseClient.consume(chain.getContext(), config, new com.valtelin.sdk.callback2.PurchaseListener<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    LogHelper.i(INIT_ACTION, "init onSuccess!!");
                    if (chain.listener != null) {
                        chain.listener.initEnd(1, "SUCCESS", chain.purchaseInfo);
                    }
                    // No action result is set on this path; the Integer is passed on to the next
                    // step of the chain instead of finishing it.
                    chain.proceed(integer);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(INIT_ACTION, "init onCancel");
                    if (chain.listener != null) {
                        chain.listener.initEnd(20000, "CANCEL", chain.purchaseInfo);
                    }
                    chain.finished(INIT_ACTION, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> respone) {
                    LogHelper.w(INIT_ACTION, "init onError statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (chain.listener != null) {
                        chain.listener.initEnd(20000, errorMsg, chain.purchaseInfo);
                    }
                    // Only the error path forwards the response map to the chain; failure below
                    // passes null.
                    chain.finished(INIT_ACTION, 2, statusCode, errorMsg, respone);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.w(INIT_ACTION, "init onFailure statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (chain.listener != null) {
                        chain.listener.initEnd(20000, errorMsg, chain.purchaseInfo);
                    }
                    chain.finished(INIT_ACTION, 0, statusCode, errorMsg, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (chain.listener != null) {
                chain.listener.initEnd(20000, e.toString(), chain.purchaseInfo);
            }
            // An exception thrown while starting initialization is reported to both the listener
            // and exceptionCallback with code 20000.
            exceptionCallback(chain.getActivity(), chain, INIT_ACTION, 20000, e);
        }
    }
}
