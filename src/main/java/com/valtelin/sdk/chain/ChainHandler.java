/*
 * Base for a linked chain of handlers that pass one ChainEvent along. handle branches on the
 * event's status, and resolveResult, which subclasses override, picks accept, refuse or skip for
 * an open event. An accepted event moves to nextHandler with its status reset to open. The
 * request's ChainCallback hears onAccepted when the last handler accepts, or onRefused as soon as
 * one refuses.
 */
package com.valtelin.sdk.chain;

import android.app.Activity;

import com.valtelin.sdk.common.log.LogHelper;

public abstract class ChainHandler {
    protected static final int RESULT_ACCEPTED = 0;
    protected static final int RESULT_REFUSED = 1;
    protected static final int RESULT_SKIPPED = 2;

    protected Activity activity;
    private final ChainHandler nextHandler;
    /**
     * Overwritten on every handle call, so it holds the most recent event.
     */
    protected ChainEvent currentEvent;

    public ChainHandler(Activity activity, ChainHandler nextHandler) {
        this.activity = activity;
        this.nextHandler = nextHandler;
    }

    // Event status: 10000 open, 10001 accepted, 10002 refused.
    public final void handle(ChainEvent event) {
        // An event that is already refused or accepted skips resolveResult: a refused one goes
        // straight to the callback, and an accepted one moves on down the chain.
        currentEvent = event;
        if (event.status == 10002) {
            notifyCallback(event);
        } else if (event.status == 10001) {
            acceptEvent(event);
        } else {
            int result = resolveResult(event);
            applyResult(event, result);
        }
    }

    /**
     * A skipped result leaves the event open and neither forwards it nor notifies any callback, so
     * the event stops here; an unknown result is handled the same way and logged.
     */
    protected void applyResult(ChainEvent event, int result) {
        switch (result) {
            case RESULT_ACCEPTED:
                event.status = 10001;
                acceptEvent(event);
                break;
            case RESULT_REFUSED:
                event.status = 10002;
                notifyCallback(event);
                break;
            case RESULT_SKIPPED:
                event.status = 10000;
                break;
            default:
                event.status = 10000;
                LogHelper.e("Invalid result: " + result);
        }
    }

    /**
     * Example with two accepting handlers: the first sets 10001, passToNext resets the status to
     * 10000 so the second resolves it afresh, the second sets 10001, and with no next handler
     * notifyCallback fires onAccepted.
     */
    private void passToNext(ChainEvent event) {
        if (nextHandler != null) {
            event.status = 10000;
            nextHandler.handle(event);
        } else {
            notifyCallback(event);
        }
    }

    private void acceptEvent(ChainEvent event) {
        passToNext(event);
    }

    /**
     * Any status other than 10001 gives onRefused; a null event, request or callback makes the
     * call silent.
     */
    private void notifyCallback(ChainEvent event) {
        if (event != null && event.getRequest() != null && event.getRequest().getCallback() != null) {
            ChainCallback callback = event.getRequest().getCallback();
            if (event.status == 10001) {
                callback.onAccepted();
            } else {
                callback.onRefused();
            }
        }
    }

    /**
     * The default accepts every event, so a handler that does not override this just forwards.
     */
    protected int resolveResult(ChainEvent event) {
        return RESULT_ACCEPTED;
    }
}
