package com.valtelin.sdk.callback;

/**
 * onFailed receives the same payload type as onFinished, plus an error code and message.
 */
public interface FinishCallback<T> {

    /**
     * define operation(s) after job done
     * */
    void onFinished(T t);

    /**
     * define operation(s) after job failed
     * */
    void onFailed(T t, int errorCode, String message);
}
