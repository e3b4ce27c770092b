package com.valtelin.sdk.callback;

/**
 * Result of an SDK request: onSuccess with the status code and data, onFailure for a server-side
 * failure, onError for a transport error. The same contract as RequestCallback, so one can be
 * passed wherever the other is taken.
 */
public interface ResultCallback2<T> extends RequestCallback<T> {
}
