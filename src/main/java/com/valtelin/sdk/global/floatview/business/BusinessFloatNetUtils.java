/*
 * Builds and sends three signed requests about a business float window: an eligibility check
 * before showing it, a red-dot click report and a close report. Each method reads the product id,
 * game code and secret key from the SDK data map and the current user's account and role fields.
 * It then takes one timestamp, signs a concatenation that ends with that timestamp and the secret
 * key, fills a request map, and hands the map to RequestSender with an endpoint from ApiEndpoints.
 * Only the eligibility check reports back to the caller, through EligibilityCallback; the two
 * report requests just log their outcome. The class keeps no state between calls.
 */
package com.valtelin.sdk.global.floatview.business;

import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.security.SignUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.model.DataMap;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.prefs.RoleInfo;
import com.valtelin.sdk.http.RequestSender;

import java.util.AbstractMap;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BusinessFloatNetUtils {

    private static final String TAG = "BusinessFloatNetUtils";

    private BusinessFloatNetUtils() {
    }

    /**
     * 通过判断接口 判断该浮窗是否具备变身条件
     */
    public final void requestShowEligibility(BusinessFloatTask task,
                                             RoleInfo currentRoleInfo,
                                             final Function0<Unit> onRoleChanged,
                                             final Function1<? super Boolean, Unit> onEligible,
                                             final Function0<Unit> onRejected,
                                             final Function0<Unit> onError) {

        // EligibilityCallback turns the response into one of the four callbacks. It calls
        // onRoleChanged if the role switched while the request was in flight. Otherwise it calls
        // onEligible or onRejected on success, and onError on failure.
        LogHelper.i(TAG, "requestShowEligibility: tcaActionId=" + task.getTcaActionId() + " activityId=" + task.getConfig().getActivityId());

        DataMap dataMap = SDKInformation.getInstance().getDataMap();
        String productId = dataMap.getStringData("PRODUCTID");
        String gameCode = dataMap.getStringData("GAMECODE");
        String secretKey = dataMap.getStringData("SECRETKEY");
        UserInformation userInformation = UserInformation.getInstance();

        // One timestamp serves both the signature and the timeStamp field, so the signed text
        // matches what is sent.
        String timeStamp = ActivityUtils.getTimeStamp();
        String eventName = task.getEventName();
        String eventValue = task.getEventValue();
        // Java concatenation turns null into the text "null", so a missing event value is set to
        // empty first; the signature then covers the same empty string that goes out in
        // eventValue.
        if (eventValue == null) {
            eventValue = "";
        }
        // The signed text is eventName, eventValue, tcaActionId, timestamp and secret key joined
        // with no separators; for example "login", "" and "42" give "login42" followed by the
        // timestamp and key. The key itself is never put in the map.
        String signStr = eventName + eventValue + task.getTcaActionId() + timeStamp + secretKey;
        String sign = SignUtils.sign(signStr);

        AbstractMap requestEntity = RequestEntity.obtain();
        requestEntity.put("gameId", productId);
        requestEntity.put("gameCode", gameCode);
        requestEntity.put("timeStamp", timeStamp);
        requestEntity.put("loginAccount", userInformation.getLoginAccount());
        requestEntity.put("uid", userInformation.getUserId());
        requestEntity.put("eventName", eventName);
        requestEntity.put("eventValue", eventValue);
        requestEntity.put("tcaActionId", task.getTcaActionId());
        requestEntity.put("roleId", userInformation.getRoleId());
        requestEntity.put("roleName", userInformation.getRoleName());
        requestEntity.put("roleLevel", userInformation.getRoleLevel());
        requestEntity.put("serverId", userInformation.getServerId());
        requestEntity.put("sign", sign);
        requestEntity.put("strategyId", String.valueOf(task.getConfig().getActivityId()));

        // The role captured before sending goes to the callback, which compares it by reference
        // with the manager's role when the response arrives.
        RequestSender.getInstance().sendRequest(
                LAASGlobalApplicationProxy.getContext(),
                ApiEndpoints.INSTANCE.getCheckFloatUrl(),
                requestEntity,
                new EligibilityCallback(currentRoleInfo, task, onRoleChanged, onEligible, onRejected, onError));
    }

    public final void reportRedDotClick(BusinessFloatTask task) {

        DataMap dataMap = SDKInformation.getInstance().getDataMap();
        String productId = dataMap.getStringData("PRODUCTID");
        String gameCode = dataMap.getStringData("GAMECODE");
        String secretKey = dataMap.getStringData("SECRETKEY");
        UserInformation userInformation = UserInformation.getInstance();

        String timeStamp = ActivityUtils.getTimeStamp();
        // Unlike the eligibility check, this signature joins productId, uid, tcaActionId,
        // timestamp and secret key; the event name and value are neither signed nor sent.
        String signStr = productId + userInformation.getUserId() + task.getTcaActionId() + timeStamp + secretKey;
        String sign = SignUtils.sign(signStr);

        AbstractMap requestEntity = RequestEntity.obtain();
        requestEntity.put("gameId", productId);
        requestEntity.put("gameCode", gameCode);
        requestEntity.put("timeStamp", timeStamp);
        requestEntity.put("loginAccount", userInformation.getLoginAccount());
        requestEntity.put("uid", userInformation.getUserId());
        requestEntity.put("roleId", userInformation.getRoleId());
        requestEntity.put("roleName", userInformation.getRoleName());
        requestEntity.put("roleLevel", userInformation.getRoleLevel());
        requestEntity.put("serverId", userInformation.getServerId());
        requestEntity.put("tcaActionId", task.getTcaActionId());
        requestEntity.put("sign", sign);
        requestEntity.put("strategyId", String.valueOf(task.getConfig().getActivityId()));

        // This uses the sendRequest overload with an extra integer argument, which the other two
        // requests do not pass.
        RequestSender.getInstance().sendRequest(
                LAASGlobalApplicationProxy.getContext(),
                ApiEndpoints.INSTANCE.getClickCallbackUrl(),
                requestEntity,
                1,
                new RedDotClickCallback(task));
    }

    /**
     * The close report is signed the same way as the red-dot report, and ReportCloseCallback only
     * logs its result.
     */
    public final void reportClose(BusinessFloatTask task, BusinessFloatViewManager.DismissReason reason) {

        DataMap dataMap = SDKInformation.getInstance().getDataMap();
        String productId = dataMap.getStringData("PRODUCTID");
        String gameCode = dataMap.getStringData("GAMECODE");
        String secretKey = dataMap.getStringData("SECRETKEY");
        UserInformation userInformation = UserInformation.getInstance();

        String timeStamp = ActivityUtils.getTimeStamp();
        String signStr = productId + userInformation.getUserId() + task.getTcaActionId() + timeStamp + secretKey;
        String sign = SignUtils.sign(signStr);

        AbstractMap requestEntity = RequestEntity.obtain();
        requestEntity.put("gameId", productId);
        requestEntity.put("gameCode", gameCode);
        requestEntity.put("timeStamp", timeStamp);
        requestEntity.put("loginAccount", userInformation.getLoginAccount());
        requestEntity.put("uid", userInformation.getUserId());
        requestEntity.put("roleId", userInformation.getRoleId());
        requestEntity.put("roleName", userInformation.getRoleName());
        requestEntity.put("roleLevel", userInformation.getRoleLevel());
        requestEntity.put("serverId", userInformation.getServerId());
        requestEntity.put("tcaActionId", task.getTcaActionId());
        requestEntity.put("msg", reason.name().toLowerCase(Locale.ROOT));
        requestEntity.put("sign", sign);
        requestEntity.put("strategyId", String.valueOf(task.getConfig().getActivityId()));

        RequestSender.getInstance().sendRequest(
                LAASGlobalApplicationProxy.getContext(),
                ApiEndpoints.INSTANCE.getFloatCallbackUrl(),
                requestEntity,
                new ReportCloseCallback(reason, task));
    }

    /**
     * Single shared instance; the constructor is private, so callers go through INSTANCE.
     */
    public static final BusinessFloatNetUtils INSTANCE = new BusinessFloatNetUtils();
}
