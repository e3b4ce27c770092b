/*
 * Obtains an SDK order id by calling the delivery service's launchPurchase on a background task,
 * and retries on error. run builds product details from the chain's platform and tells the
 * listener the step started. It posts the first request and moves the chain on with proceed
 * without waiting for the reply. Each request and retry goes through postOrderIdRequest, which
 * counts attempts in retryCount and stops posting once the count exceeds MAX_RETRY. Replies reach
 * the chain's listener through getOrderIdEnd; only a success also stores a result and calls
 * chain.finished.
 */
package com.valtelin.sdk.deliver;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 获取SDK订单号的Action
 * <p>
 *     通过 purchaseProduct 获取sdk订单号，请求出错时将会重试
 * </p>
 */
public class GetOrderIdAsyncAction extends BaseAction<Object,PurchaseResult<PurchaseOrderInfo>> {

    public static final String ACTION_NAME = "GetOrderIdAsyncAction";
    private static final int MAX_RETRY = 3;
    /**
     * Counts the requests posted by this action instance. It is raised before each submit and read
     * by onError and by the retry bundle.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    public GetOrderIdAsyncAction(String actionName) {
        super(actionName);
    }

    private void requestOrderId(final Context context,final ActionChain chain, final PurchaseProductDetails productDetails, Bundle ext) {
        // A context that is not an Activity is passed on as null instead of being cast.
        Activity activity = context instanceof Activity ? (Activity)context:null;
        chain.deliveryService.launchPurchase(activity, chain.purchaseInfo, productDetails, ext,new PurchaseListener<PurchaseOrderInfo>() {

            @Override
            public void onSuccess(PurchaseOrderInfo orderInfo) {
                LogHelper.i(ACTION_NAME, "getOrderIdAsync onSuccess orderInfo=" + StringUtils.toLogString(orderInfo));
                chain.listener.getOrderIdEnd(1, "SUCCESS", orderInfo);
                PurchaseResult<PurchaseOrderInfo> purchaseResult = new PurchaseResult<>(
                        1, 1, "SUCCESS", true, orderInfo);
                setPurchaseResult(purchaseResult);
                chain.finished(ACTION_NAME,  1, 1, "SUCCESS", null);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(ACTION_NAME, "getOrderIdAsync onFailure[" + productDetails.toString()
                        + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                chain.listener.getOrderIdEnd(20021, errorMsg, null);
            }

            @Override
            public void onCancel() {
                LogHelper.i(ACTION_NAME, "getOrderIdAsync onCancel");
                chain.listener.getOrderIdEnd(20021, "CANCEL", null);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> data) {
                LogHelper.w(ACTION_NAME, "getOrderIdAsync onError code=" + code + " msg=" + msg
                        + " retryTime=" + retryCount);
                // With MAX_RETRY 3, the first request runs at count 1, and an error at count 3
                // reports 20020. A retry is still posted at count 4. An error there posts nothing
                // more, because 4 > 3 stops postOrderIdRequest.
                if (retryCount.get() == MAX_RETRY) {
                    chain.listener.getOrderIdEnd(20020, msg, null);
                }
                retryOrderId(context,chain, productDetails, msg);
            }
        });
    }


    @Override
    public void run(BaseAction.Chain actionChain,final Object o) {
        final Object productDetails = o;
        LogHelper.i(ACTION_NAME, "getSDKOrderId productDetails:" + StringUtils.toLogString(productDetails));
        final ActionChain chain = (ActionChain) actionChain;
        final PurchaseProductDetails purchaseProduct = new PurchaseProductDetails(chain.purchaseInfo.getPlatform());
        chain.listener.getOrderIdStart(chain.purchaseInfo,purchaseProduct);
        try {
            // The first request carries a null bundle; only retries get parameters.
            postOrderIdRequest(chain.getContext(),chain, purchaseProduct, (Bundle) null);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.exception(ACTION_NAME, e);
            chain.listener.getOrderIdEnd(20021, e.toString(), null);
        }

        // The chain moves on at once with the original input. The order id reply comes later
        // through the listener callbacks.
        chain.proceed(o);
    }

    private void postOrderIdRequest(final Context context,final ActionChain chain, final PurchaseProductDetails productDetails,
                                    final Bundle requestParams){
        // This is the stop condition for retries: once the count is above MAX_RETRY, nothing is
        // submitted and no listener is called.
        if (retryCount.get() > MAX_RETRY){
            return;
        }
        // The count is raised here on the calling thread before the task runs, so onError sees the
        // count of the request that failed.
        retryCount.getAndIncrement();
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                requestOrderId(context,chain,productDetails,requestParams);
            }
        });
    }


    private void retryOrderId(final Context context,final ActionChain chain, final PurchaseProductDetails productDetails, String msg) {
        Bundle requestParams = new Bundle();
        // The bundle records the count before postOrderIdRequest raises it. For example, after the
        // first request (count 1) fails, the retry carries "1" and runs at count 2.
        requestParams.putString("retry", String.valueOf(retryCount.get()));
        postOrderIdRequest(context,chain, productDetails, requestParams);
    }

}
