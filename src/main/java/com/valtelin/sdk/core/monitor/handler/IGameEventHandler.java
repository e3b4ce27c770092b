/*
 * Game-side events: a named event for a user, and monetization tied to an order and product.
 */
package com.valtelin.sdk.core.monitor.handler;

import java.util.Map;

public interface IGameEventHandler {
    void trackGameEvent(String eventName, String uid, String verifyId);

    void trackMonetizationEvent(String orderId, String productId, Map<String, Object> extraParam);
}
