/*
 * Function-level events across the SDK: init, login and bind calls and callbacks, purchases, role
 * server and character actions, user center, sharing and inviting.
 */
package com.valtelin.sdk.core.monitor.handler;

import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.share.SocialType;
import com.valtelin.sdk.config3.RoleData;

import java.util.Map;

public interface ISDKFuncEventHandler {

    /**
     * Deprecated together with the privacy dialog event; the login stage table still lists a
     * show_privacy_dialog stage.
     */
    @Deprecated
    void trackShowPrivacy();

    void trackSDKInit(Map<String, Object> initParams);

    void trackLoginCallback(Map<String, Object> extraParams);

    /**
     * The map-based overload above replaces this plain-text callback form.
     */
    @Deprecated
    void trackLoginCallback(String callbackMsg);

    void trackBindCallback(Map<String, Object> callbackMsg);

    /**
     * Bind callbacks have both a map and a plain-string form, neither deprecated.
     */
    void trackBindCallback(String callBackMsg);

    /**
     * The SDK version string is recorded with each login or bind call.
     */
    void trackCallLogin(String sdkVersion);

    void trackUseLoginCache(String loginType, Map<String, Object> loginCache);

    void trackCallBind(String sdkVersion);

    void trackCallPurchase(PurchaseInfo purchaseInfo);


    void trackAddServer(RoleData roleData);

    /**
     * Second form also passes a local role id mapping with the role data.
     */
    void trackAddServer(RoleData roleData, Map<String, Object> localRoleIdMapping);

    void trackCreateCharacter(RoleData roleData);

    void trackUserCenter(String eventType);

    /**
     * Three overloads attach a business tag, an action with gift id, or an action map to a
     * purchase.
     */
    void trackConcretePurchase(PurchaseInfo purchaseInfo, String business);

    void trackConcretePurchase(PurchaseInfo purchaseInfo, String action, String giftId);

    void trackConcretePurchase(PurchaseInfo purchaseInfo, String business, Map<String, Object> actionMap);

    void trackShare(SocialType socialType, String share);

    void trackInvite(SocialType socialType, String invite);
}
