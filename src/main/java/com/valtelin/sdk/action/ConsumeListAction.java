/*
 * Consumes the consumable purchases from a list as one step of an action chain. run keeps only
 * unconsumed purchases of type 1 and consume mode 1. It sends them to the chain's purchase client
 * for batch verification, then marks the purchases reported as consumed and logs the ones that
 * failed. Each outcome first notifies the chain's listener, if there is one, through consumeEnd
 * and then ends the chain through finished, so this action never calls proceed. The second
 * argument to finished separates the outcomes: 1 for success, 0 for failure, 2 for error and -1
 * for cancel.
 */
package com.valtelin.sdk.action;

import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.json.JsonParser;
import com.valtelin.sdk.callback2.PurchaseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConsumeListAction extends BaseAction<List<StorePurchaseData>, ActionResult<List<StorePurchaseData>>> {

	public static final String ACTION_NAME = "ConsumeListAction";

	public ConsumeListAction(String actionName) {
		super(actionName);
	}

	@Override
	public void run(BaseAction.Chain chain, final List<StorePurchaseData> purchases) {
		LogHelper.i(actionName, "consumeListAsync purchaseList=" + JsonParser.toJsonString(purchases));
		// The chain must be an ActionChain, because its listener, purchase client and context are
		// read directly. This cast runs before the try block, so a ClassCastException here is not
		// caught by this method.
		final ActionChain realChain = (ActionChain) chain;
		// Only purchases of type 1 in consume mode 1 that are not yet consumed are sent on. For
		// example, of three such purchases where one is already consumed, two remain. The
		// listener's consumeStart gets this filtered list, which is null when purchases is null.
		final List<StorePurchaseData> consumeList = filterByType(purchases, 1);
		if (realChain.listener != null) {
			realChain.listener.consumeStart(consumeList);
		}
		// An empty result, such as when every purchase is already consumed, ends the chain with
		// code 20041 and never contacts the purchase client. In this case the listener gets code 1
		// while the chain gets status 0.
		if (consumeList == null || consumeList.isEmpty()) {
			LogHelper.w(actionName, "consumeListAsync error! the purchases is empty!");
			if (realChain.listener != null) {
				realChain.listener.consumeEnd(1, "consumeListAsync error! the purchases is empty!", null, null);
			}
			realChain.finished(actionName, 0, 20041, "consumeListAsync error! the purchases is empty!",
					null);
		} else {

			try {
				realChain.purchaseClient.batchVerify(realChain.getContext(), consumeList,
						new PurchaseListener<Map<String, Object>>() {
							@Override
							public void onSuccess(Map<String, Object> map) {
								LogHelper.i(actionName, "consumeListAsync success!!");
								LogHelper.i(actionName, map);
								// A null map skips the marking and the listener's consumeEnd, but
								// the action still reports success below.
								if (map != null) {
									// The batch result holds the consumed purchases under
									// CONSUME_SUCCESS_LIST. It holds the failures, each mapped to
									// its ActionResult, under CONSUME_FAIL_MAP. Both casts are
									// unchecked.
									List<StorePurchaseData> consumeSuccessList = (List<StorePurchaseData>) map
											.get("CONSUME_SUCCESS_LIST");
									handleConsumeSuccess(consumeList, consumeSuccessList);
									Map<StorePurchaseData, ActionResult> consumeFailedMap = (Map<StorePurchaseData, ActionResult>) map
											.get("CONSUME_FAIL_MAP");
									handleConsumeFailed(consumeFailedMap);
									if (realChain.listener != null) {
										realChain.listener.consumeEnd(1, "SUCCESS", consumeSuccessList, consumeFailedMap);
									}
								}

								// The stored result holds the whole filtered list, successes and
								// failures alike, with consume status already updated by
								// handleConsumeSuccess.
								setPurchaseResult(new ActionResult<List<StorePurchaseData>>(1,
										1, "SUCCESS", true, consumeList));
								realChain.finished(ACTION_NAME, 1, 1,
										"SUCCESS", null);
							}

							@Override
							public void onFailure(int statusCode, String errorMsg) {
								LogHelper.w(actionName, "consumeListAsync error! code=" + statusCode + " errorMsg=" + errorMsg);
								if (realChain.listener != null) {
									realChain.listener.consumeEnd(20041, errorMsg, null, null);
								}
								realChain.finished(actionName, 0, statusCode, errorMsg, null);
							}

							@Override
							public void onError(int statusCode, String errorMsg, Map<String, Object> params) {
								LogHelper.w(actionName, "consumeListAsync error! code=" + statusCode + " errorMsg=" + errorMsg);
								if (realChain.listener != null) {
									realChain.listener.consumeEnd(20041, errorMsg, null, null);
								}
								// Unlike onFailure, the error path passes the callback's params on
								// to finished.
								realChain.finished(actionName, 2, statusCode, errorMsg, params);
							}

							@Override
							public void onCancel() {
								LogHelper.w(actionName, "consumeListAsync cancel!");
								if (realChain.listener != null) {
									realChain.listener.consumeEnd(20041, "CANCEL", null,
											null);
								}
								realChain.finished(actionName, -1, -1,
										"CANCEL", null);
							}
						});
			} catch (Exception e) {
				// A synchronous throw from batchVerify is reported with code 20041 through
				// exceptionCallback rather than through finished.
				e.printStackTrace();
				if (realChain.listener != null) {
					realChain.listener.consumeEnd(20041, e.toString(), null, null);
				}
				exceptionCallback(realChain.getContext(), realChain, actionName, 20041, e);
			}
		}
	}

	/**
	 * Sets consume status 1 on each reported success and also on the equal element of
	 * allPurchases. That element is found by indexOf, which compares with equals, so the marking
	 * reaches the caller's objects even when the reported ones are distinct but equal instances.
	 * Only the first equal element is updated. A null or empty success list changes nothing.
	 */
	protected void handleConsumeSuccess(List<StorePurchaseData> allPurchases, List<StorePurchaseData> successPurchases) {
		LogHelper.i(ACTION_NAME, "handleConsumeSucc succList:" + JsonParser.toJsonString(successPurchases));
		if (successPurchases != null && !successPurchases.isEmpty()) {
			for (StorePurchaseData storePurchaseData : successPurchases) {
				storePurchaseData.setConsumeStatus(1);
				int indexAllPurchases = allPurchases.indexOf(storePurchaseData);
				if (indexAllPurchases != -1) {
					StorePurchaseData p = allPurchases.get(indexAllPurchases);
					p.setConsumeStatus(1);
				}
			}
		}
	}

	/**
	 * Only logs each failed purchase together with its result, and no purchase is changed. A null
	 * or empty map stops after the first log line.
	 */
	protected void handleConsumeFailed(Map<StorePurchaseData, ActionResult> consumeFailedMap) {
		LogHelper.i(ACTION_NAME, "consumeFailed failMap:" + JsonParser.toJsonString(consumeFailedMap));
		if (consumeFailedMap != null && consumeFailedMap.size() > 0) {
			Iterator<Map.Entry<StorePurchaseData, ActionResult>> it = consumeFailedMap.entrySet().iterator();
			LogHelper.w(ACTION_NAME, actionName + " consume failed data start!");
			while (it.hasNext()) {
				Map.Entry<StorePurchaseData, ActionResult> entry = it.next();
				StorePurchaseData data = entry.getKey();
				ActionResult purchaseResult = entry.getValue();
				LogHelper.w(ACTION_NAME, "----------");
				LogHelper.w(ACTION_NAME, "StorePurchaseData = " + JsonParser.toJsonString(data));
				LogHelper.w(ACTION_NAME, "purchaseResult = " + JsonParser.toJsonString(purchaseResult));
			}
			LogHelper.w(ACTION_NAME, actionName + " consume failed data end!");
		}
	}

	/**
	 * Fixes the consume mode to 1.
	 */
	protected List<StorePurchaseData> filterByType(List<StorePurchaseData> allStorePurchaseDatas, int itemType) {
		return filterByTypeAndMode(allStorePurchaseDatas, itemType, 1);
	}

	/**
	 * Returns the input itself when it is null or empty. Otherwise it returns a new list holding,
	 * in input order, each purchase with the given type and mode for which isConsumed is false.
	 */
	protected List<StorePurchaseData> filterByTypeAndMode(List<StorePurchaseData> allStorePurchaseDatas, int itemType,
			int consumeMode) {
		if (allStorePurchaseDatas == null || allStorePurchaseDatas.isEmpty()) {
			return allStorePurchaseDatas;
		}

		List<StorePurchaseData> list = new ArrayList<StorePurchaseData>();
		for (StorePurchaseData data : allStorePurchaseDatas) {
			if (data.getPurchaseType() == itemType && data.getConsumeMode() == consumeMode && !data.isConsumed()) {
				list.add(data);
			}
		}
		return list;
	}

}
