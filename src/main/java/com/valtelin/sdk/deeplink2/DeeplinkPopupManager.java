/*
 * Handles the enter-server stage (stage 2) through a single shared instance. dispatchStage sends
 * the role's stage-2 request to the enter-server v2 endpoint. onServerResult moves reply handling
 * to the main thread. There the reply is checked and its data processed, and if the action
 * registered as deeplinkPopup says its flow should run, that action is started on the task
 * executor with a listener that only logs completion. Any other stage is only logged.
 */
package com.valtelin.sdk.deeplink2;

import android.content.Context;

import com.valtelin.sdk.action2.DeeplinkPopupAction;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.deeplink.BaseDeeplinkManager;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.json.TaskExecutor;
import com.valtelin.sdk.popup.ActionHandler;
import com.valtelin.sdk.prefs.RoleInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * Coordinator for the deeplink popup on the enter-server stage. It requests the stage data from the
 * server and, when deeplink popup data is present, runs {@link DeeplinkPopupAction} as a prioritized flow.
 */
public final class DeeplinkPopupManager extends BaseDeeplinkManager {

    private static final String TAG = "GlobalDPPopupTCACoreMgr";

    /**
     * The static server-reply handler calls back into this instance for its tag, data processing
     * and priority check.
     */
    public static final DeeplinkPopupManager INSTANCE = new DeeplinkPopupManager();

    private DeeplinkPopupManager() {
        // no-op
    }

    @Override
    public void init(Context context) {
        // Registered under the same key that handlePriorityStage looks up, so renaming only one
        // side makes that lookup fail and the popup flow never starts.
        registerAction("deeplinkPopup", new DeeplinkPopupAction("deeplinkPopup"));
    }

    @Override
    protected ActionHandler createHandler() {
        return null;
    }

    @Override
    protected <T> void dispatchStage(Context context, int stage, T data, Map<String, String> otherMap) {
        if (stage == 2) {
            // Only stage 2 is handled, and its data must be a RoleInfo or this cast throws.
            requestDeeplinkPopup(context, (RoleInfo) data, otherMap);
        } else {
            LogHelper.i(TAG, "Unsupported stage:" + stage + "!");
        }
    }

    private final void requestDeeplinkPopup(Context context, RoleInfo roleData, Map<String, String> otherMap) {
        ApiEndpoints endpoints = ApiEndpoints.INSTANCE;
        String enterServerEndpoint = endpoints.getEnterServerV2Url();
        super.requestStageData(context, 2, roleData, enterServerEndpoint, super.createContinuation(2, roleData, otherMap));
    }

    @Override
    protected <T> boolean handlePriorityStage(Context context, int stage, JSONObject result, T data, Runnable continuation) {
        if (stage == 2) {
            Object handler = (BaseDeeplinkManager.getHandlerMap()).get("deeplinkPopup");
            // A missing entry and an object of another type both count as no action.
            DeeplinkPopupAction deepLinkAction = handler instanceof DeeplinkPopupAction ? (DeeplinkPopupAction)handler : null;
            if (deepLinkAction == null || !deepLinkAction.shouldExecuteDeeplinkFlow()) {
                return false;
            }

            LogHelper.i(TAG, "Deeplink popup data found. Starting prioritized flow.");
            DeeplinkPopupAction deeplinkAction = deepLinkAction;
            // The action runs on the executor and this method returns true without waiting for it;
            // completion goes only to the logging listener.
            TaskExecutor.getInstance().execute(() -> showDeeplinkAction(deeplinkAction,context));
            return true;
        }
        return false;
    }

    private static final void showDeeplinkAction(DeeplinkPopupAction deeplinkAction, Context context) {
        deeplinkAction.parseAndExecute(context, new DeeplinkPopupFinishListener());
    }

    @Override
    protected <T> void onServerResult(Context context, int stage, JSONObject result, T data) {
        // Reply handling is posted to the main thread rather than run on the thread that delivered
        // the result.
        Runnable runnable = () -> handleServerReturn(result, stage, data, context);
        TaskExecutor.getInstance().runOnMainThread(runnable);
    }

    private static final void handleServerReturn(JSONObject result, int stage, Object data, Context context) {
        String prefix = "handleServerReturnSucc success, result:";
        String resultText = StringUtils.safeString(result);
        LogHelper.i(INSTANCE.getTag(), prefix + resultText);
        // org.json optInt gives 0 for a missing or non-numeric result, so only a result of exactly
        // 1 with a data object goes on; e.g. {"result":1,"data":{}} is processed, while
        // {"result":1} alone is logged as a failure.
        Integer res = result != null ? result.optInt("result") : null;
        JSONObject data2 = result != null ? result.optJSONObject("data") : null;
        if (res == null || res != 1 || data2 == null) {
            LogHelper.e(INSTANCE.getTag(), "Request to server failed or data is null. Result: " + result);
        } else {
            // The inner data object, not the whole reply, is processed before the priority check
            // runs.
            INSTANCE.processData(stage, data2, data);
            // The boolean result is ignored, and the continuation passed in does nothing.
            INSTANCE.handlePriorityStage(context, stage, data2, data, DeeplinkPopupManager::onFlowDone);
        }
    }

    private static final void onFlowDone() {
        // do nothing.
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
