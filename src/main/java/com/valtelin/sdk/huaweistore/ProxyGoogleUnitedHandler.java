package com.valtelin.sdk.huaweistore;

import com.valtelin.sdk.purchase.chain.PurchaseEvent;

/**
 * Delegates unchanged to GoogleUnitedHandler; being final, it cannot be specialised further.
 */
public final class ProxyGoogleUnitedHandler extends GoogleUnitedHandler {

    @Override
    public boolean process(PurchaseEvent.CallbackParams shadow) {
        return super.process(shadow);
    }
}
