/*
 * Contract for a step that receives a trigger and its action before the action runs and reports
 * through ContinueListener whether it may go on.
 */
package com.valtelin.sdk.interceptor2;

import android.content.Context;

import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.listener4.ContinueListener;
import com.valtelin.sdk.tca.TcaAction;

public interface Interceptor2 {
    /**
     * 具体的拦截器用于拦截Trigger
     *
     * @param trigger  具体的后续事件触发器
     * @param listener 拦截结果的回调
     */
    void intercept(Context context, Trigger trigger, TcaAction action, ContinueListener listener);
}
