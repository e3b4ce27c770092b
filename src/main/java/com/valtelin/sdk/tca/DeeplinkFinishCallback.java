/*
 * Runs the held continuation after the deeplink popup flow reports completion, logging the status
 * code and message first.
 */
package com.valtelin.sdk.tca;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.action2.DeeplinkPopupAction;
import com.valtelin.sdk.thread.MainThreadHandler;

public final class DeeplinkFinishCallback implements DeeplinkPopupAction.DeeplinkCallback {
    final Runnable continuation;

    DeeplinkFinishCallback(Runnable continuation) { this.continuation = continuation; }

    private static final void runContinuation(Runnable continuation) {
        continuation.run();
    }

    @Override
    public void onFinished(int statusCode, String msg) {
        LogHelper.i("GlobalTCACoreMgrV2", "DeeplinkPopupAction prioritized flow finished. statusCode:" + statusCode + " msg:" + msg);
        MainThreadHandler instance = MainThreadHandler.getInstance();
        // Posted through MainThreadHandler instead of run inline, so the continuation runs as a
        // queued task, not inside the caller of onFinished.
        instance.post(() -> runContinuation(continuation));
    }
}
