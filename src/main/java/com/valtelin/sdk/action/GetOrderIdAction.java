/*
 * Gets order information for one product by calling the chain's deliveryService.launchPurchase and
 * turns each callback into a finish of the "GetOrderIdAction" step. The chain's listener, when one
 * is set, receives getOrderIdStart first and then exactly one getOrderIdEnd, which comes before
 * the chain is finished. Failure, cancel and exceptions report code 20021, and network errors
 * report 20020. Only the success path stores a purchase result.
 */
package com.valtelin.sdk.action;

import android.app.Activity;

import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;

/**
 * Requests an order ID for the chosen product details. On success, the PurchaseOrderInfo becomes the
 * purchase result.
 */
public class GetOrderIdAction extends BaseAction<PurchaseProductDetails, PurchaseResult<PurchaseOrderInfo>>
{
    /**
     * Log tag; ACTION_NAME below is the step name passed to finished and the key under which
     * ACTION_ERROR_CODES holds 20021.
     */
    private static final String TAG = "GetOrderIdAction";
    public static final String ACTION_NAME = "GetOrderIdAction";

    public GetOrderIdAction(String name)
    {
        super(name);
    }

    @Override
    public void run(BaseAction.Chain chain, final PurchaseProductDetails productDetails)
    {
        LogHelper.i(TAG, "getSDKOrderId productDetails:" + StringUtils.stringify(productDetails));
        // The chain must be an ActionChain; this cast sits outside the try, so any other Chain
        // type throws ClassCastException to the caller.
        final com.valtelin.sdk.chain.ActionChain realChain = (com.valtelin.sdk.chain.ActionChain)chain;
        com.valtelin.sdk.purchase.listener.PurchaseListener chainListener = realChain.listener;
        if (chainListener != null) {
            // Start is reported before the null check, so a null input still produces a start
            // followed by an end event.
            chainListener.getOrderIdStart(realChain.purchaseInfo, productDetails);
        }
        // Without product details the step finishes with status 0 and code 20021, and
        // launchPurchase is never called.
        if (productDetails == null)
        {
            LogHelper.w(TAG, "getSDKOrderId request store server error！the productDetails is null!");
            com.valtelin.sdk.purchase.listener.PurchaseListener eventAdapter = realChain.listener;
            if (eventAdapter != null) {
                eventAdapter.getOrderIdEnd(20021, "request store server error！the productDetails is null!", null);
            }
            realChain.finished("GetOrderIdAction", 0, 20021, "request store server error！the productDetails is null!", null);
            return;
        }
        try
        {
            // The context must be an Activity; any other context throws inside the try and
            // finishes through exceptionCallback with 20021.
            Activity context = (Activity)realChain.getContext();
            realChain.deliveryService.launchPurchase(context, realChain.purchaseInfo, productDetails, null, new PurchaseListener<PurchaseOrderInfo>()
            {
                @Override
                public void onFailure(int statusCode, String errorMsg)
                {
                    // Store failures finish with status 0, code 20021 and the store's own message.
                    LogHelper.w(TAG, "getSDKOrderId onFailure[" + productDetails.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    com.valtelin.sdk.purchase.listener.PurchaseListener eventAdapter = realChain.listener;
                    if (eventAdapter != null) {
                        eventAdapter.getOrderIdEnd(20021, errorMsg, null);
                    }
                    realChain.finished("GetOrderIdAction", 0, 20021, errorMsg, null);
                }


                @Override
                public void onCancel()
                {
                    // A user cancel finishes with status -1 and the message "CANCEL".
                    LogHelper.i(TAG, "getSDKOrderId onCancel");
                    com.valtelin.sdk.purchase.listener.PurchaseListener eventAdapter = realChain.listener;
                    if (eventAdapter != null) {
                        eventAdapter.getOrderIdEnd(20021, "CANCEL", null);
                    }
                    realChain.finished("GetOrderIdAction", -1, 20021, "CANCEL", null);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> map)
                {
                    // Network errors use 20020 rather than 20021 and go through netErrorCallback,
                    // so the chain sees status 2, a "[10001]"-prefixed message and the callback's
                    // map as extras.
                    com.valtelin.sdk.purchase.listener.PurchaseListener eventAdapter = realChain.listener;
                    if (eventAdapter != null) {
                        eventAdapter.getOrderIdEnd(20020, errorMsg, null);
                    }
                    GetOrderIdAction.this.netErrorCallback(realChain.getContext(), realChain,"GetOrderIdAction", 20020, errorMsg, map);
                }

                @Override
                public void onSuccess(PurchaseOrderInfo orderInfo)
                {
                    LogHelper.i(TAG, "getSDKOrderId onSuccess orderInfo=" + StringUtils.stringify(orderInfo));
                    // The result is set before finished so the chain can read getPurchaseResult
                    // while it handles the finish; the finish itself carries no extras.
                    com.valtelin.sdk.purchase.listener.PurchaseListener eventAdapter = realChain.listener;
                    if (eventAdapter != null) {
                        eventAdapter.getOrderIdEnd(1, "SUCCESS", orderInfo);
                    }
                    GetOrderIdAction.this.setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, orderInfo));
                    realChain.finished("GetOrderIdAction", 1, 1, "SUCCESS", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The listener is told first, and then exceptionCallback finishes with status 2 and
            // the exception text under EXT_MSG.
            com.valtelin.sdk.purchase.listener.PurchaseListener eventAdapter = realChain.listener;
            if (eventAdapter != null) {
                eventAdapter.getOrderIdEnd(20021, e.toString(), null);
            }
            exceptionCallback(realChain.getContext(), realChain, "GetOrderIdAction", 20021, e);
        }
    }
}
