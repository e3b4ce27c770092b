/*
 * Checks through the chain's purchase client that billing is available before a subscription flow
 * goes on. When the check returns 1, the same params move on to the next action through proceed.
 * Any other outcome ends the chain through finished or exceptionCallback. The listener hears
 * initStart before the check and initEnd once it returns or throws.
 */
package com.valtelin.sdk.action;

import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.json.JsonParser;
import com.valtelin.sdk.callback2.PurchaseListener;

import java.util.Map;

public class SubsInitAction extends BaseAction<Object, ActionResult<Integer>> {

	public static final String ACTION_NAME = "SubsInitAction";

	public SubsInitAction(String actionName) {
		super(actionName);
	}

	@Override
	public void run(BaseAction.Chain chain, final Object params) {
		LogHelper.i(ACTION_NAME, "subsInit params:" + JsonParser.toJsonString(params));
		final ActionChain realChain = (ActionChain) chain;
		if (realChain.listener != null) {
			realChain.listener.initStart(realChain.purchaseInfo);
		}
		try {
			realChain.purchaseClient.checkBillingAvailable(realChain.getContext(), new PurchaseListener<Integer>() {
				@Override
				public void onSuccess(Integer integer) {
					if (realChain.listener != null) {
						// initEnd reports 1 whenever the check itself succeeds, even when the
						// value is not 1 and the chain is then ended.
						realChain.listener.initEnd(1, "SUCCESS", realChain.purchaseInfo);
					}
					// A value of 1 means billing is available. Any other value, for example 0,
					// ends the chain with status 0, code 20000 and the localized text from the
					// string resource r1_gp_subscriptions_are_not_available.
					if (integer == 1) {
						realChain.proceed(params);
					} else {
						String msg = ResourceUtils.getString(realChain.getContext(), "r1_gp_subscriptions_are_not_available");
						realChain.finished(ACTION_NAME, 0, 20000, msg, null);
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					LogHelper.e(ACTION_NAME, "isSubscriptionsSupported onFailure code:" + code + " msg:" + msg);
					if (realChain.listener != null) {
						realChain.listener.initEnd(20000, msg, realChain.purchaseInfo);
					}
					// The chain gets the client's own code here, while the listener got 20000.
					realChain.finished(ACTION_NAME, 0, code, msg, null);
				}

				@Override
				public void onError(int code, String msg, Map<String, Object> params) {
					LogHelper.e(ACTION_NAME, "isSubscriptionsSupported onError code:" + code + " msg:" + msg);
					if (realChain.listener != null) {
						realChain.listener.initEnd(20000, msg, realChain.purchaseInfo);
					}
					realChain.finished(ACTION_NAME, 2, code, msg, params);
				}

				@Override
				public void onCancel() {
					LogHelper.w(ACTION_NAME, "isSubscriptionsSupported onCancel");
					if (realChain.listener != null) {
						realChain.listener.initEnd(20000, "CANCEL", realChain.purchaseInfo);
					}
					realChain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (realChain.listener != null) {
				realChain.listener.initEnd(20000, e.toString(), realChain.purchaseInfo);
			}
			// A synchronous throw from checkBillingAvailable is reported with code 20000 rather
			// than through finished.
			exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, 20000, e);
		}
	}
}
