/*
 * Queries the store purchases for the product in the chain's purchaseInfo through
 * purchaseClient.queryPurchases. On success the list first goes through the chain's
 * limitedStrategy, when one is set, and the status it computes decides whether this action
 * completes the step itself or hands the chain and purchases to that strategy. The listener, when
 * set, gets queryPurchaseStart and, on every path except the strategy hand-off, one
 * queryPurchaseEnd before the finish. Failures report 20009 to the listener, while the finish
 * carries the store's own code.
 */
package com.valtelin.sdk.action;

import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.callback2.PurchaseListener;

import java.util.List;
import java.util.Map;

public class QueryPurchasesAction2
    extends BaseAction<Object, PurchaseResult<List<StorePurchaseData>>>
{
    /**
     * The step name used in every finish here, and the key that maps to 20009 in
     * ACTION_ERROR_CODES.
     */
    public static final String ACTION_NAME = "QueryPurchasesAction";

    public QueryPurchasesAction2(String name)
    {
        super(name);
    }

    @Override
    public void run(BaseAction.Chain chain, final Object object)
    {
        final com.valtelin.sdk.chain.ActionChain realChain = (com.valtelin.sdk.chain.ActionChain)chain;
        com.valtelin.sdk.purchase.listener.PurchaseListener chainListener = realChain.listener;
        if (chainListener != null) {
            chainListener.queryPurchaseStart(realChain.purchaseInfo);
        }
        try
        {
            // purchaseInfo is dereferenced inside the try, so a missing purchaseInfo is reported
            // through exceptionCallback with 20009.
            realChain.purchaseClient.queryPurchases(realChain.getContext(), realChain.purchaseInfo.getProductId(), new PurchaseListener<List<StorePurchaseData>>()
            {
                @Override
                public void onCancel()
                {
                    com.valtelin.sdk.purchase.listener.PurchaseListener eventAdapter = realChain.listener;
                    if (eventAdapter != null) {
                        eventAdapter.queryPurchaseEnd(20009, "CANCEL", null);
                    }
                    // Cancel finishes with status -1 and code -1.
                    realChain.finished("QueryPurchasesAction", -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> map)
                {
                    LogHelper.e("QueryPurchasesAction", "queryPurchase error = " + errorMsg);
                    com.valtelin.sdk.purchase.listener.PurchaseListener eventAdapter = realChain.listener;
                    if (eventAdapter != null) {
                        eventAdapter.queryPurchaseEnd(20009, errorMsg, null);
                    }
                    // Finishes with status 2 directly instead of through netErrorCallback, so the
                    // message has no "[10001]" prefix and the store's code and map are passed
                    // through.
                    realChain.finished("QueryPurchasesAction", 2, errorCode, errorMsg, map);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg)
                {
                    LogHelper.e("QueryPurchasesAction", "queryPurchase error = " + errorMsg);
                    com.valtelin.sdk.purchase.listener.PurchaseListener eventAdapter = realChain.listener;
                    if (eventAdapter != null) {
                        eventAdapter.queryPurchaseEnd(20009, errorMsg, null);
                    }
                    // Failure finishes with status 0 and the store's status code.
                    realChain.finished("QueryPurchasesAction", 0, statusCode, errorMsg, null);
                }

                @Override
                public void onSuccess(List<StorePurchaseData> storePurchaseDatas)
                {
                    QueryPurchasesAction2.this.handleQueryResult(realChain, storePurchaseDatas, object);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            com.valtelin.sdk.purchase.listener.PurchaseListener eventAdapter = realChain.listener;
            if (eventAdapter != null) {
                eventAdapter.queryPurchaseEnd(20009, e.toString(), null);
            }
            exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, 20009, e);
        }
    }

    private void handleQueryResult(com.valtelin.sdk.chain.ActionChain realChain, List<StorePurchaseData> storePurchaseDatas, Object object)
    {
        // With no strategy the status stays 0, so the purchases are returned as a plain success.
        int status = 0;
        if (realChain.limitedStrategy == null)
        {
            status = 0;
        }
        else
        {
            status = realChain.limitedStrategy.getPurchaseStatus(realChain.purchaseInfo, storePurchaseDatas);
        }
        // A non-zero status hands the purchases over to the order cache
        if (status != 0)
        {
            // In this branch this method neither informs the listener nor stores a result nor
            // finishes the step; all of that is left to notifyStatus, which receives the chain.
            realChain.limitedStrategy.notifyStatus(status, realChain, storePurchaseDatas);
        }
        else
        {
            com.valtelin.sdk.purchase.listener.PurchaseListener chainListener = realChain.listener;
            if (chainListener != null) {
                chainListener.queryPurchaseEnd(1, "SUCCESS", storePurchaseDatas);
            }
            // The result is set before finished so the chain can read it when the step ends.
            setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, storePurchaseDatas));
            realChain.finished("QueryPurchasesAction", 1, 1, "SUCCESS", null);
        }
    }
}
