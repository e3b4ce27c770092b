/*
 * Declares a suspending interceptor step and the chain it receives, which gives access to a
 * context, a shared log buffer, a coroutine scope and the next step.
 */
package com.valtelin.sdk.diagnosis;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

public interface Interceptor {
    Object intercept(Chain chain, Continuation<? super Unit> $completion);

    interface Chain {
        Context getApplicationContext();

        StringBuilder getLogInfo();

        CoroutineScope getScope();

        Object proceed(Continuation<? super Unit> $completion);
    }
}
