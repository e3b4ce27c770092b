/*
 * Decides whether a purchase should be blocked because the same product already has an outstanding
 * order, then reroutes the action chain. countPendingPurchases returns 0 when not limited, 1 when
 * an unconsumed store purchase maps to an order for the same product, and 2 when a pending order
 * from ResupplyManager has that product. Each lookup runs through ExecutorManager and is awaited
 * for at most 3000 ms, with timeouts and errors counted as no order. notifyPurchaseResult closes
 * the query phase and inserts FinishAction, plus ConsumeListAction for code 1, before the chain
 * proceeds.
 */
package com.valtelin.sdk.limitedpurchase;

import com.valtelin.sdk.action.ConsumeListAction;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.purchase.callback.PurchaseHandler2;
import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.resupply5.ResupplyManager;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Checks whether a purchase is limited by an unconsumed or pending order for the same product.
 */
public class CustomLimitedStrategy implements PurchaseHandler2 {

    private static final String TAG = "CustomLimitedStrategy";

    @Override
    public int countPendingPurchases(PurchaseInfo purchaseInfo, List<StorePurchaseData> unConsumePurchases) {
        int limitedPos = 0;
        // A null purchaseInfo, or one with limiting turned off, returns 0 at once, so no order
        // lookups are made.
        if (purchaseInfo == null || !purchaseInfo.isOpenLimited()) {
            return limitedPos;
        }

        if (unConsumePurchases != null && unConsumePurchases.size() > 0) {
            limitedPos = hasLimitedInUnConsumePurchases(purchaseInfo, unConsumePurchases);
        }

        // The pending-order check runs only when no unconsumed match was found, so code 1 takes
        // precedence over 2.
        if (limitedPos == 0) {
            limitedPos = hasOwnedProduct(purchaseInfo);
        }

        return limitedPos;
    }

    @Override
    public void notifyPurchaseResult(int limitedPos, ActionChain realChain, List<StorePurchaseData> unConsumePurchases) {
        LogHelper.d(TAG,
                "handleLimitedPurchase limitedPos=" + limitedPos
                        + " realChain=" + realChain
                        + " unConsumePurchases=" + unConsumePurchases);
        // Reports the query phase as successful with the unconsumed list before the chain is
        // rerouted.
        realChain.listener.queryPurchaseEnd(1, "SUCCESS", unConsumePurchases);

        // FinishAction is added at the current step for every code; for code 1, ConsumeListAction
        // is then added at that same step position.
        FinishAction finishAction = new FinishAction(FinishAction.ACTION_NAME);
        realChain.addAction(realChain.step, finishAction);
        if (limitedPos == 1) {
            ConsumeListAction action = new ConsumeListAction("ConsumeListAction");
            realChain.addAction(realChain.step, action);
        }

        realChain.proceed(unConsumePurchases);
    }

    /**
     * Query unconsumed order.
     *
     * @param purchaseInfo purchaseInfo
     * @param unConsumePurchases unConsumePurchases
     * @return 1 if an unconsumed order has the same product, else 0
     */
    private int hasLimitedInUnConsumePurchases(PurchaseInfo purchaseInfo, List<StorePurchaseData> unConsumePurchases) {
        int resultCode = 0;

        for (StorePurchaseData storePurchaseData : unConsumePurchases) {
            // The developer payload is used as the transaction id for the lookup; a purchase
            // without one, or whose lookup fails, is skipped.
            OrderInfo orderInfo = queryOrderInfo(storePurchaseData.getDeveloperPayload());
            LogHelper.d(TAG, "----------hasLimitedInUnConsumePurs-------------");
            LogHelper.d(TAG, "storePurchaseData:" + StringUtils.toJsonString(storePurchaseData));
            LogHelper.d(TAG, "orderInfo:" + StringUtils.toJsonString(orderInfo));
            if (orderInfo == null) {
                continue;
            }

            String cpProductId = purchaseInfo.getCpProductId();
            String pendingProductId = orderInfo.getCpProductId();
            // Both product ids must be non-empty, so an order with a blank product id never limits
            // the purchase.
            if (StringUtils.isNotEmpty(cpProductId)
                    && StringUtils.isNotEmpty(pendingProductId)
                    && cpProductId.equals(pendingProductId)) {
                resultCode = 1;
                break;
            }
        }
        return resultCode;
    }

    /**
     * Returns null for an empty id, a timeout, a cancellation or any other exception; callers read
     * null as no matching order.
     */
    private OrderInfo queryOrderInfo(final String orderId) {
        if (StringUtils.isEmpty(orderId)) {
            return null;
        }

        Future<OrderInfo> future = ExecutorManager.getInstance().submitWithTimeout(new Callable<OrderInfo>() {
            @Override
            public OrderInfo call() throws Exception {
                return ResupplyManager.getInstance().getOrderInfoByTransId(orderId);
            }
        }, null);
        try {
            // Blocks the caller for up to 3000 ms per lookup, so checking four unconsumed
            // purchases can wait up to 12 seconds.
            return future.get(3000L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | CancellationException e) {
            LogHelper.exception(TAG, e);
            return null;
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            return null;
        }
    }

    private int hasOwnedProduct(PurchaseInfo purchaseInfo) {
        int resultCode = 0;
        List<OrderInfo> ownedOrderList = queryOwnedOrders();
        if (ownedOrderList == null || ownedOrderList.size() == 0) {
            return resultCode;
        }

        String cpProductIdOfCurrentPay = purchaseInfo.getCpProductId();
        for (OrderInfo orderInfo : ownedOrderList) {
            String ownedCpProductId = orderInfo.getCpProductId();
            // Only the owned id is checked for emptiness; a null current product id fails equals,
            // leaving the result at 0.
            if (StringUtils.isNotEmpty(ownedCpProductId) && ownedCpProductId.equals(cpProductIdOfCurrentPay)) {
                resultCode = 2;
                break;
            }
        }
        return resultCode;
    }

    /**
     * Uses the same 3000 ms wait and null-on-failure handling as queryOrderInfo, here fetching the
     * pending order list.
     */
    private List<OrderInfo> queryOwnedOrders() {
        Future<List<OrderInfo>> future = ExecutorManager.getInstance().submitWithTimeout(
                new Callable<List<OrderInfo>>() {
                    @Override
                    public List<OrderInfo> call() throws Exception {
                        return ResupplyManager.getInstance().getPendingOrderInfos();
                    }
                }, null);
        try {
            return future.get(3000L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | CancellationException e) {
            LogHelper.exception(TAG, e);
            return null;
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            return null;
        }
    }
}
