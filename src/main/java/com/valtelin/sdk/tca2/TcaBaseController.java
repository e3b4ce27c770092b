/*
 * Loads per-stage configuration from a server, hands it to registered actions, and runs those
 * actions when matching events are dispatched. A subclass starts a stage through runStage, which
 * clears that stage's triggers and calls executeStage. collectRequestParams and requestServer are
 * there for building and sending the stage request. A successful response is processed on a
 * background executor: handleData, then handleTcaData (which registers triggers), then action init
 * on the main thread. dispatchEvent later matches the stored triggers and posts runTrigger to the
 * main thread. The trigger map is guarded by its own monitor, while the action map is static and
 * shared by every controller.
 */
package com.valtelin.sdk.tca2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.tca.model.RecordEvent;
import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.core.view.SDKProgressDialog;
import com.valtelin.sdk.eventrecord.BaseEventRecordService;
import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.interceptor2.Interceptor2;
import com.valtelin.sdk.listener4.ActionFinishedListener;
import com.valtelin.sdk.listener4.ContinueListener;
import com.valtelin.sdk.listener4.TriggerListener;
import com.valtelin.sdk.dao.TCADao;
import com.valtelin.sdk.tca.AbstractTcaAction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself as the ActionFinishedListener to every action.execute call, but its onFinished
 * does nothing, so finishing an action has no effect here.
 */
@Deprecated
public abstract class TcaBaseController implements ActionFinishedListener {

    /**
     * 延时关闭进度弹框的时间（毫秒）
     */
    private static final int DISMISS_DELAY_MS = 3000;
    /**
     * Set and cleared only inside main-thread runnables; non-null means a dialog was created and
     * has not yet been dismissed.
     */
    private SDKProgressDialog progressDialog;
    /**
     * Holds the data from the latest runStage call; dispatchEvent forwards it to the tracker, so
     * recorded events carry the most recent stage data.
     */
    private Object stageData = null;

    /**
     * False both when no dialog was created and when one exists but is hidden.
     */
    private boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * 子类实现：执行指定 stage 的逻辑
     */
    protected abstract <T> void executeStage(Context context, int stage, T data, Map<String,String> updateTime);

    public abstract String getLogTag();
    /**
     * 清理该 stage 的 trigger 后执行该 stage
     */
    public <T> void runStage(Context ctx, int stage, T data, Map<String,String> updateTime) {
        // Runs before executeStage so the new stage's response rebuilds that stage's triggers
        // instead of adding to the previous set.
        removeTriggersForStage(stage);
        stageData = data;
        executeStage(ctx, stage, data, updateTime);
    }
    public void initTracker(Context ctx) {
        // Must run before registerAction, because the tracker is handed to each AbstractTcaAction
        // only at registration; actions registered earlier keep whatever tracker was set then,
        // possibly null.
        tracker = new BaseEventRecordService(new TCADao(ctx));
    }


    /**
     * Static, so every controller instance and subclass shares one registry keyed by action type,
     * and a later registration under the same type replaces the earlier one; access is not
     * synchronized.
     */
    protected final static Map<String, com.valtelin.sdk.tca.TcaAction<?>> actions = new HashMap<>(8);
    /**
     * 存储trigger
     */
    protected final Map<String, List<Trigger>> triggersByEvent = new HashMap<>();
    protected final Map<String, Set<RecordEvent>> recordEventsByName = new HashMap<>(4);
    private BaseEventRecordService tracker;

    /**
     * An empty type or a null action is ignored without any signal to the caller.
     */
    public <T> void registerAction(String actionType, com.valtelin.sdk.tca.TcaAction<T> action) {
        if (StringUtils.isNotEmpty(actionType) && action != null) {
            if(action  instanceof AbstractTcaAction) {
                ((AbstractTcaAction) action).setEventRecordService(tracker);
            }
            actions.put(actionType, action);
        }
    }

