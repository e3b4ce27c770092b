/*
 * Changes how step outcomes are routed. A DeliverAction error resumes with the previous step's
 * params instead of failing. The QueryPurchases2Action result is searched for the purchase of
 * purchaseInfo's product, and that purchase drives the next step. A ConsumeAction result goes to
 * the parent, and any other step's result ends the chain as a success. Query failures go through
 * the parent's handleFailed with code 0.
 */
package com.valtelin.sdk.chain;

import android.content.Context;

import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.PurchaseHandler;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.purchase.PurchaseRequest;
import com.valtelin.sdk.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Chain that consumes an already owned product. It queries unconsumed purchases, picks the one
 * matching purchaseInfo's product id, and passes it on.
 */
public class ConsumeActionChain extends ActionChain {
    private static final String LOG_TAG = "ConsumeActionChain";

    public ConsumeActionChain(Context context, List<BaseAction> actionList, int index, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction) {
        super(context, actionList, index, purchaseHandler, purchaseAction);
    }

    public ConsumeActionChain(Context context, List<BaseAction> actionList, int index, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction, String indexFlow) {
        super(context, actionList, index, purchaseHandler, purchaseAction, indexFlow);
    }

    @Override
    protected ActionChain createChain(Context context, List<BaseAction> actionList, int index, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction, String indexFlow) {
        // The context argument is ignored; each new step gets this chain's getContext().
        return new ConsumeActionChain(getContext(), actionList, index, purchaseHandler, purchaseAction, indexFlow);
    }


    @Override
    protected void handleError(String step, int code, String msg, Map<String, Object> ext) {
        LogHelper.d(LOG_TAG, "handleCallbackError step=" + step
                + " errorCode=" + code
                + " errorMsg=" + msg
                + " ext=" + ext);
        switch (step) {
            // A delivery error does not stop consumption; the chain continues with the previous
            // action's params.
            case "DeliverAction":
                try {
                    // Only the previous step's params are reused; the code, message and ext are
                    // logged and dropped.
                    BaseAction action = getPreviousAction();
                    Object params = action.getParams();
                    LogHelper.d(LOG_TAG, "handleCallbackError continue next step:" + step
                            + " params:" + StringUtils.toLogString(params));
                    proceed(params);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    // On a ClassCastException the error is handled by the parent, as any other
                    // step's error would be.
                    super.handleError(step, code, msg, ext);
                }
                break;
            default:
                super.handleError(step, code, msg, ext);
                break;
        }
    }

    @Override
    protected void handleResult(String step, PurchaseResult cr, Object params) {
        switch (step) {
            case "QueryPurchases2Action":
                // Unchecked cast: a list holding other element types is not detected here.
                List<StorePurchaseData> storePurchaseDatas = (List<StorePurchaseData>) cr.getResult();
                // this is passed as realChain, so the product id and the next proceed both belong
                // to this chain.
                handleQueryPurchases2(step, this, storePurchaseDatas, params);
                break;
            case "ConsumeAction":
                // Handled by the parent instead of by default, which would report success without
                // looking at whether the result succeeded.
                super.handleResult(step, cr, params);
                break;
            // Any other step's result ends the chain as a success.
            default:
                notifySuccess(cr.getResult());
                break;
        }
    }

    /**
     * A null or empty list and a missing product id both fail with code 0 and the same message.
     * Only the first purchase with a matching id is used.
     */
    private void handleQueryPurchases2(String step, ActionChain realChain, List<StorePurchaseData> storePurchaseDatas, Object params) {
        LogHelper.i(LOG_TAG, "queryPurchase2 success storePurchaseDatas:" + StringUtils.toLogString(storePurchaseDatas));
        if (storePurchaseDatas == null || storePurchaseDatas.isEmpty()) {
            LogHelper.w(LOG_TAG, "you don't own any product.");
            // super is used, so the parent's handleFailed runs even if a subclass overrides
            // handleFailed.
            super.handleFailed(step, 0, "you don't own any product.", null);
            return;
        }

        String targetProductId = realChain.purchaseInfo.getProductId();
        StorePurchaseData spData = null;

        for (StorePurchaseData data : storePurchaseDatas) {
            // Exact equals against the target id, checked in list order.
            if (data.getProductId().equals(targetProductId)) {
                spData = data;
                break;
            }
        }

        if (spData == null) {
            LogHelper.w(LOG_TAG, "未消耗的商品项中未找到预注册的商品id!!!");
            super.handleFailed(step, 0, "you don't own any product.", null);
            return;
        }

        // The matched purchase becomes the params for the next step.
        realChain.proceed(spData);
    }
}
