/*
 * Decides whether a purchase runs into a limit rule and rewires the action chain when it does.
 * getPurchaseStatus checks the unconsumed store purchases first, resolving each to an order
 * through its developer payload, and then the stored undelivered orders, matching on the product
 * id. Both lookups run on TaskExecutor and wait at most 3 seconds, and a timeout or error counts
 * as no match. notifyStatus reports the query result to the chain's listener, inserts a finish
 * action (plus a consume-list action for status 1) at the current step, and lets the chain
 * proceed.
 */
package com.valtelin.sdk.purchase.strategy;

import com.valtelin.sdk.action.ConsumeListAction;
import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.json.TaskExecutor;
import com.valtelin.sdk.purchase.listener.PurchaseQueryListener;
import com.valtelin.sdk.resupply.ResupplyManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 *   自定义限购策略
 */
public class CustomLimitedPurchaseStrategy implements PurchaseQueryListener {

    private static final String LOG_TAG = "CustomLimitedStrategy";

    public CustomLimitedPurchaseStrategy() {
    }

    @Override
    public int getPurchaseStatus(PurchaseInfo purchaseInfo, List<StorePurchaseData> clearLeftPurchaseDatas) {
    	// 0 means no limit was hit, 1 an unconsumed store purchase for the same product, 2 a
    	// stored undelivered order for the same product; a null purchaseInfo or a closed limit
    	// gives 0.
    	int limitedPos = 0;
    		//判断是否开启限购
		if (purchaseInfo != null && purchaseInfo.isOpenLimited()) {
           		//判断未消耗订单中是否有限购
    		if (clearLeftPurchaseDatas != null && clearLeftPurchaseDatas.size() > 0) {
    			limitedPos = hasLimitedInUnConsumePurchases(purchaseInfo, clearLeftPurchaseDatas);
    		}
	    		//判断已存储的订单中是否有限购
    		if (limitedPos == 0) {
    			limitedPos = hasMatchingStoredOrder(purchaseInfo);
    		}
    	}
		return limitedPos;
	}
	
	/**
	 * Each entry runs its own blocking lookup of up to 3 seconds, so two entries can wait up to 6
	 * seconds before returning 0.
	 */
	private int hasLimitedInUnConsumePurchases(PurchaseInfo purchaseInfo, List<StorePurchaseData> clearLeftPurchaseDatas) {
		for(StorePurchaseData storePurchaseData : clearLeftPurchaseDatas) {
			// 根据 developerPayload 获取订单信息
			PurchaseOrderInfo orderInfo = fetchOrderInfo(storePurchaseData.getDeveloperPayload());
			LogHelper.d(LOG_TAG, "----------hasLimitedInUnConsumePurs-------------");
			LogHelper.d(LOG_TAG, "storePurchaseData:" + StringUtils.toJson(storePurchaseData));
			LogHelper.d(LOG_TAG, "orderInfo:" + StringUtils.toJson(orderInfo));

			// Purchases with an empty payload, or whose lookup failed or timed out, are skipped
			// instead of counting as a match.
			if (orderInfo == null) {
				continue;
			}
			
			String cmProId = purchaseInfo.getCpProductId(); 
			String orderProId = orderInfo.getCpProductId();
			// Both ids must be non-empty, so two empty ids never count as the same product.
			if (StringUtils.isNotEmpty(cmProId)
					&& StringUtils.isNotEmpty(orderProId)
					&& cmProId.equals(orderProId)) {
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * 查询已存储的订单中是否有相同商品的订单
	 */
	private int hasMatchingStoredOrder(PurchaseInfo purchaseInfo) {
		List<PurchaseOrderInfo> unDeliveredOrderInfos = loadStoredOrders();
		// A failed or timed-out load returns null here and is treated as no stored match.
		if (unDeliveredOrderInfos == null || (unDeliveredOrderInfos.size() == 0)) return 0;
		for (PurchaseOrderInfo orderInfo : unDeliveredOrderInfos) {
			String orderProId = orderInfo.getCpProductId();
			// Only the stored order's id is checked for emptiness; equals against a null purchase
			// id returns false.
			if (StringUtils.isNotEmpty(orderProId)
					&& orderInfo.getCpProductId().equals(purchaseInfo.getCpProductId())) {
				return 2;
			}
		}
		return 0;
	}
	private PurchaseOrderInfo fetchOrderInfo(final String developerPayload) {
		// An empty payload returns null without submitting any lookup.
		if (StringUtils.isEmpty(developerPayload)) return null;
        Callable<PurchaseOrderInfo> callable = new Callable<PurchaseOrderInfo>() {
            @Override
            public PurchaseOrderInfo call() throws Exception {
                return ResupplyManager.getInstance().getOrderInfoByTransId(developerPayload);
            }
        };
        Future<PurchaseOrderInfo> future = TaskExecutor.getInstance().submit(callable,null);
	    
	    try {
	    	//最多等待3秒
            return future.get(3000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | CancellationException e) {
        	// Timeout, cancellation and any other failure, including an exception thrown by the
        	// lookup itself, are logged and turned into null.
        	LogHelper.exception(LOG_TAG, e);
        	return null;
        } catch (Exception e) {
        	LogHelper.exception(LOG_TAG, e);
        	return null;
        }
	}
	
	/**
	 * Same bounded 3-second wait as fetchOrderInfo, here for the whole list of undelivered orders.
	 */
	private List<PurchaseOrderInfo> loadStoredOrders() {
		Callable<List<PurchaseOrderInfo>> callable = new Callable<List<PurchaseOrderInfo>>() {
			@Override
			public List<PurchaseOrderInfo> call() throws Exception {
				return ResupplyManager.getInstance().collectUndeliveredOrders();
			}
		};
		
        Future<List<PurchaseOrderInfo>> future = TaskExecutor.getInstance().submit(callable, null);
	    try {
            return future.get(3000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | CancellationException e) {
            LogHelper.exception(LOG_TAG, e);
            return null;
        } catch (Exception e) {
        	LogHelper.exception(LOG_TAG, e);
        	return null;
        }
	}
	
	/**
	 * The unconsumed purchases are first reported to the chain's listener as a successful query
	 * (1, "SUCCESS"), and only then is the chain rewired.
	 */
	@Override
	public void notifyStatus(int limitedPos, ActionChain realChain,
							 List<StorePurchaseData> clearLeftPurchaseDatas) {
    	LogHelper.d(LOG_TAG, "handleLimitedPurchase limitedPos=" + limitedPos + " realChain=" + realChain + " unConsumePurchases=" + clearLeftPurchaseDatas);
        realChain.listener.queryPurchaseEnd(1, "SUCCESS", clearLeftPurchaseDatas); // 返回查询未消费结果
        FinishPurchaseAction finishPurchaseAction = new FinishPurchaseAction(FinishPurchaseAction.FINISH_ACTION_NAME);
        // Every limitedPos other than 1, including 0 and 2, gets only this finish action, so the
        // flow ends as a limit cancel.
        realChain.addAction(realChain.step, finishPurchaseAction);
        if (limitedPos == 1) {
        	// For status 1 a consume-list action is also added at the same index, after the finish
        	// action was added.
        	ConsumeListAction consumeListAction = new ConsumeListAction("ConsumeListAction");
            realChain.addAction(realChain.step, consumeListAction);
        }
        // The chain carries on, passing the same unconsumed purchase list along.
        realChain.proceed(clearLeftPurchaseDatas);
	}
}
