/*
 * Checks BillingStatus.fromResponseCode and getMessageForCode over listed Play Billing codes and
 * over codes outside the list.
 */
package com.valtelin.sdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Mapping of Play Billing response codes to the shared statuses, with the unknown fallback. */
public class BillingStatusTest {

    @Test
    public void listedCodesMapToThemselvesAndOthersToUnknownError() {
        // These are the codes that round-trip: -3 through 8 plus 12.
        int[] listed = {-3, -2, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 12};
        for (int code : listed) {
            assertEquals(code, BillingStatus.fromResponseCode(code).getResponseCode());
        }
        assertEquals("Timeout communicating with service.", BillingStatus.getMessageForCode(-3));
        assertEquals("NETWORK_ERROR", BillingStatus.getMessageForCode(12));
        // The gaps 9 to 11 and 13, and values outside the range such as -4 and 999, all fall back
        // to UNKNOWN_ERROR, which is not OK.
        for (int code : new int[] {9, 10, 11, 13, -4, 999}) {
            BillingStatus status = BillingStatus.fromResponseCode(code);
            assertEquals(BillingStatusCodes.UNKNOWN_ERROR, status.getResponseCode());
            assertEquals("UNKNOWN_ERROR", BillingStatus.getMessageForCode(code));
            assertFalse(status.isOk());
        }
    }
}
