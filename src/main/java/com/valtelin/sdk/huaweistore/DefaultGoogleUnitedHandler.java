/*
 * Final subclass of GoogleUnitedHandler whose process override only delegates to the parent's
 * parsing and remapping.
 */
package com.valtelin.sdk.huaweistore;

import com.valtelin.sdk.callback.CallbackData;

public final class DefaultGoogleUnitedHandler extends GoogleUnitedHandler {

    @Override
    public boolean process(CallbackData.CallbackParams callbackParams) {
        return super.process(callbackParams);
    }
}
