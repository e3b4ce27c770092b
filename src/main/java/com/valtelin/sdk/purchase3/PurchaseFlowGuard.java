/*
 * Holds one process-wide atomic flag so that only one purchase flow proceeds at a time. tryAcquire
 * claims the flag and only reset clears it, so each acquired flow needs a later reset or every
 * later tap is refused.
 */
package com.valtelin.sdk.purchase3;

import com.valtelin.sdk.common.log.LogHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.JvmStatic;

/**
 * purchase flow guard
 */
public final class PurchaseFlowGuard {
    private static final String TAG = "PurchaseFlowInflight";

    public static final PurchaseFlowGuard INSTANCE = new PurchaseFlowGuard();

    private PurchaseFlowGuard() {
    }

    private static final AtomicBoolean inflight = new AtomicBoolean(false);

    @JvmStatic
    public static final void reset() {
        inflight.set(false);
    }

    /**
     * acquire flow lock
     *
     * @return acquired, false means inflight
     */
    @JvmStatic
    public static final boolean tryAcquire() {
        // compareAndSet flips false to true in one atomic step, so of two concurrent callers only
        // one gets true.
        if (!inflight.compareAndSet(false, true)) {
            LogHelper.e(TAG, "purchase flow inflight, skip this tap");
            return false;
        }
        return true;
    }
}
