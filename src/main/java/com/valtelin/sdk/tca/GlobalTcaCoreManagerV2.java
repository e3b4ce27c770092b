/*
 * Current TCA core manager: registers actions including deeplinkPopup, routes stage 1 to the SDK
 * init path and stage 2 to the V2 enter-server path, and caches one static TcaTriggerRequest
 * config. At stage 2, tryPrioritizedDeeplink can take over the rest of the chain. It posts init
 * for actions that outrank the deeplink popup, reports their names, then posts the popup, whose
 * DeeplinkFinishCallback resumes the original runnable.
 */
package com.valtelin.sdk.tca;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.action3.AppScoreAction;
import com.valtelin.sdk.action2.DeeplinkPopupAction;
import com.valtelin.sdk.action2.GameButtonAction;
import com.valtelin.sdk.action2.OpenRuleAction;
import com.valtelin.sdk.action2.PopupActionV2;
import com.valtelin.sdk.action2.PopupScoreAction;
import com.valtelin.sdk.action2.TcaDummyAction;
import com.valtelin.sdk.logupload.UploadLogAction;
import com.valtelin.sdk.tcacore.BaseCoreManagerV2;
import com.valtelin.sdk.tcaaction.TcaAction;
import com.valtelin.sdk.tcaconfig.TcaConfig;
import com.valtelin.sdk.tcaconfig.TcaTriggerRequest;
import com.valtelin.sdk.prefs.RoleInfo;
import com.valtelin.sdk.thread.MainThreadHandler;
import com.valtelin.sdk.util.ResourceProvider;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class GlobalTcaCoreManagerV2 extends BaseCoreManagerV2 {
    private static final String TAG = "GlobalTCACoreMgrV2";

    private static TcaConfig coreConfig;

    public static final GlobalTcaCoreManagerV2 INSTANCE = new GlobalTcaCoreManagerV2();

    private GlobalTcaCoreManagerV2() {
    }

    /**
     * 注册所有 TCA Action
     * 每个 Action 负责自己的业务逻辑
     */
    @Override
    public void registerActions(Context context) {
        super.registerActions(context);
        registerAction("refreshRiverSdk", ResourceProvider.INSTANCE.getUIAdapter().getBrandPath()); // 岸流刷新Action
        registerAction("sdkPopup", new PopupActionV2("sdkPopup")); // 弹窗Action
        registerAction("appScore", new AppScoreAction("appScore")); // 好评奖励Action
        registerAction("openRule", new OpenRuleAction("openRule")); // 打开规则Action
        registerAction("uploadLog", new UploadLogAction("uploadLog")); // 上传日志Action
        registerAction("gameButton", new GameButtonAction("gameButton")); // 游戏按钮Action
        registerAction("popupScore", new PopupScoreAction("popupScore")); // 弹窗和好评奖励Action
        // tryPrioritizedDeeplink looks this action up by this exact name; under any other name the
        // prioritized flow never starts.
        registerAction("deeplinkPopup", new DeeplinkPopupAction("deeplinkPopup")); // Deeplink处理Action
        registerAction("dummyAction", new TcaDummyAction("dummyAction"));
    }

    @Override
    protected TcaConfig createConfig() {
        // Created on the first call and reused afterwards, since coreConfig is static.
        if (coreConfig == null) {
            String tcAddress = ApiEndpoints.INSTANCE.getSdkInitCheckTcaV2Path();
            coreConfig = new TcaTriggerRequest(tcAddress);
        }
        return coreConfig;
    }

    @Override
    protected <T> void dispatchStage(Context ctx, int stage, T data, Map<String, String> resultMap) {
        switch (stage) {
            case 1:
                runStageOne(ctx, resultMap);
                return;
            case 2:
                // 发送请求，告诉服务器用户已登入成功
                runStageTwo(ctx, (RoleInfo) data, resultMap);
                return;
        }
    }

    private final void runStageOne(final Context ctx, Map<String, String> resultMap) {
        int stage = 1;
        String address = ApiEndpoints.INSTANCE.getSdkInitPath();

        dispatchStageWithTask(
                ctx,
                stage,
                null,
                address,
                createStageTask(stage, (Object) null, resultMap));
    }

    private final void runStageTwo(Context context, RoleInfo roleInfo, Map<String, String> resultMap) {
        int stage = 2;
        String address = ApiEndpoints.INSTANCE.getSdkInitEnterServerV2Path();

        dispatchStageWithTask(
                context,
                stage,
                roleInfo,
                address,
                createStageTask(stage, roleInfo, resultMap));
    }

    @Override
    protected <T> boolean tryPrioritizedDeeplink(Context activity, int stage, JSONObject txData, T data, Runnable originalRunnable) {
        // Only stage 2 can start the deeplink flow; every path through this method calls
        // onPrioritizedSetReady exactly once.
        if (stage == 2) {
            Object baseAction = getActions().get("deeplinkPopup");
            // A missing entry and an entry of another type both yield null, which leads to the
            // non-deeplink branch.
            DeeplinkPopupAction deeplinkAction = (baseAction instanceof DeeplinkPopupAction) ? (DeeplinkPopupAction) baseAction : null;

            if (deeplinkAction != null && deeplinkAction.shouldExecuteDeeplinkFlow()) {
                LogHelper.i(TAG, "Deeplink popup data found. Starting prioritized flow.");
                Set<String> prioritizedInits = new LinkedHashSet<>();
                int deeplinkOrder = deeplinkAction.getOrder();
                for (TcaAction actionInMap : getActions().values()) {
                    // Lower order means higher priority. With deeplink order 5 and stage-2 actions
                    // of order 1, 3, 5 and 7, only 1 and 3 get init tasks; the strict comparison
                    // also keeps the deeplink action itself out.
                    if (actionInMap.getActionType() == stage && actionInMap.getOrder() < deeplinkOrder) {
                        LogHelper.i(TAG, "Dispatching initialization for higher priority action " + actionInMap.getActionName() + " (weight: " + actionInMap.getOrder() + ") before deeplink popup (weight: " + deeplinkOrder + ").");
                        MainThreadHandler instance = MainThreadHandler.getInstance();
                        instance.post(() -> initActionOnMain(actionInMap, activity));
                        // The LinkedHashSet keeps names in iteration order and one entry per name.
                        prioritizedInits.add(actionInMap.getActionName());
                    }
                }

                // An empty set is reported as null, the same value the non-deeplink paths send.
                onPrioritizedSetReady(prioritizedInits.isEmpty() ? null : prioritizedInits);

                // Wrap the original remaining chain with callback
                MainThreadHandler.getInstance().post(() -> runDeeplinkPopup(deeplinkAction, activity, originalRunnable));
                // Returns true only on this path, where the popup flow has been started.
                return true;
            } else {
                onPrioritizedSetReady((Set<String>) null);
                return false;
            }
        }

        onPrioritizedSetReady((Set<String>) null);
        return false;
    }

    private static final void initActionOnMain(TcaAction actionInMap, Context activity) {
        LogHelper.i(TAG, "Executing initialization for higher priority action " + actionInMap.getActionName() + " on main thread.");
        actionInMap.init(activity);
    }

    private static final void runDeeplinkPopup(DeeplinkPopupAction deeplinkAction, Context activity, Runnable originalRunnable) {
        deeplinkAction.parseAndExecute(activity, new DeeplinkFinishCallback(originalRunnable));
    }

    @Override
    public String getName() {
        return TAG;
    }
}
