/*
 * Purchase flow track whose id is built the same way as the login one, from the signed device id
 * plus current milliseconds.
 */
package com.valtelin.sdk.core.monitor.flow;

import com.valtelin.sdk.security.SignUtils;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;

public class PurchaseFlowTrack extends AbstractFlowTrack<PurchaseInfo> {

    @Override
    protected void generateFlowId(PurchaseInfo purchaseInfo) {
        flowId = SignUtils.sign(SDKInformation.getInstance().getDeviceId(SDKInformation.getInstance().getAppContext()) + System.currentTimeMillis());
    }

    @Override
    public String getFlowName() {
        return FlowType.PURCHASE;
    }
}
