package com.valtelin.sdk.callback;

/**
 * Answer of a web request: the parsed response or the error text (the JsonCallback contract).
 */
public interface HttpCallback<T> extends JsonCallback<T> {
}
