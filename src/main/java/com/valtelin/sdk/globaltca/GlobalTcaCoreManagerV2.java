/*
 * A singleton TCA manager that registers actions, adding deeplinkPopup, showPurchaseMsg and
 * dummyAction, and uses V2 endpoints for the enter-server and check-TCA requests. Its main extra
 * step is tryHandlePrioritized. In stage 2, when the deeplink popup has data to show, registered
 * actions with priority 2 and a smaller retry-count weight are initialised on the main thread and
 * recorded as excluded. The deeplink popup is then shown, and the continuation is passed to a
 * DeeplinkFinishCallback so it resumes when that popup flow ends. In every other case exclusions
 * are cleared and false is returned.
 */
package com.valtelin.sdk.globaltca;

import android.content.Context;

import com.valtelin.sdk.action2.LogUploadAction;
import com.valtelin.sdk.action2.ShowPurchaseMsgAction;
import com.valtelin.sdk.action2.TcaDummyAction;
import com.valtelin.sdk.action3.AppScoreAction;
import com.valtelin.sdk.action3.DeeplinkPopupAction;
import com.valtelin.sdk.action3.GameButtonAction2;
import com.valtelin.sdk.action3.PopupActionV2Action;
import com.valtelin.sdk.action3.PopupScoreAction;
import com.valtelin.sdk.action3.PrivacyAction;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.global.utils.GlobalResourceProvider;
import com.valtelin.sdk.interceptor2.EventReporter;
import com.valtelin.sdk.interceptor2.TcaActionInterceptor;
import com.valtelin.sdk.tca.TcaAction;
import com.valtelin.sdk.tca2.TcaCoreManager;
import com.valtelin.sdk.util.ExecutorManager;

import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * TCA核心管理模块，负责分阶段触发及与服务器交互。
 */
public final class GlobalTcaCoreManagerV2 extends TcaCoreManager {
    private static final String MANAGER_NAME = "GlobalTCACoreMgrV2";

    // 单例实例
    public static final GlobalTcaCoreManagerV2 INSTANCE = new GlobalTcaCoreManagerV2();
    /**
     * This is created on the first getInterceptor call with the V2 check path, and reused after
     * that.
     */
    private static EventReporter coreInstance;

    private GlobalTcaCoreManagerV2() {
        // 私有构造函数
    }

    /**
     * 初始化并注册预定义的TCA Action。
     *
     * @param context 应用上下文
     */
    @Override
    public void init(Context context) {
        // The superclass is initialised before any action is registered.
        super.init(context);

        registerAction("refreshRiverSdk", GlobalResourceProvider.INSTANCE.getUiAdapter().getTcaAction());
        registerAction("sdkPopup", new PopupActionV2Action("sdkPopup"));
        registerAction("appScore", new AppScoreAction("appScore"));
        registerAction("openRule", new PrivacyAction("openRule"));
        registerAction("uploadLog", new LogUploadAction("uploadLog"));
        registerAction("gameButton", new GameButtonAction2("gameButton"));
        registerAction("popupScore", new PopupScoreAction("popupScore"));
        registerAction("deeplinkPopup", new DeeplinkPopupAction("deeplinkPopup"));
        // The shared ShowPurchaseMsgAction.INSTANCE is registered, rather than a new object.
        registerAction("showPurchaseMsg", ShowPurchaseMsgAction.INSTANCE);
        registerAction("dummyAction", new TcaDummyAction("dummyAction"));
    }

    @Override
    protected EventReporter getInterceptor() {
        if (coreInstance == null) {
            String tcaCheckPath = ApiEndpoints.INSTANCE.getSdkInitCheckTcaV2Path();
            coreInstance = new TcaActionInterceptor(tcaCheckPath);
        }
        return coreInstance;
    }

    @Override
    protected <T> void onStageStart(Context context, int stage, T roleInfo, Map<String, String> popupTrackEventInfo) {
        switch (stage) {
            case 1:
                dispatchStageOne(context, popupTrackEventInfo);
                break;
            case 2:
                // This is a direct cast: a null role passes through, but any object that is not a
                // RoleData throws ClassCastException.
                dispatchStageTwo(context, (RoleData) roleInfo, popupTrackEventInfo);
                break;
        }
    }

