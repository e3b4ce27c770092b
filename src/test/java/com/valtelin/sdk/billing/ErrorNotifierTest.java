/*
 * Checks that ErrorNotifier.notifyError always reaches the listener through onError; the other
 * three callbacks throw, so any of them would fail the test. The message gains the detail code in
 * brackets, and the ext map carries ERROR_DETAIL_CODE and IS_CANCEL. Also pins which billing codes
 * isNetworkError accepts.
 */
package com.valtelin.sdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtelin.sdk.callback2.PurchaseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** How purchase errors reach the game's listener, and which billing codes count as network errors. */
public class ErrorNotifierTest {

    /**
     * Stores each onError call as {code, message, ext} in call order.
     */
    private static class RecordingListener implements PurchaseListener<Object> {
        final List<Object[]> errors = new ArrayList<>();
        @Override public void onSuccess(Object data) { throw new AssertionError("onSuccess"); }
        @Override public void onCancel() { throw new AssertionError("onCancel"); }
        @Override public void onFailure(int errorCode, String errorMsg) { throw new AssertionError("onFailure"); }
        @Override public void onError(int errorCode, String errorMsg, Map<String, Object> ext) {
            errors.add(new Object[] {errorCode, errorMsg, ext});
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void errorMessageCarriesTheDetailCodeAndTheMapCarriesCodeAndCancelFlag() {
        RecordingListener listener = new RecordingListener();
        // Full form with detail code 7 and isCancel true.
        ErrorNotifier.INSTANCE.notifyError(listener, 20040, "consume failed", 7, true);
        // The form without isCancel; the listener sees IS_CANCEL false.
        ErrorNotifier.INSTANCE.notifyError(listener, 20050, "x", 3);
        ErrorNotifier.notifyError$default(ErrorNotifier.INSTANCE, listener, 20060, "y", 4, true, 16, null);

        assertEquals(3, listener.errors.size());
        Object[] first = listener.errors.get(0);
        assertEquals(20040, first[0]);
        // The error code 20040 stays separate, while detail code 7 is prefixed to the message:
        // "consume failed" becomes "[7]consume failed".
        assertEquals("[7]consume failed", first[1]);
        Map<String, Object> ext = (Map<String, Object>) first[2];
        assertEquals(7, ext.get("ERROR_DETAIL_CODE"));
        assertEquals(true, ext.get("IS_CANCEL"));

        assertEquals("[3]x", listener.errors.get(1)[1]);
        assertEquals(false, ((Map<String, Object>) listener.errors.get(1)[2]).get("IS_CANCEL"));
        // Bit 0x10 of the mask resets isCancel to its default false.
        assertEquals(false, ((Map<String, Object>) listener.errors.get(2)[2]).get("IS_CANCEL"));
    }

    @Test
    public void onlyNetworkDownAndNetworkErrorAreNetworkErrors() {
        assertTrue(ErrorNotifier.INSTANCE.isNetworkError(BillingStatusCodes.NETWORK_DOWN));
        assertTrue(ErrorNotifier.INSTANCE.isNetworkError(BillingStatusCodes.NETWORK_ERROR));
        // Connection-related codes such as SERVICE_DISCONNECTED and TIMEOUT still do not count;
        // only the two network codes above do.
        assertFalse(ErrorNotifier.INSTANCE.isNetworkError(BillingStatusCodes.SERVICE_DISCONNECTED));
        assertFalse(ErrorNotifier.INSTANCE.isNetworkError(BillingStatusCodes.TIMEOUT));
        assertFalse(ErrorNotifier.INSTANCE.isNetworkError(BillingStatusCodes.OK));
    }
}
