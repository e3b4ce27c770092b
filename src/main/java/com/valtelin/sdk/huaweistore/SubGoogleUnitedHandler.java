/*
 * Final subclass of GoogleUnitedHandler whose process override adds nothing and returns the
 * parent's result for the same params.
 */
package com.valtelin.sdk.huaweistore;

import com.valtelin.sdk.callback.CallbackData;

public final class SubGoogleUnitedHandler extends GoogleUnitedHandler {

    @Override
    public boolean process(CallbackData.CallbackParams shadow) {
        return super.process(shadow);
    }
}