    private void dispatchStageOne(Context context, Map<String, String> popupTrackEventInfo) {
        requestServer(context, 1, null, ApiEndpoints.INSTANCE.getSdkInitPath(), buildRequestParams(1, null, popupTrackEventInfo));
    }

    private void dispatchStageTwo(Context context, RoleData roleInfo, Map<String, String> popupTrackEventInfo) {
        requestServer(context, 2, roleInfo, ApiEndpoints.INSTANCE.getSdkInitEnterServerV2Path(), buildRequestParams(2, roleInfo, popupTrackEventInfo));
    }

    @Override
    protected <T> boolean tryHandlePrioritized(Context context, int stage, JSONObject resultObj, T roleInfo, Runnable continuation) {
        if (stage == 2) {
            // If no deeplinkPopup is registered, or it has another type, deeplinkAction is null
            // and the normal path below runs.
            Object deeplinkAction2 = TcaCoreManager.getActions().get("deeplinkPopup");
            DeeplinkPopupAction deeplinkAction = deeplinkAction2 instanceof DeeplinkPopupAction ? (DeeplinkPopupAction) deeplinkAction2 : null;
            if (deeplinkAction != null && deeplinkAction.shouldExecuteDeeplinkFlow()) {
                LogHelper.i(MANAGER_NAME, "Deeplink popup data found. Starting prioritized flow.");
                Set<String> excludeTypes = new LinkedHashSet<String>();
                // The deeplink action's retry count is the threshold weight that other actions are
                // compared against.
                int popupWeight = deeplinkAction.getRetryCount();

                for (TcaAction action : TcaCoreManager.getActions().values()) {
                    // Only actions whose priority equals the stage and whose weight is below the
                    // threshold pass. For example, with a deeplink weight of 7, AppScoreAction
                    // (priority 2, weight 5) is initialised early, while an action with weight 7
                    // or more, or with another priority, is skipped.
                    if (action.getPriority() != stage || action.getRetryCount() >= popupWeight) {
                        continue;
                    }
                    LogHelper.i(MANAGER_NAME, "Dispatching initialization for higher priority action " + action.getActionType()
                            + " (weight: " + action.getRetryCount() + ") before deeplink popup (weight: " + popupWeight + ").");
                    // Each init is posted to the main thread here; the deeplink popup task is
                    // posted later, after this loop.
                    ExecutorManager.getInstance().runOnMainThread(() -> GlobalTcaCoreManagerV2.initActionOnMainThread(action, context));
                    // This records the action type, such as "GlobalAppScoreAction", not the key
                    // the action is registered under.
                    excludeTypes.add(action.getActionType());
                }
                // 记录已提前初始化的Action
                setExcludedActions(!excludeTypes.isEmpty() ? excludeTypes : null);
                // 在主线程展示Deeplink弹窗
                ExecutorManager.getInstance().runOnMainThread(() -> GlobalTcaCoreManagerV2.showDeeplinkPopup(deeplinkAction, context, continuation));
                // True is returned as soon as the tasks are posted, before any of them has run.
                return true;
            }
        }
        // Clearing here stops exclusions from an earlier prioritized run from carrying into a
        // normal stage.
        setExcludedActions(null);
        return false;
    }

    /**
     * This static helper is what the posted lambda runs, so each init happens on the main thread.
     */
    private static final void initActionOnMainThread(TcaAction action, Context context) {
        LogHelper.i(MANAGER_NAME, "Executing initialization for higher priority action " + action.getActionType() + " on main thread.");
        action.init(context);
    }

    private static final void showDeeplinkPopup(DeeplinkPopupAction deeplinkAction, Context context, Runnable continuation) {
        // The continuation is wrapped so it runs on the main thread once the deeplink flow reports
        // it has finished.
        deeplinkAction.activateDeeplinkPopup(context, new DeeplinkFinishCallback(continuation));
    }

    @Override
    public String getLogTag() {
        return MANAGER_NAME;
    }
}
