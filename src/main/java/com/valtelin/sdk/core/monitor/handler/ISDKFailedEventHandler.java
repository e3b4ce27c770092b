/*
 * Failure events for login, server join, character creation, purchase, registration, web page
 * loading and video compression, each with a reason or stage and a message.
 */
package com.valtelin.sdk.core.monitor.handler;

import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.config3.RoleData;

import java.util.Map;

public interface ISDKFailedEventHandler {

    /**
     * ISDKFuncEventHandlerV3 declares a login failure overload that also carries a flow id and
     * failing stage.
     */
    @Deprecated
    void trackLoginFailed(UserType userType, int reason, String errorMessage);

    /**
     * Role data identifies which server join failed; reason is a numeric code beside the text.
     */
    void trackAddServerFailed(RoleData roleData, int reason, String errorMessage);

    void trackCreateCharacterFailed(RoleData roleData, int reason, String errorMessage);

    /**
     * ISDKFuncEventHandlerV3 declares trackPurchaseFailed taking purchase info and a parameter map
     * without a platform.
     */
    @Deprecated
    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int wrongStage, String errorMessage);

    @Deprecated
    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, Map<String, Object> eventParams);

    /**
     * 注册失败
     *
     * @param wrongStage   失败的步骤号
     * @param errorMessage 失败原因
     */
    void trackRegisterFailed(int wrongStage, String errorMessage);

    /**
     * 注册失败
     *
     * @param wrongStage  失败的步骤号
     * @param eventParams 其他状态参数
     */
    void trackRegisterFailed(int wrongStage, String message, Map<String, Object> eventParams);

    /**
     * Reports the page url, its html and the numeric load error code.
     */
    void trackWebLoadError(String url, String html, int errorCode);

    /**
     * 视频压缩失败
     */
    void trackVideoCompressFailed(String errorInfo);
}
