/*
 * Loads the product details for the chain's product before a subscription purchase continues. run
 * serves them from the memory cache when they are there. Otherwise queryInventory asks the
 * purchase client, retries once on failure or error, and then falls back to the file cache.
 * Details found on any path go to the listener and then to the next action through proceed, and
 * details from a successful network query are also written to the file cache. A failure with no
 * cached copy ends the chain with finished.
 */
package com.valtelin.sdk.action;

import com.valtelin.sdk.cache.ProductCacheUtils;
import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.json.JsonParser;
import com.valtelin.sdk.callback2.PurchaseListener;

import java.util.Map;

public class SubsQueryAction extends BaseAction<Object, ActionResult<PurchaseProductDetails>> {

	public static final String ACTION_NAME = "SubsQueryAction";
	/**
	 * Counts the retries already made by this instance. handleQueryFailure retries only while this
	 * is 0, so at most one retry follows.
	 */
	protected int retryCount = 0;

	public SubsQueryAction(String actionName) {
		super(actionName);
	}

	@Override
	public void run(BaseAction.Chain chain, Object params) {
		LogHelper.i(ACTION_NAME, "querySubsInventory params:" + JsonParser.toJsonString(params));
		final ActionChain realChain = (ActionChain) chain;
		if (realChain.listener != null) {
			realChain.listener.queryProductStart(realChain.purchaseInfo.getProductId());
		}
		LogHelper.i(ACTION_NAME, "ProductCacheSettings=" + JsonParser.toJsonString(realChain.getCacheSettings()));
		// A memory hit skips the client entirely and does not touch the file cache.
		PurchaseProductDetails productDetails = ProductCacheUtils.getProductDetailsFromMemory(realChain.getCacheSettings(), realChain.purchaseInfo.getProductId());
		if (productDetails != null) {
			if (realChain.listener != null) {
				realChain.listener.queryProductEnd(1, "SUCCESS", productDetails);
			}
			LogHelper.i(ACTION_NAME, "querySuccess get form memory productDetails=" + productDetails.toString());
			realChain.proceed(productDetails);
		} else {
			queryInventory(realChain);
		}
	}

	private void queryInventory(final ActionChain realChain) {
		try {
			// queryInventory can run a second time from handleQueryFailure, and each call
			// registers its own callback.
			realChain.purchaseClient.queryProductDetail(realChain.getContext(), realChain.purchaseInfo.getProductId(), new PurchaseListener<PurchaseProductDetails>() {
				@Override
				public void onSuccess(PurchaseProductDetails productDetails) {
					LogHelper.w(ACTION_NAME, "subsQuery onSuccess!!productDetails=" + JsonParser.toJsonString(productDetails));
					handleQuerySuccess(realChain, productDetails);
				}

				@Override
				public void onFailure(int statusCode, String errorMsg) {
					String logMsg = errorMsg + " retryTimes=" + retryCount;
					LogHelper.w(ACTION_NAME, "querySubsInventory onFailure[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + logMsg);
					SubsQueryAction.this.handleQueryFailure(realChain, statusCode, errorMsg);
				}

				@Override
				public void onError(int statusCode, String errorMsg, Map<String, Object> params) {
					String logMsg = errorMsg + " retryTimes=" + retryCount;
					LogHelper.w(ACTION_NAME, "querySubsInventory onError[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + logMsg);
					handleQueryFailure(realChain, statusCode, errorMsg);
				}

				// A cancel neither retries nor reads the file cache.
				@Override
				public void onCancel() {
					LogHelper.w(ACTION_NAME, "subsQuery onCancel!!");
					if (realChain.listener != null) {
						realChain.listener.queryProductEnd(20011, "CANCEL", null);
					}
					realChain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
				}
			});
		} catch (Exception e) {
			// A synchronous throw is not retried; it is reported with code 20011.
			e.printStackTrace();
			if (realChain.listener != null) {
				realChain.listener.queryProductEnd(20011, e.toString(), null);
			}
			exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, 20011, e);
		}
	}


	/**
	 * Trace: the first failure sees retryCount 0, sets it to 1 and queries again. A second failure
	 * finds it at 1 and tries the file cache. With no cached copy, the chain ends with the
	 * client's statusCode and the message followed by (1), for example timeout(1).
	 */
	protected void handleQueryFailure(final ActionChain realChain, int statusCode, String errorMsg) {
		// 重试一次
		if (retryCount == 0) {
			retryCount++;
			LogHelper.i(ACTION_NAME, "subsQueryFailure retry again!!");
			queryInventory(realChain);
		} else {
			// 再失败，就使用缓存文件
			PurchaseProductDetails productDetails = ProductCacheUtils.getProductDetailsFromFile(realChain.getContext(), realChain.getCacheSettings(), realChain.purchaseInfo.getProductId());
			if (productDetails != null) {
				LogHelper.i(ACTION_NAME, "subsQueryFailure use cache productDetails=" + productDetails.toString());
				if (realChain.listener != null) {
					realChain.listener.queryProductEnd(1, "SUCCESS", productDetails);
				}
				realChain.proceed(productDetails);
			} else {
				String logMsg = "[ code = " + statusCode + " ] " + errorMsg;
				LogHelper.w(ACTION_NAME, "querySubsInventory onError msg = " + logMsg);
				if (realChain.listener != null) {
					// The listener gets 20011 while the chain gets the client's statusCode.
					realChain.listener.queryProductEnd(20011, errorMsg, null);
				}
				realChain.finished(ACTION_NAME, 0, statusCode, errorMsg + "(" + retryCount + ")", null);
			}
		}
	}


	/**
	 * A null details object counts as a failure with code 20011 and is not retried, unlike
	 * failures reported by the client.
	 */
	private void handleQuerySuccess(final ActionChain realChain, PurchaseProductDetails productDetails) {
		if (productDetails != null) {
			if (realChain.listener != null) {
				realChain.listener.queryProductEnd(1, "SUCCESS", productDetails);
			}
			LogHelper.i(ACTION_NAME, "subsQuerySuccess retryTimes=" + retryCount + " productDetails=" + productDetails.toString());
			// The details are saved before proceed so that a later query that fails its retry can
			// fall back to this copy.
			ProductCacheUtils.saveProductDetailsToFile(realChain.getContext(), realChain.getCacheSettings(), realChain.purchaseInfo.getProductId(), productDetails);
			realChain.proceed(productDetails);
		} else {
			String errorMsg = "query subs inventory error! productDetails is null";
			if (realChain.listener != null) {
				realChain.listener.queryProductEnd(20011, errorMsg, null);
			}
			LogHelper.w(ACTION_NAME, errorMsg);
			realChain.finished(ACTION_NAME, 0, 20011, errorMsg + "(" + retryCount + ")", null);
		}
	}


}
