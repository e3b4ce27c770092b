/*
 * Picks purchases out of a list through two type-and-mode filter passes and sends them to the
 * purchase client to be verified, reusing the action name and result handlers inherited from
 * ConsumeListAction. An empty selection ends the chain with status 0 and code 20046 without
 * calling the client. On success the result map's success list and failure map go to the inherited
 * handlers and the listener, and the whole selection becomes this action's result. Cancel, error,
 * failure and exceptions report 20046 to the listener and end the chain with status -1, 2, 0 or
 * through exceptionCallback.
 */
package com.valtelin.sdk.action;

import com.valtelin.sdk.chain.Chain;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acknowledges the purchases of the given list that pass the type filters.
 */
public class SubsAckListAction extends ConsumeListAction {
    public static final String SUBS_ACK_LIST_ACTION = "SubsAckListAction";

    public SubsAckListAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(final BaseAction.Chain actionChain, final List<StorePurchaseData> purchaseList) {
        // ACTION_NAME is inherited; every path here logs and finishes under it except the success
        // path, which finishes under SUBS_ACK_LIST_ACTION.
        LogHelper.i(ACTION_NAME, "acknowledgeListAsync purchaseList=" + StringUtils.toJson((Object) purchaseList));

        final com.valtelin.sdk.chain.Chain chain = (com.valtelin.sdk.chain.Chain) actionChain;

        final List<StorePurchaseData> ackList = new ArrayList<>();

        // A null result from a filter pass is skipped, so ackList is never null and the emptiness
        // check below only sees purchases that passed.
        List<StorePurchaseData> finalCurrencyList = filterByTypeAndMode(purchaseList, 2, 1);
        if (finalCurrencyList != null) {
            ackList.addAll(finalCurrencyList);
        }

        List<StorePurchaseData> subList = filterByTypeAndMode(purchaseList, 1, 2);

        if (subList != null && !subList.isEmpty()) {
            ackList.addAll(subList);
        }

        if (chain.listener != null) {
            // acknowledgeStart is called before the emptiness check, so the listener sees the
            // empty list as well.
            chain.listener.acknowledgeStart(ackList);
        }

        if (ackList.isEmpty()) {
            LogHelper.w(ACTION_NAME, "acknowledgeListAsync error! the purchases is empty!");
            if (chain.listener != null) {
                // On this path the listener gets code 1 while the chain is finished with status 0
                // and code 20046.
                chain.listener.acknowledgeEnd(1, "acknowledgeListAsync error! the purchases is empty!", null, null);
            }
            chain.finished(ACTION_NAME, 0, 20046, "acknowledgeListAsync error! the purchases is empty!", null);
            return;
        }

        try {
            chain.purchaseClient.verifyPurchases(chain.getActivity(), ackList, new com.valtelin.sdk.callback2.PurchaseListener<Map<String, Object>>() {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public void onSuccess(Map<String, Object> storeProductsResult) {
                    LogHelper.i(ACTION_NAME, "acknowledgeListAsync success!!");
                    LogHelper.i(ACTION_NAME, storeProductsResult);

                    // A null result map skips the handlers and acknowledgeEnd, but the result is
                    // still set and the chain still finishes as a success.
                    if (storeProductsResult != null) {
                        // Both values are read by key with unchecked casts; the map must hold a
                        // List of StorePurchaseData and a Map under these keys or a
                        // ClassCastException is thrown inside the callback.
                        List<StorePurchaseData> consumeSucceedList = (List<StorePurchaseData>) storeProductsResult.get("CONSUME_SUCCESS_LIST");
                        handleConsumeSuccess(ackList, consumeSucceedList);

                        Map consumeFailedMap = (Map) storeProductsResult.get("CONSUME_FAIL_MAP");
                        handleConsumeFailed(consumeFailedMap);

                        if (chain.listener != null) {
                            chain.listener.acknowledgeEnd(1
                                    , "SUCCESS", consumeSucceedList, consumeFailedMap);
                        }
                    }

                    // The result holds the whole ackList that was sent, not just the purchases
                    // reported as succeeded.
                    setPurchaseResult(new ActionResult<>(
                            1,
                            1,
                            "SUCCESS",
                            true,
                            ackList));

                    chain.finished(SUBS_ACK_LIST_ACTION, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "acknowledgeListAsync cancel!");
                    if (chain.listener != null) {
                        chain.listener.acknowledgeEnd(20046, "CANCEL", null, null);
                    }
                    chain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int statusCode, String message, Map<String, Object> respone) {
                    LogHelper.w(ACTION_NAME, "acknowledgeListAsync error! code=" + statusCode + " errorMsg=" + message);
                    if (chain.listener != null) {
                        chain.listener.acknowledgeEnd(20046, message, null, null);
                    }
                    chain.finished(ACTION_NAME, 2, statusCode, message, respone);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.w(ACTION_NAME, "acknowledgeListAsync error! code=" + statusCode + " errorMsg=" + errorMsg);
                    if (chain.listener != null) {
                        chain.listener.acknowledgeEnd(20046, errorMsg, null, null);
                    }
                    chain.finished(ACTION_NAME, 0, statusCode, errorMsg, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (chain.listener != null) {
                chain.listener.acknowledgeEnd(20046, e.toString(), null, null);
            }
            // Exceptions thrown while starting verification report 20046 to the listener first and
            // then go to exceptionCallback.
            exceptionCallback(chain.getActivity(), chain, ACTION_NAME, 20046, e);
        }
    }
}
