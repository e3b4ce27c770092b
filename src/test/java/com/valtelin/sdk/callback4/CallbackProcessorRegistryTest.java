/*
 * Looks up the purchase processor by its registry key and checks that process copies only
 * "orderId" from the sent map into the received one.
 */
package com.valtelin.sdk.callback4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The purchase callback processor passes only the order id on to the game. */
public class CallbackProcessorRegistryTest {

    @Test
    public void purchaseProcessorCopiesOnlyTheOrderId() {
        CallbackProcessor processor = CallbackProcessorRegistry.getProcessor("PURCHASE_CALLBACK_PROCESSER");
        // Look-up is by exact key: the differently spelled key returns null instead of the same
        // processor.
        assertNull(CallbackProcessorRegistry.getProcessor("PURCHASE_CALLBACK_PROCESSOR"));

        Map<String, String> sent = new HashMap<>();
        sent.put("orderId", "o-1");
        sent.put("sign", "secret");
        Map<String, String> received = new HashMap<>();
        processor.process(sent, received);
        // "sign" is not carried over; the received map holds the order id alone.
        assertEquals(Map.of("orderId", "o-1"), received);

        Map<String, String> none = new HashMap<>();
        processor.process(new HashMap<>(), none);
        // A missing order id still produces the key, with an empty string as its value.
        assertEquals(Map.of("orderId", ""), none);
    }
}
