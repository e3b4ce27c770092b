/*
 * Runs purchase steps in order for a flow where the order id is fetched separately.
 * purchaseOrders, keyed by purchaseInfo, holds the order: whichever of proceedWithPurchase or
 * handleOrderIdResult runs first stores it, and the other reuses it. proceed also hands that order
 * to DeliverAsyncAction before the step runs. A GetOrderIdAsyncAction result only updates the
 * stored order and never moves the chain on. The shared aborted flag stops even that update once
 * an outcome has been sent.
 */
package com.valtelin.sdk.chain;

import android.content.Context;

import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.core.purchase.PurchaseHandler;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.deliver.DeliverAsyncAction;
import com.valtelin.sdk.purchase.PurchaseRequest;
import com.valtelin.sdk.util.StringUtils;

import java.util.List;
import java.util.Map;

public class AsyncActionChain extends SyncActionChain {
    private static final String CHAIN_TAG2 = "AsyncActionChain";

    /**
     * Static, because every step runs on a new chain instance created by createChain. An instance
     * field would not be seen by the next step.
     */
    private static boolean aborted = false; // 异步默认是非abort的

    public AsyncActionChain(Context context, List<BaseAction> actionList, int index,
                                    PurchaseHandler paymentController, PurchaseRequest purchaseAction) {
        super(context, actionList, index, paymentController, purchaseAction);
    }

    /**
     * 异步场景下,getOrderId需要特殊处理,执行完毕之后不再往下执行,只把订单信息存入缓存
     */
    private void handleOrderIdResult(PurchaseResult currAction) {
        // Once any notify method has fired, a late order id result is dropped.
        if (aborted) {
            //once the purchase has ended, the actions will not go on anymore even if it responds back successfully.
            LogHelper.d(CHAIN_TAG2, "handleGetOrderIdSucc purchase was abort!!");
            return;
        }
        // When an order is already cached, only a non-empty order id overwrites it. Other cached
        // fields stay as they are.
        if (currAction != null && currAction.getResult() instanceof PurchaseOrderInfo) {
            PurchaseOrderInfo orderInfo = (PurchaseOrderInfo) currAction.getResult();
            PurchaseOrderInfo purchaseOrderInfo = getCachedOrder(purchaseInfo);
            if (purchaseOrderInfo == null) {
                // With nothing stored yet, the result's own instance is stored, so a later
                // proceedWithPurchase reuses it instead of creating an order.
                purchaseOrders.put(purchaseInfo, orderInfo);
            } else if (StringUtils.isNotEmpty(orderInfo.getOrderId())) {
                purchaseOrderInfo.setOrderId(orderInfo.getOrderId());
            }
        }
    }

    @Override
    protected ActionChain createChain(Context context, List<BaseAction> actionList, int index,
                                      PurchaseHandler paymentController, PurchaseRequest purchaseAction, String actionFlow) {
        // The context argument is ignored; the new chain gets this chain's getContext(), so every
        // step shares one context.
        return new AsyncActionChain(getContext(), actionList, index, paymentController, purchaseAction, actionFlow);
    }

    @Override
    public void proceed(Object params, int curIndex) {
        //action 执行是串行
        //首个action执行时标记动作未结束
        if (curIndex == 0) {
            LogHelper.d(CHAIN_TAG2, "proceed purchase start!!");
            // Clearing the flag here lets a new run record order ids again after the previous
            // run's notify call set it.
            aborted = false;
        }
        // An index outside the list skips the routing below and goes to the parent unchanged.
        if (curIndex >= 0 && curIndex < actions.size()) {
            BaseAction currAction = actions.get(curIndex);
            String actionName = currAction.actionName;
            switch (actionName) {
                case "InAppPurchaseAction":
                    proceedWithPurchase(params, curIndex);
                    break;
                // No break: the stored order, or null when none is stored yet, is attached, and
                // the case falls into default to run the step.
                case "DeliverAsyncAction":
                    ((DeliverAsyncAction) currAction).setOrderInfo(getCachedOrder(purchaseInfo));
                default:
                    super.proceed(params, curIndex);
            }
        } else {
            super.proceed(params, curIndex);
        }
    }

    public AsyncActionChain(Context context, List<BaseAction> actionList, int index,
                                    PurchaseHandler paymentController, PurchaseRequest purchaseAction, String actionFlow) {
        super(context, actionList, index, paymentController, purchaseAction, actionFlow);
    }

    @Override
    public void notifyCancel() {
        // Each outcome sets aborted before notifying. This stops the order id handler from
        // touching the cache afterwards.
        aborted = true;
        super.notifyCancel();
    }

    @Override
    public void notifyError(int resultCode, String debugMsg, Map<String, Object> extParams) {
        aborted = true;
        super.notifyError(resultCode, debugMsg, extParams);
    }

    @Override
    public void notifyFailure(int resultCode, String debugMsg) {
        aborted = true;
        super.notifyFailure(resultCode, debugMsg);
    }

    @Override
    public void notifySuccess(Object t) {
        aborted = true;
        super.notifySuccess(t);
    }

    private PurchaseOrderInfo getCachedOrder(PurchaseInfo purchaseInfo) {
        // Returns null when no order is stored under this purchaseInfo.
        return purchaseOrders.get(purchaseInfo);
    }

    /**
     * 下单，调用{@link SyncActionChain#proceed(Object, int)}
     */
    private void proceedWithPurchase(Object params, int curIndex) {
        PurchaseOrderInfo infoFromCache = getCachedOrder(purchaseInfo);
        // Params of any other type give null details, and that null then replaces the details on a
        // stored order whose details are missing or invalid.
        PurchaseProductDetails productDetails = params instanceof PurchaseProductDetails ? ((PurchaseProductDetails) params) : null;
        if (infoFromCache == null) {
            // With no cached order, a new one is created and cached, so later steps for the same
            // purchaseInfo reuse it.
            PurchaseOrderInfo newOrderInfo = deliveryService.createOrder("", purchaseInfo, productDetails);
            purchaseOrders.put(purchaseInfo, newOrderInfo);
            infoFromCache = newOrderInfo;
        }
        // Product details are only filled in when missing or invalid. Valid cached details are
        // kept.
        if (infoFromCache.getProductDetails() == null || !infoFromCache.getProductDetails().isValid()) {
            infoFromCache.setProductDetails(productDetails);
        }
        // The purchase action receives the cached PurchaseOrderInfo instead of the original params.
        super.proceed(infoFromCache, curIndex);
    }

    @Override
    protected void handleResult(String tag, PurchaseResult purchaseResult, Object params) {
        switch (tag) {
            case "GetOrderIdAsyncAction":
                // Does not call proceed. After GetOrderIdAsyncAction the chain stops and only the
                // cache is updated.
                handleOrderIdResult(purchaseResult);
                break;
            default:
                super.handleResult(tag, purchaseResult, params);
        }
    }

}
