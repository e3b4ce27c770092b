/*
 * Runs a list of interceptors in order: each one gets a new chain pointing one step further and
 * moves on by calling proceed. Every chain in a run shares the same context, scope, list and log
 * buffer, so text one interceptor appends is visible to the later ones.
 */
package com.valtelin.sdk.diagnosis;

import android.content.Context;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.CoroutineScope;

public final class RealInterceptorChain implements Interceptor.Chain {

    private final Context applicationContext;
    private final List<Interceptor> interceptors;
    private final CoroutineScope coroutineScope;
    private final StringBuilder logInfo;

    /**
     * Position of the interceptor that proceed runs; a chain built with 0 starts the whole list.
     */
    private final int index;

    public RealInterceptorChain(Context applicationContext,
                                List<? extends Interceptor> interceptors,
                                int index,
                                CoroutineScope coroutineScope,
                                StringBuilder logInfo) {
        this.applicationContext = applicationContext;
        this.interceptors = (List<Interceptor>) interceptors;
        this.index = index;
        this.coroutineScope = coroutineScope;
        this.logInfo = logInfo;
    }

    @Override
    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public StringBuilder getLogInfo() {
        return logInfo;
    }

    @Override
    public CoroutineScope getScope() {
        return coroutineScope;
    }

    @Override
    public Object proceed(Continuation<? super Unit> $completion) {
        // Past the end the run stops; with two interceptors, the chain at index 2 returns Unit
        // without calling anything.
        if (index >= this.interceptors.size()) {
            return Unit.INSTANCE;
        }
        // Built before the call so the current interceptor can advance to index + 1; if it never
        // calls proceed, the later interceptors do not run.
        RealInterceptorChain next = new RealInterceptorChain(
                this.getApplicationContext(),
                this.interceptors,
                this.index + 1,
                this.getScope(),
                this.getLogInfo()
        );
        Interceptor interceptor = this.interceptors.get(this.index);
        Object intercept = interceptor.intercept(next, $completion);
        // The suspended marker is passed back so the coroutine machinery resumes the caller later;
        // any other result is reported as Unit.
        if (intercept == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return intercept;
        } else {
            return Unit.INSTANCE;
        }
    }
}