    private void removeTriggersForStage(int stage) {
        // Uses the same lock as registerTriggers, dispatchEvent and runTrigger, so removal never
        // interleaves with a lookup or a registration.
        synchronized (triggersByEvent) {
            if(triggersByEvent.isEmpty()) {
                return;
            }
            for (List<Trigger> triggers : triggersByEvent.values()) {
                if (triggers == null || triggers.isEmpty()) {
                    continue;
                }
                // Walks backwards so index removal does not skip elements: for [A(stage 1),
                // B(stage 2), C(stage 2)] and stage 2, i=2 removes C, i=1 removes B, i=0 keeps A.
                // Null entries are dropped too, and emptied lists stay in the map.
                for (int i = triggers.size() - 1; i >= 0; i--) {
                    if(triggers.get(i)==null || triggers.get(i).getStage() == stage) {
                        triggers.remove(i);
                    }
                }
            }
        }
    }

    private <T> void handleTcaData(int stage, JSONObject data, T prams) {

        JSONArray taListJson = data.optJSONArray("taList");
        // When "taList" is missing, optJSONArray yields null and String.valueOf turns it into
        // "null", which Gson parses to a null list; registerTriggers accepts that and registers
        // nothing.
        List<Trigger> allTriggers = GsonProvider.getGson().fromJson(String.valueOf(taListJson),
                new TypeToken<List<Trigger>>() {}.getType());
        // 首先注册 所有触发器
        registerTriggers(allTriggers, stage);

        // 遍历筛选出与当前 stage 相关的 TcaAction，并依次执行其处理逻辑
        for (com.valtelin.sdk.tca.TcaAction tcaAction : actions.values()) {
            // getPriority is compared with the stage number, so an action's priority decides which
            // stage it belongs to.
            if (tcaAction.getPriority() == stage) { // 仅处理当前阶段相关的 TcaAction
                LogHelper.i(getLogTag(),"handleTcaData action tag:" + tcaAction.getActionType() + " stage:" + tcaAction.getPriority() );
                // Source 1 equals ActionSource.FROM_TCA. The full parsed list is passed on,
                // including triggers that registerTriggers rejected as invalid.
                tcaAction.onTriggerBatch(1, allTriggers, data, prams);
            }
        }
    }

    private void registerTriggers(List<Trigger> allTriggers, int stage) {
        if (allTriggers != null && !allTriggers.isEmpty()) {
            for (Trigger trigger : allTriggers) {
                // Only non-null triggers that report isValid are stored; the rest are skipped
                // silently.
                if (trigger != null && trigger.isValid()) {
                    synchronized (triggersByEvent) {
                        List<Trigger> triggers = triggersByEvent.get(trigger.getEventName());
                        if (triggers == null) {
                            triggers = new ArrayList<>();
                            triggersByEvent.put(trigger.getEventName(), triggers);
                        }
                        // 替换已存在的同一 trigger，并标记所属 stage
                        triggers.remove(trigger);
                        // The stage tag is what lets removeTriggersForStage clear this trigger
                        // when the stage runs again.
                        trigger.setStage(stage);
                        triggers.add(trigger);
                    }
                }
            }
        }
    }

    /**
     * Merges the Bundles from every action of this stage into one. When two actions produce the
     * same key, the later one wins in HashMap iteration order, which is unspecified. Caller params
     * are applied last, so they override action-generated keys.
     */
    protected Map<String, String> collectRequestParams(int stage, Object data,
                                                       Map<String, String> params) {
        Bundle bundle = new Bundle();

        // 收集当前阶段相关的 TcaAction 生成请求参数
        if (!actions.isEmpty()) {
            for (com.valtelin.sdk.tca.TcaAction tcaAction : actions.values()) {
                if (tcaAction.getPriority() != stage) {
                    continue;
                }
                LogHelper.i(getLogTag(),"getRequestParams action tag:" + tcaAction.getActionType() + " stage:" + tcaAction.getPriority() );
                Bundle actionBundle = tcaAction.toBundle(data);
                if (actionBundle != null && !actionBundle.isEmpty()) {
                    bundle.putAll(actionBundle); // 合并各 action 的参数
                }
            }
        }

        // 转换为请求实体并合并入参
        Map<String, String> requestParams = RequestEntity.obtain(bundle);
        if (params != null && !params.isEmpty()) {
            requestParams.putAll(params);
        }
        return requestParams;
    }

