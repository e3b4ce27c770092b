package com.valtelin.sdk.callback8;

/**
 * A callback for an operation that either succeeds with a result or fails with a message.
 *
 * @param <T> - the type of the result passed to {@link #onSuccess(Object)}
 */
public interface ResultListener<T> {

    /**
     * Called on success.
     *
     * @param totalResultObject - the result.
     */
    void onSuccess(T totalResultObject);

    /**
     * Called on failure.
     *
     * @param errorMessage the error message.
     */
    void onFailure(String errorMessage);
}
