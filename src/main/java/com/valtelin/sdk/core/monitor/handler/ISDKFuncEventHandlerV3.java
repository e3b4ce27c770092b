/*
 * Newer function-event contract adding flow-aware login failures and status, success and generic
 * purchase events on top of ISDKFuncEventHandler.
 */
package com.valtelin.sdk.core.monitor.handler;

import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

public interface ISDKFuncEventHandlerV3 extends ISDKFuncEventHandler{
    /**
     * Deprecated init end event; trackSDKInit in the parent takes a parameter map.
     */
    @Deprecated
    void trackInitEnd();

    /**
     * Unlike the deprecated form, this takes a flow id and an int failing stage.
     */
    void trackLoginFailed(UserType userType, String flowId, int failStage, String errorMessage);

    void trackLoginFailed(UserType userType, String flowId, int failStage, String errorMessage, Map<String, Object> otherInfo);

    void trackPurchaseFailed(PurchaseInfo purchaseInfo, Map<String, Object> otherInfo);

    /**
     * Same signature as in CoreFunEventHandler, so one method satisfies both interfaces.
     */
    void trackLoginStatus(String status, Map<String, Object> extraInfo);

    void trackPurchaseStatus(String status, Map<String, Object> extraInfo);

    void trackLoginSuccess(Map<String, Object> extraInfo);

    void trackPurchaseSuccess(PurchaseInfo purchaseInfo);

    void trackPurchaseEvent(String message, PurchaseInfo purchaseInfo, Map<String, Object> extraParams);


}
