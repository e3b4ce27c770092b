/*
 * Redeclares onResult as abstract, so every concrete subclass must supply its own result handling.
 */
package com.valtelin.sdk.core.callback;

import com.valtelin.sdk.callback.StatusCallback;

import java.util.Map;

public abstract class SDKCallback extends StatusCallback {
    @Override
    public abstract void onResult(int statusCode, Map<String,String> params);
}
