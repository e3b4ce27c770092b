/*
 * Runs the deeplink popup flow as a singleton TCA manager. init registers one DeeplinkPopupAction
 * under "deeplinkPopup". When stage 2 starts, the role data and extra values are posted to the SDK
 * enter-server path. On a reply with result 1 and a data object, the data is handled and then
 * checked by tryHandlePrioritized. If the registered action says the deeplink flow should run, its
 * popup is started on the main thread with a finish listener that only logs. Any other stage is
 * only logged.
 */
package com.valtelin.sdk.deeplink2;

import android.content.Context;

import com.valtelin.sdk.action3.DeeplinkPopupAction;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.interceptor2.EventReporter;
import com.valtelin.sdk.tca2.TcaCoreManager;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * deeplink 流程的管理类
 */
public final class DeepLinkPopupMgr extends TcaCoreManager {
    /**
     * Same literal that DeepLinkFinishListener logs under, so the whole flow shows under one tag.
     */
    private static final String TAG = "GlobalDPPopupTCACoreMgr";

    private DeepLinkPopupMgr() {
    }

    /**
     * The static handleServerReturn reaches manager state only through this instance.
     */
    public static final DeepLinkPopupMgr INSTANCE = new DeepLinkPopupMgr();

    @Override
    public void init(Context context) {
        // The key must match the lookup in tryHandlePrioritized; until init has run, that lookup
        // finds no DeeplinkPopupAction and the method returns false.
        registerAction("deeplinkPopup", new DeeplinkPopupAction("deeplinkPopup"));
    }

    /**
     * 处理优先级TcaAction，处理deeplink流程
     *
     * @return 是否有处理该deeplink tca处理
     */
    @Override
    protected <T> boolean tryHandlePrioritized(Context context, int stageType, JSONObject data, T extraData, Runnable nextStage) {
        // Only stage 2, the one stage onStageStart sends a request for, can start the deeplink
        // flow.
        if (stageType != 2) {
            return false;
        }
        Object deeplinkPopupAction = getActions().get("deeplinkPopup");
        // Anything under the key that is not a DeeplinkPopupAction, null included, fails the
        // instanceof check, and then shouldExecuteDeeplinkFlow is not called.
        if (deeplinkPopupAction instanceof DeeplinkPopupAction && ((DeeplinkPopupAction) deeplinkPopupAction).shouldExecuteDeeplinkFlow()) {
            LogHelper.i(TAG, "Deeplink popup data found. Starting prioritized flow.");
            // 调用 DeeplinkPopupAction 的 activateDeeplinkPopup 方法，并传入完成回调
            ExecutorManager.getInstance().runOnMainThread(() -> runDeepLinkAction((DeeplinkPopupAction) deeplinkPopupAction, context));
            // True is returned as soon as the popup is posted, before it is shown.
            return true;
        }
        return false;
    }

    private static final void runDeepLinkAction(DeeplinkPopupAction deeplinkPopupAction, Context context) {
        // Each run gets a new finish listener.
        deeplinkPopupAction.activateDeeplinkPopup(context, new DeepLinkFinishListener());
    }

    @Override
    protected <T> void onStageStart(Context context, int stageType, T extraData, Map<String, String> extra) {
        if (stageType == 2) {
            // For stage 2, extraData must be a RoleData (or null), or the cast throws
            // ClassCastException.
            handleRoleData(context, (RoleData) extraData, extra);
        } else {
            LogHelper.i(TAG, "Unsupported stage:" + stageType + "!");
        }
    }

    private final void handleRoleData(final Context context, final RoleData roleData, final Map<String, String> extra) {
        // The stage and role data given to requestServer are also used to build the request
        // parameters.
        requestServer(context, 2, roleData, ApiEndpoints.INSTANCE.getSdkInitEnterServerV2Path(), buildRequestParams(2, roleData, extra));
    }

    @Override
    protected <T> void handleServerReturn(Context context, int stage, JSONObject result, T extraData) {
        // The reply is processed through ExecutorManager.execute, not directly in this call.
        Runnable runnable = () -> handleServerReturn(result, stage, extraData, context);
        ExecutorManager.getInstance().execute(runnable);
    }

    private static final void handleServerReturn(JSONObject jsonObject, int stage, Object roleData, Context context) {
        LogHelper.i(INSTANCE.getLogTag(), "handleServerReturnSucc success, result:" + StringUtils.toLogString(jsonObject));
        // optInt gives 0 when "result" is absent, so result is null only when the reply itself is
        // null; for example, {"result":0} is logged as a failure and nothing else runs.
        Integer result = jsonObject != null ? jsonObject.optInt("result") : null;
        JSONObject data = jsonObject != null ? jsonObject.optJSONObject("data") : null;
        if (result == null || result != 1 || data == null) {
            LogHelper.e(INSTANCE.getLogTag(), "Request to server failed or data is null. Result: " + jsonObject);
            return;
        }
        // The data is handled before the prioritized check runs, using the stage the request was
        // made for.
        INSTANCE.handleData(stage, data, roleData);
        // 在这里调用 tryHandlePrioritized 来处理 deeplink 流程
        INSTANCE.tryHandlePrioritized(context, stage, data, roleData, DeepLinkPopupMgr::doNothing);
    }

    /**
     * Passed as the next-stage callback for the prioritized check.
     */
    private static final void doNothing() {
    }

    @Override
    protected EventReporter getInterceptor() {
        // Supplies no event reporter for this manager.
        return null;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }
}
