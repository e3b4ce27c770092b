package com.valtelin.sdk.firebase;

import com.valtelin.sdk.appinstance.InstanceIdCallback;

/**
 * One-shot result of an asynchronous Firebase or Play lookup: onSuccess with the value, or
 * onFailed with a code and message.
 */
public interface ResultCallback<T> extends InstanceIdCallback<T> {
}
