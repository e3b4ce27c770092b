/*
 * Subclass of GoogleUnitedHandler whose process override only delegates to the parent; unlike the
 * final variants, it can be subclassed further.
 */
package com.valtelin.sdk.huaweistore;

import com.valtelin.sdk.callback.CallbackData;

public class FallbackGoogleUnitedHandler extends GoogleUnitedHandler {

    @Override
    public boolean process(CallbackData.CallbackParams params) {
        return super.process(params);
    }
}
