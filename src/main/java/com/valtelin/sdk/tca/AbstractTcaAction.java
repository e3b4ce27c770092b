/*
 * Base for trigger actions that supplies defaults for most TcaAction switches (enabled,
 * non-blocking, one retry, silent, not persistent). It leaves getActionType, getPriority,
 * isRecordable, execute, onTriggerData and init to subclasses. Identity rests on the action name
 * alone, and batches fall back to single-data handling.
 */
package com.valtelin.sdk.tca;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.eventrecord.RecordEventStore;
import com.valtelin.sdk.listener4.ActionFinishedListener;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.StringUtils;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 触发器执行抽象类
 */
public abstract class AbstractTcaAction implements TcaAction {
    private String actionName;

    public static final String TRIGGER_MODE_KEY = "triggerMode";

    /**
     * Record store injected through setEventRecordService; null until that setter is called.
     */
    protected RecordEventStore eventRecordService;

    /**
     * 构造函数，子类需要完成 iTCAAction 的实现
     * @param actionName {@link #getActionName()}
     */
    public AbstractTcaAction(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return this.actionName;
    }

    /**
     * 从 JSON 解析 JsonObject 形态结果， 非专业函数，外部不要调用，内部接口解析要使用
     * @param key 根key
     * @param data 数据
     * @return 结果JSONObject
     */
    protected JSONObject parseResult(String key, JSONObject data) {
        // Null data or an empty key returns data unchanged, so the whole object serves as the
        // result.
        if (data == null || StringUtils.isEmpty(key)) {
            return data;
        }
        JSONObject jsonObject = data.optJSONObject(key);
        if (jsonObject == null) {
            return null;
        }
        try {
            // 解析 result 字段
            if (jsonObject.optInt("result") != ResultType.RESULT_SUCCESS) {
                return null;
            }
        } catch (Exception e) {
            // Logs with the subclass's action type as the tag.
            LogHelper.e(this.getActionType(), "parseJSON e:" + e.getMessage());
            return null;
        }
        return jsonObject;
    }

    @Override
    public void finishWithSuccess(Context context, Trigger trigger, ActionFinishedListener launchTriggerListener) {
        // A null listener makes this a no-op.
        if (launchTriggerListener != null) {
            launchTriggerListener.onFinished(ResultType.RESULT_SUCCESS, "success", this, trigger);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbstractTcaAction)) return false;
        AbstractTcaAction action = (AbstractTcaAction) o;
        // Equality uses only the name, so actions of different subclasses sharing a name are
        // equal; hashCode hashes the same name to stay consistent.
        return Objects.equals(getActionName(), action.getActionName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getActionName());
    }

    @Override
    public String toString() {
        return "TCAAction{" + actionName + "}";
    }

    protected boolean isEnvironmentReady(Context context) {
        return CommonUtils.isValidActivityContext(context);
    }

    @Override
    public boolean isTriggerEnabled() {
        return true;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public int getRetryCount() {
        return 1;
    }

    @Override
    public void onTriggerStart(Trigger trigger) {
    }

    @Override
    public void onTriggerError(Trigger trigger, Exception e) {
    }

    @Override
    public void onTriggerBatch(int triggerType, List trigger, JSONObject data, Object obj) {
        // The trigger list is ignored; the batch collapses into one onTriggerData call with the
        // same type, data and extra value.
        onTriggerData(triggerType, data, obj);
    }

    /**
     * is silent
     *
     * @return true if silent
     */
    @Override
    public boolean isSilent() {
        return true;
    }

    /**
     * 表示 TCAAction 是否持久化，起效条件是 isSilent = false
     *
     * @return true表示持久化，false 不持久化
     */
    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * set event record service
     *
     * @param eventRecordService {@link RecordEventStore}
     */
    public void setEventRecordService(RecordEventStore eventRecordService) {
        this.eventRecordService = eventRecordService;
    }

    /**
     * toBundle
     *
     * @return Bundle
     */
    @Override
    public Bundle toBundle(Object obj) {
        // The default gives no bundle, whatever the argument.
        return null;
    }
}
