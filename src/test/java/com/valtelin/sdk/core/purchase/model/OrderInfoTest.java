/*
 * Tests OrderInfo equality, validity and natural ordering. A helper builds each order and sets
 * only the transaction id, the game order id and a timestamp string.
 */
package com.valtelin.sdk.core.purchase.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.valtelin.sdk.component.core.model.PlatformInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Orders are matched by store transaction id or game order id, and listed newest first. */
public class OrderInfoTest {

    private static OrderInfo order(String transId, String cpOrderId, String timestamp) {
        OrderInfo order = new OrderInfo();
        order.setTransId(transId);
        order.setCpOrderId(cpOrderId);
        order.setTimestamp(timestamp);
        return order;
    }

    @Test
    public void ordersMatchWhenEitherIdMatches() {
        assertEquals(order("t1", "c1", null), order("t1", "c2", null));
        assertEquals(order("t1", "c1", null), order("t2", "c1", null));
        assertNotEquals(order("t1", "c1", null), order("t2", "c2", null));
        // Empty or null ids never count as a match, so two orders with neither id are unequal even
        // to an identical copy.
        assertNotEquals(order("", "", null), order("", "", null));
        assertNotEquals(order(null, null, null), order(null, null, null));
    }

    @Test
    public void validOrdersNeedTransIdAndPlatform() {
        OrderInfo order = order("", "c1", null);
        order.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
        assertFalse(order.isValid());
        // An empty transaction id fails even with a platform set. A non-empty one together with a
        // platform passes, and clearing the platform fails again.
        order.setTransId("GPA.1");
        assertTrue(order.isValid());
        order.setPlatform(null);
        assertFalse(order.isValid());
    }

    @Test
    public void sortingPutsTheNewestTimestampFirst() {
        OrderInfo older = order("a", null, "1700000001");
        OrderInfo newer = order("b", null, "1700000002");
        OrderInfo newest = order("c", null, "1700000003");
        List<OrderInfo> orders = new ArrayList<>(Arrays.asList(older, newest, newer));
        // Sorting uses OrderInfo's own compareTo, which puts the larger timestamp first:
        // 1700000003, then 1700000002, then 1700000001.
        Collections.sort(orders);
        assertEquals(Arrays.asList(newest, newer, older), orders);
        // Compared with null an order ranks after it, and an order without a timestamp ranks after
        // one that has it.
        assertTrue(older.compareTo(null) > 0);
        assertTrue(order("d", null, null).compareTo(newest) > 0);
    }
}
