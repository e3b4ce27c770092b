/*
 * Base node in a fixed chain that passes a PurchaseEvent along until a node reports the result
 * through the event's StatusCallback. dispatch routes by event.code: EVENT_NOTIFY reports at once,
 * EVENT_HANDLE goes straight to handleEvent, and any other code first asks resolveResult whether
 * to continue or report. The default handleEvent forwards to the next node, and a node with no
 * next reports, so with no overrides an event reaches its callback from the last node.
 */
package com.valtelin.sdk.purchase.chain;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;

/**
 * 统一模板类，负责事件链的传递与结果调度
 */
public abstract class EventHandler {

    /**
     * 传递给下个事件链
     */
    protected static final int RESULT_PASS_ON = 0;

    /**
     * 打断处理直接回调结果
     */
    protected static final int RESULT_HANDLE = 1;

    /**
     * Set once in the constructor; null marks the end of the chain.
     */
    private final EventHandler next;

    protected Context context;

    public EventHandler(Context context, EventHandler next) {
        this.context = context;
        this.next = next;
    }

    /**
     * Returns quietly if the event, its params or its callback is null, so a missing callback
     * drops the result. The key removal below edits the same map the caller passed in.
     */
    private void notifyCallback(PurchaseEvent event) {
        if (event == null) {
            return;
        }
        if (event.getCallbackParams() == null) {
            return;
        }
        if (event.getCallbackParams().getCallback() == null) {
            return;
        }
        PurchaseEvent.CallbackParams callbackParams = event.getCallbackParams();
        // 在回调给用户之前，将这些内部打点字段清除
        if (callbackParams.getParams() != null) {
            callbackParams.getParams().remove("channelSource");
            callbackParams.getParams().remove("activityId");
            callbackParams.getParams().remove("tcaActionId");
            callbackParams.getParams().remove("deepLinkId");
        }
        callbackParams.getCallback().onResult(callbackParams.getStatusCode(), callbackParams.getParams());
    }

    /**
     * 统一入口方法
     */
    public final void dispatch(PurchaseEvent event) {
        // A null event throws here, before any null check in notifyCallback. A new PurchaseEvent
        // has code 0, so it takes the default branch.
        switch (event.code) {
            case PurchaseEvent.EVENT_NOTIFY:// 结束
                notifyCallback(event);
                break;
            case PurchaseEvent.EVENT_HANDLE:// 处理
                handleEvent(event);
                break;
            default:// 分发
                dispatchResult(event, resolveResult(event));
        }
    }

    /**
     * 继承类实现具体业务逻辑 重写handleEvent可以定义自己特有的业务逻辑，最后需要手动调forwardToNext传递给下一个节点
     */
    protected void handleEvent(PurchaseEvent event) {
        // An override that neither calls forwardToNext nor reports ends the chain with no
        // callback.
        forwardToNext(event);
    }

    /**
     * 传递给下一个，没有下一个时直接回调
     */
    protected void forwardToNext(PurchaseEvent event) {
        if (next != null) {
            next.dispatch(event);
        } else {
            notifyCallback(event);
        }
    }

    /**
     * 按解析结果继续处理或直接回调
     */
    protected void dispatchResult(PurchaseEvent event, int result) {
        if (result == RESULT_PASS_ON) {
            handleEvent(event);
        } else if (result == RESULT_HANDLE) {
            notifyCallback(event);
        } else {
            // Any other value is only logged, so the callback is not invoked.
            LogHelper.e("Invalid result: " + result);
        }
    }

    /**
     * 解析逻辑，默认返回RESULT_PASS_ON，子类可覆盖返回RESULT_HANDLE
     */
    protected int resolveResult(PurchaseEvent event) {
        return RESULT_PASS_ON;
    }
}
