/*
 * Chain of responsibility for privacy consent. Each handler evaluates a pending event: an accept
 * moves the event to the next handler, and a refusal ends the chain with onRefused. After the last
 * handler accepts, the callback gets onAccepted. Subclasses override evaluate to return a RESULT
 * code. An ignore or unknown result leaves the event pending with no callback, and the chain stays
 * stopped until handleEvent is called again.
 */
package com.valtelin.sdk.privacy;

import android.app.Activity;

import com.valtelin.sdk.common.log.LogHelper;

public abstract class PrivacyHandler {
    protected Activity activity;

    protected static final int RESULT_ACCEPT = 0;
    protected static final int RESULT_REFUSE = 1;
    protected static final int RESULT_IGNORE = 2;

    /**
     * Null marks this handler as the tail of the chain.
     */
    private final PrivacyHandler nextHandler;
    protected PrivacyEvent currentEvent;

    public PrivacyHandler(Activity activity, PrivacyHandler nextHandler) {
        this.activity = activity;
        this.nextHandler = nextHandler;
    }

    private void notifyCallback(PrivacyEvent event) {
        // Any state other than accepted, including pending, is reported as refused.
        if (event == null || event.getParams() == null || event.getParams().getCallback() == null) return;

        PrivacyCallback callback = event.getParams().getCallback();
        if (event.state == PrivacyEvent.STATE_ACCEPTED) {
            callback.onAccepted();
        } else {
            callback.onRefused();
        }
    }

    private void forwardEvent(PrivacyEvent event) {
        dispatchToNext(event);
    }
    private void dispatchToNext(PrivacyEvent event) {
        // 未到达链路尾，分发至下一节点
        if (nextHandler != null) {
            // 重置状态，进入链路的下一节点
            event.state = PrivacyEvent.STATE_PENDING;
            nextHandler.handleEvent(event);
        }
        // 到达链路尾，回调结果
        else {
            notifyCallback(event);
        }
    }
    public final void handleEvent(PrivacyEvent event) {
        // Stored in a field that subclasses can read after the call returns.
        currentEvent = event;

        // A settled event skips evaluation: a refused one is reported at once, and an accepted one
        // is passed on.
        if (event.state == PrivacyEvent.STATE_REFUSED) {
            notifyCallback(event);
            return;
        }

        if (event.state == PrivacyEvent.STATE_ACCEPTED) {
            forwardEvent(event);
            return;
        }

        int result = evaluate(event);
        handleResult(event, result);
    }

    protected int evaluate(PrivacyEvent event) {
        // The default accepts, so a subclass that does not override evaluate passes events
        // straight through.
        return RESULT_ACCEPT;
    }

    protected void handleResult(PrivacyEvent event, int result) {
        switch (result) {
            case RESULT_ACCEPT: // 同意单条隐私条约
                event.state = PrivacyEvent.STATE_ACCEPTED;
                forwardEvent(event);
                break;
            case RESULT_REFUSE: // 拒绝单条隐私条约
                event.state = PrivacyEvent.STATE_REFUSED;
                notifyCallback(event);
                break;
            // Nothing is forwarded or reported here, so the event waits in this handler.
            case RESULT_IGNORE: // 跳过此节点，不调用onAccept方法
                event.state = PrivacyEvent.STATE_PENDING;
                break;
            default:
                event.state = PrivacyEvent.STATE_PENDING;
                LogHelper.e("Invalid result: " + result);
        }
    }
}
