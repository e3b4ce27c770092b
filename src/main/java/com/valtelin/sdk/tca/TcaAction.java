package com.valtelin.sdk.tca;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.listener4.ActionFinishedListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.json.JSONObject;

/**
 * 触发器Action
 */
public interface TcaAction<T> {

    /**
     * TCAAction 触发等级，代表了 TCAAction 的触发优先级
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ActionMode {
        /**
         * low等级
         */
        int MODE_LOW = 1;
        /**
         * minimum等级
         */
        int MODE_MINIMUM = 3;
        /**
         * medium等级
         */
        int MODE_MEDIUM = 5;
        /**
         * high等级
         */
        int MODE_HIGH = 9;
    }

    /**
     * 触发器Action返回结果定义
     *
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ResultType {
        /**
         * 成功
         */
        int RESULT_SUCCESS = 1;

        /**
         * 失败
         */
        int RESULT_FAILURE = 2;
    }

    /**
     * 获取Action类型
     *
     * @return Action的类型
     */
    String getActionType();

    /**
     * 是否开启触发器
     *
     * @return true :触发
     */
    boolean isTriggerEnabled();

    /**
     * isBlocking
     *
     * @return true: blocking others when trigger this
     */
    boolean isBlocking();

    /**
     * returns priority level
     *
     * @return priority level
     */
    int getPriority();

    /**
     * 获取重试次数
     *
     * @return retry times
     */
    int getRetryCount();

    /**
     * 是否需要记录
     *
     * @return true : 触发
     */
    boolean isRecordable();

    /**
     * is silent
     *
     * @return true if silent
     */
    boolean isSilent();

    /**
     * 表示 TCAAction 是否持久化，起效条件是 isSilent = false
     *
     * @return true表示持久化，false 不持久化
     */
    boolean isPersistent();

    /**
     * 执行Trigger
     *
     * @param context  上下文
     * @param trigger  触发器
     * @param listener 处理完成监听
     */
    void execute(Context context, Trigger trigger, ActionFinishedListener listener);

    /**
     * Trigger 开始监听器
     *
     * @param trigger {@link Trigger}
     */
    void onTriggerStart(Trigger trigger);

    /**
     * Trigger 处理出错监听器
     *
     * @param trigger {@link Trigger}
     * @param e       {@link Exception}
     */
    void onTriggerError(Trigger trigger, Exception e);

    /**
     * Trigger 数据监听器
     *
     * @param triggerType 触发类型
     * @param data        数据，禁止外部传过来数据
     * @param extraUId    特殊标识
     */
    void onTriggerData(int triggerType, JSONObject data, T extraUId);

    /**
     * batch execute
     *
     * @param triggerType trigger type
     * @param triggers    triggers
     * @param data        data
     * @param extraUId    extra UID
     */
    void onTriggerBatch(int triggerType, List<Trigger> triggers, JSONObject data, T extraUId);

    /**
     * 初始化触发器上下文
     *
     * @param context {@link Context}上下文
     */
    void init(Context context);

    /**
     * 内部功能触发成功回调，内部弹框确定，进行调用回调
     *
     * @param context 上下文
     * @param trigger 触发器
     * @param listener 动作完成监听
     */
    void finishWithSuccess(Context context, Trigger trigger, ActionFinishedListener listener);

    /**
     * toBundle
     *
     * @return Bundle
     */
    Bundle toBundle(T t);
}
