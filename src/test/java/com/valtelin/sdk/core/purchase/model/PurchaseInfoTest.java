/*
 * Checks PurchaseInfo.isValid on a request built from seven strings. Empty second and last
 * arguments still pass, but an empty server id or a null game order id fails.
 */
package com.valtelin.sdk.core.purchase.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A purchase request from the game is sent only with role, server, product and order ids. */
public class PurchaseInfoTest {

    @Test
    public void purchaseInfoNeedsRoleServerProductAndOrderIds() {
        PurchaseInfo info = new PurchaseInfo("r1", "", "10", "s1", "gem_1", "cp-1", "");
        assertTrue(info.isValid()); // role name and remark are optional
        info.setServerId("");
        assertFalse(info.isValid());
        info.setServerId("s1");
        info.setCpOrderId(null);
        assertFalse(info.isValid());
    }
}