    protected <T> void requestServer(Context ctx, int stage, T data, String url, Map<String, String> requestParams) {
        LogHelper.i(getLogTag(), "requestServer url:" + StringUtils.toJsonString(url));
        LogHelper.i(getLogTag(), "requestServer params:" + StringUtils.toJsonString(requestParams));
        // Writes into the caller's map, so requestParams must be non-null and mutable; the log
        // lines above run before this, so they do not show isMerge.
        requestParams.put("isMerge","1");

        // The success path receives the application context, not ctx, so the later action init
        // does not use the caller's context.
        Context appContext = ctx.getApplicationContext();
        DoRequestUtil.getInstance().postRequest(ctx, url, requestParams, new SimpleCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // 成功回调统一交由通用处理方法
                handleServerSuccess(appContext, stage, result, data);
            }

            @Override
            public void callbackError(String errorMsg) {
                // Failure is only logged: no retry is made, and no stage or listener callback
                // follows.
                LogHelper.e(getLogTag(), "requestServer error!! url:" + url);
            }
        });
    }
    private <T> void handleServerSuccess(Context ctx,int stage, JSONObject result, T data) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogHelper.i(getLogTag(), "handleServerReturnSucc success, result:" +
                        StringUtils.toJsonString(result));

                // optInt gives 0 when "result" is absent, so only an explicit 1 together with a
                // "data" object gets processed; any other reply is dropped after logging.
                int resultCode = result.optInt("result");
                JSONObject dataObj = result.optJSONObject("data");

                if (resultCode == 1 && dataObj != null) {
                    // 处理业务数据
                    handleData(stage, dataObj, data);

                    // 处理 TCA 配置数据
                    JSONObject tcaData = dataObj.optJSONObject("tca");
                    LogHelper.i(getLogTag(), "handleServerReturnSucc success, tcaData:" +
                            StringUtils.toJsonString(tcaData));
                    if (tcaData != null) {
                        handleTcaData(stage, tcaData,data);
                    }
                    // Posted only after handleData and handleTcaData have returned, so each
                    // action's init runs after it has seen both data sources.
                    initActionsOnMainThread(ctx,stage);
                    // Only stage 2 reports a monitor event; other stages do nothing here.
                    rligionStageStatus(stage);
                }
            }
        };
        // Moves response processing off the callback thread onto the shared executor.
        ExecutorManager.getInstance().submitTask(runnable);
    }
    /**
     * Posts init for this stage's actions to the main thread and returns at once; init runs later.
     */
    protected void initActionsOnMainThread(Context ctx, int stage) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogHelper.i(getLogTag(),"initActionInMainThread curr stage:"+stage);
                for (com.valtelin.sdk.tca.TcaAction<?> tcaAction : actions.values()) {
                    // 仅处理当前阶段相关的 TcaAction
                    if (tcaAction.getPriority() == stage) {
                        LogHelper.i(getLogTag(),"initActionInMainThread action tag:" + tcaAction.getActionType() + " stage:" + tcaAction.getPriority() );
                        tcaAction.init(ctx);
                    }
                }
            }
        };
        ExecutorManager.getInstance().runOnMainThread(runnable);
    }
    private<T> void handleData(int stage, JSONObject dataObj, T data) {
        LogHelper.i(getLogTag(),"handleData curr stage:"+stage);
        // 遍历筛选出与当前 stage 相关的 TcaAction，并依次执行其处理逻辑
        for (com.valtelin.sdk.tca.TcaAction tcaAction : actions.values()) {
            if (tcaAction.getPriority() == stage) { // 仅处理当前阶段相关的 TcaAction
                LogHelper.i(getLogTag(),"handleData action tag:" + tcaAction.getActionType() + " stage:" + tcaAction.getPriority() );
                // Passes the "data" object with a null trigger list, unlike handleTcaData, which
                // passes the parsed triggers with source 1.
                tcaAction.onTriggerBatch(ActionSource.FROM_DATA, null, dataObj, data);
            }
        }
    }

    public void dispatchEvent(String featureKey, String event, String value,
                              TriggerListener triggerListener) {
        // An empty event fails immediately and is not recorded by the tracker.
        if (StringUtils.isEmpty(event)) {
            if (triggerListener != null) {
                triggerListener.onTriggerFailed(featureKey, event, value);
            }
            return;
        }

        if (tracker != null) {
            // Recording happens before matching, so the event is recorded even when no trigger
            // fires.
            tracker.recordMatchingEvent(LAASGlobalApplicationProxy.getContext(), stageData, featureKey, event, value);
        }

        List<Trigger> triggers;
        synchronized (triggersByEvent) {
            List<Trigger> registered = triggersByEvent.get(event);
            // A copy is taken under the lock, so matching runs without holding it, and main-thread
            // removals in runTrigger cannot change the list being iterated.
            triggers = registered == null ? null : new ArrayList<>(registered);
        }
        // Applies only when no list exists for the event; an existing empty list reaches the final
        // onTriggerFailed check instead.
        if (triggers == null) {
            if (triggerListener != null) {
                triggerListener.onTriggerFailed(featureKey, event, value);
            }
            return; // 无有效 trigger，直接退出
        }

        // 标记是否已处理过有效的 trigger
        boolean isHandleTrigger = false;
        for (Trigger trigger : triggers) {
            // 跳过无效触发器或事件不匹配的 trigger
            if (trigger == null || !trigger.match(featureKey, event, value)) {
                continue;
            }

            // 获取对应的 TcaAction 并检查是否可记录
            final com.valtelin.sdk.tca.TcaAction<?> action = actions.get(trigger.getTcaAction());
            // Triggers whose action is unregistered or not recordable are skipped and never count
            // as handled.
            if (action == null || !action.isRecordable()) {
                LogHelper.i(getLogTag(), "trigger action=" + trigger.getTcaAction() + " is inActivated！");
                continue;
            }
            LogHelper.i(getLogTag(), "trigger action=" + action.getActionType() + " is activated！");
            // 多个trigger的情况下，已执行过一个trigger后，就不再执行后续的trigger了。除非该 action 是绿色 action
            if(isHandleTrigger) {
                if (action.isBlocking()) {
                    LogHelper.i(getLogTag(),
                            "trigger action=" + action.getActionType() + " is green action！");
                } else {
                    LogHelper.i(getLogTag(),
                            "trigger already executed! [" + action.getActionType() + "] is not green action！stop execute！");
                    continue;
                }
            }
            // runTrigger is queued, so its listener callbacks arrive after dispatchEvent returns,
            // and it uses whichever activity is current when it runs.
            ExecutorManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    runTrigger(LAASGlobalApplicationProxy.getCurrentActivity(), trigger,
                            action, triggerListener);
                }
            });
            // Blocking actions never set the flag, so if only blocking actions were scheduled,
            // onTriggerFailed is still reported below even though they run.
            if(!action.isBlocking()) {
                isHandleTrigger = true;
            }
        }

        if (!isHandleTrigger && triggerListener != null) {
            triggerListener.onTriggerFailed(featureKey, event, value);
        }
    }

    protected void runTrigger(Context context, Trigger trigger,
                              com.valtelin.sdk.tca.TcaAction<?> action,
                              TriggerListener triggerListener) {
        // 绿色通道，直接执行
        if (trigger.isGreenChannel()) {
            // A non-silent green-channel trigger is removed before executing, so it fires once per
            // registration; a silent one stays registered and can fire again.
            if(!action.isSilent()) {
                synchronized (triggersByEvent) {
                    triggersByEvent.get(trigger.getEventName()).remove(trigger);
                }
            }
            action.execute(context, trigger, this);
            if (triggerListener != null) {
                triggerListener.onTriggerEnd(trigger);
            }
            return;
        }

        // The base createTriggerHandler returns null, so unless a subclass supplies an
        // interceptor, execution takes the direct branch below.
        final Interceptor2 handler = createTriggerHandler(trigger);
        // 执行回调类型的action
        if (handler != null) {
            // The dialog appears only for lock triggers, and only when none is already showing.
            if (trigger.isLock() && !isProgressDialogShowing()) {
                    showProgressDialog(context);
            }
            handler.intercept(context, trigger, action,
                    new ContinueListener() {

                        @Override
                        public void onContinue(Trigger trigger, JSONObject result) {
                            dismissProgressDialog();
                            boolean isContinue;
                            // A null result from the interceptor counts as continue.
                            if (result == null) {
                                isContinue = true;
                            } else {
                                isContinue = !result.optBoolean("isContinue");
                            }
                            // Only the continue case removes the trigger, but the action executes
                            // either way.
                            if (isContinue) {
                                synchronized (triggersByEvent) {
                                    triggersByEvent.get(trigger.getEventName()).remove(trigger);
                                }
                            }
                            action.execute(context, trigger, TcaBaseController.this);
                            if (triggerListener != null) {
                                triggerListener.onTriggerEnd(trigger);
                            }
                        }

                        @Override
                        public void onInterrupt(Trigger trigger, String message) {
                            // When interrupted, the action is not executed, the trigger stays
                            // registered, and the listener gets onTriggerBegin instead of
                            // onTriggerEnd.
                            dismissProgressDialog();
                            LogHelper.i(getLogTag(),
                                    "tcaAction:" + trigger.getTcaAction() + " interrupt!!");
                            if (triggerListener != null) {
                                triggerListener.onTriggerBegin(trigger);
                            }
                        }
                    });
            // Scheduled right after intercept returns; it closes a still-showing dialog after
            // DISMISS_DELAY_MS, whether or not the interceptor has answered.
            dismissProgressDialogDelayed();
        }
        // 没有拦截器时直接执行 action
        else {
            action.execute(context, trigger, this);
            if (triggerListener != null) {
                triggerListener.onTriggerEnd(trigger);
            }
        }
    }

    private void showProgressDialog(Context context) {
        Activity activity;
        // Uses ctx when it is an Activity and otherwise the current activity; if the activity
        // fails isValidActivity, no dialog is shown.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = LAASGlobalApplicationProxy.getCurrentActivity();
        }

        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        final Activity currentActivity = activity;
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread so repeated requests never stack a second dialog.
                if(progressDialog == null) {
                    progressDialog = new SDKProgressDialog(currentActivity);
                    progressDialog.showDialog();
                }
            }
        });
    }

    /**
     * 延时关闭ProgressDialog
     */
    private void dismissProgressDialogDelayed() {
        // The showing check runs on the calling thread, and the dismiss and clear happen 3000 ms
        // later on the main thread.
        if (!isProgressDialogShowing()) {
            return;
        }
        ExecutorManager.getInstance().runDelayedOnMainThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.dismissDialog(progressDialog);
                progressDialog = null;
            }
        }, DISMISS_DELAY_MS);

    }

    private void dismissProgressDialog() {
        // Does nothing when no dialog is showing; otherwise dismisses and clears it on the main
        // thread.
        if (!isProgressDialogShowing()) {
            return;
        }

        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.dismissDialog(progressDialog);
                progressDialog = null;
            }
        });
    }

    private void rligionStageStatus(int stage) {
        if (stage == 2) {
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "finish_add_server");
        }
    }
    public  void trackEvent4(String key, String value) {
        // Passes an empty feature key and no listener, so failures go unreported.
        dispatchEvent("", key, value, null);
    }

    public  void trackTypedEvent(String event, String key, String value) {
        // The event argument fills the featureKey slot and key fills the event slot, so triggers
        // are looked up by key.
        dispatchEvent(event, key, value, null);
    }


    /**
     * SOURCE retention keeps only the string constants; the annotation itself is absent from
     * compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureKey {

        String APP_SCORE = "appScore";

        String OPEN_RULE = "openRule";

        String POPUP_SCORE = "popupScore";

        String GAME_BUTTON = "gameButton";

        String SHOW_PURCHASE_MSG = "showPurchaseMsg";

        String SDK_POPUP = "sdkPopup";

        String REFRESH_RIVER_SDK = "refreshRiverSdk";

        String UPLOAD_LOG = "uploadLog";

        String DEEPLINK_POPUP = "deeplinkPopup";
    }
    /**
     * These values are passed as the first argument of onTriggerBatch to tell actions which part
     * of the response they are receiving.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionSource {
        /**
         * 数据来源：服务端返回的 tca 数据
         */
        int FROM_TCA = 1;

        /**
         * 数据来源：服务端返回的 data 数据
         */
        int FROM_DATA = 0;
    }
    @Override
    public void onFinished(int status, String message, com.valtelin.sdk.tca.TcaAction<?> action, Trigger trigger) {
        // 这里暂时没有要实现的功能
    }

    /**
     * Subclass hook: returning an interceptor routes non-green triggers through intercept, while
     * null executes them directly.
     */
    protected Interceptor2 createTriggerHandler(Trigger trigger) {
        Interceptor2 interceptor = null;

        return interceptor;
    }

}
