/*
 * Bridges the deeplink popup's finish callback back to the manager. It logs the status and message
 * under the V2 manager's tag, then runs the stored continuation on the main thread.
 */
package com.valtelin.sdk.globaltca;

import com.valtelin.sdk.action3.DeeplinkPopupAction;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.util.ExecutorManager;

/**
 * Deeplink弹窗优先流程结束后的回调，在主线程继续后续流程。
 */
public final class DeeplinkFinishCallback implements DeeplinkPopupAction.FinishCallback {
    final Runnable continuation;

    DeeplinkFinishCallback(Runnable continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onFinished(int statusCode, String msg) {
        LogHelper.i("GlobalTCACoreMgrV2", "DeeplinkPopupAction prioritized flow finished. statusCode:" + statusCode + " msg:" + msg);
        // Posting to the main thread makes the continuation run there, even when onFinished is
        // called from another thread.
        ExecutorManager.getInstance().runOnMainThread(() -> DeeplinkFinishCallback.runContinuation(continuation));
    }

    private static final void runContinuation(Runnable continuation) {
        continuation.run();
    }
}
