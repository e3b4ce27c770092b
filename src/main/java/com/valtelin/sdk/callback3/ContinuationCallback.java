/*
 * Turns the three callback outcomes into a resumed Kotlin coroutine: each handler wraps its code
 * and either its message or its data in a LoginResult and passes that as a plain value to the
 * stored continuation.
 */
package com.valtelin.sdk.callback3;

import com.valtelin.sdk.callback.ResultCallback2;

import java.util.Map;

import kotlin.coroutines.Continuation;

public final class ContinuationCallback implements ResultCallback2<Map<String, String>> {
    private final Continuation<LoginResult> continuation;

    /**
     * A continuation may be resumed only once, so only one handler should run per instance.
     */
    public ContinuationCallback(Continuation<? super LoginResult> continuation) {
        this.continuation = (Continuation<LoginResult>) continuation;
    }

    @Override
    public void onSuccess(int code, Map<String, String> data) {
        // The incoming code is ignored, and success is recorded as code 1.
        LoginResult result = new LoginResult(1, "SUCCESS", data);
        // A successful kotlin.Result is the value itself on the JVM.
        continuation.resumeWith(result);
    }

    @Override
    public void onError(int code, String msg) {

        LoginResult result = new LoginResult(code, msg, true);
        continuation.resumeWith(result);
    }

    @Override
    public void onFailure(int code, String msg) {
        LoginResult result = new LoginResult(code, msg);
        continuation.resumeWith(result);
    }
}
