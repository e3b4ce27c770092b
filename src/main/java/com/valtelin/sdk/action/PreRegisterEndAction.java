/*
 * Gives a store purchase a generated order id, records a matching order through ResupplyManager,
 * and passes the same purchase on down the chain. A null purchase ends the flow through
 * netErrorCallback with code 20050 and an empty message instead.
 */
package com.valtelin.sdk.action;

import com.valtelin.sdk.chain.Chain;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.purchase3.PurchaseUtils;
import com.valtelin.sdk.resupply.ResupplyManager;

@Deprecated
public class PreRegisterEndAction extends BaseAction<StorePurchaseData, ActionResult<StorePurchaseData>> {
    public static final String PRE_REGISTER_END_ACTION = "PreRegisterEndAction";

    public PreRegisterEndAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(BaseAction.Chain actionChain, StorePurchaseData storePurchaseData) {
        com.valtelin.sdk.chain.Chain chain = (com.valtelin.sdk.chain.Chain) actionChain;
        if (storePurchaseData == null) {
            LogHelper.e(PRE_REGISTER_END_ACTION, "the purchases is invalid!");
            netErrorCallback(chain.getActivity(), chain, PRE_REGISTER_END_ACTION, 20050, "", null);
            return;
        }

        LogHelper.w(PRE_REGISTER_END_ACTION, "storePurchaseDatas = " + StringUtils.toJson(storePurchaseData));

        // The id is the prefix plus the current time in milliseconds, e.g. 1234 ms gives
        // "PRE_REGISTER_1234"; two calls in the same millisecond get the same id.
        String orderId = "PRE_REGISTER_" + System.currentTimeMillis();
        // The payload is set first so the purchase passed on and the saved order carry the same
        // id.
        storePurchaseData.setDeveloperPayload(orderId);

        ResupplyManager.getInstance().saveOrderInfoIfNeed(buildOrder(orderId, chain.purchaseInfo));
        chain.proceed(storePurchaseData);
    }

    /**
     * Builds the order from the chain's purchase info and the generated id through
     * PurchaseUtils.createOrderInfo.
     */
    private PurchaseOrderInfo buildOrder(String orderId, PurchaseInfo inputInfo) {
        PurchaseOrderInfo info = PurchaseUtils.createOrderInfo(orderId, inputInfo, null);
        return info;
    }
}
