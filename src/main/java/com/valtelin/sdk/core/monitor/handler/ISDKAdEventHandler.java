/*
 * Ad-related milestones: first purchase, spend thresholds, active days and registration type.
 */
package com.valtelin.sdk.core.monitor.handler;

import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;

public interface ISDKAdEventHandler {
    void trackFirstPurchase(PurchaseInfo purchaseInfo);
    void trackNDollars(float dollar);

    /**
     * 用户活跃天数
     */
    void trackUserActiveDays(int days);

    void trackSDKRegister(UserType userType);
}
