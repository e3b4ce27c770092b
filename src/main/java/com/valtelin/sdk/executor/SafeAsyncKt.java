/*
 * Runs a block on the shared worker executor without waiting for it. It returns Unit when
 * submission works, or a failure object holding the exception if submit threw.
 */
package com.valtelin.sdk.executor;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SafeAsyncKt {
    public static final Object submitSafely(Function0<Unit> block) {
        Object resultObject ;
        try {
            // Only submission errors are caught; anything the block throws stays inside the
            // Future.
            WorkerExecutor.getExecutor().submit(() -> runBlock(block));
            resultObject = Unit.INSTANCE;
        } catch (Throwable e) {
            resultObject = ResultKt.createFailure(e);
        }
        return resultObject;
    }

    private static final void runBlock(Function0 block) {
        block.invoke();
    }
}
