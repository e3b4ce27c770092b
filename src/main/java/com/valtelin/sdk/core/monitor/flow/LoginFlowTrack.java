/*
 * Login flow track whose id is the signature of the device id joined with the current time in
 * milliseconds.
 */
package com.valtelin.sdk.core.monitor.flow;

import com.valtelin.sdk.security.SignUtils;
import com.valtelin.sdk.core.model.SDKInformation;

public class LoginFlowTrack extends AbstractFlowTrack<Void> {

    @Override
    protected void generateFlowId(Void t) {
        // The two values are joined as strings before signing.
        flowId = SignUtils.sign(SDKInformation.getInstance().getDeviceId(SDKInformation.getInstance().getAppContext()) + System.currentTimeMillis());
    }

    @Override
    public String getFlowName() {
        return FlowType.LOGIN;
    }
}
