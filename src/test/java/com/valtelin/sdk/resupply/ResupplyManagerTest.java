/*
 * Exercises ResupplyManager and ResupplyDao against the SQLite tables of ResupplyDBHelper in the
 * Robolectric application. The first test waits for the manager's init callback and saves an
 * unfinished order. It then adds a store purchase whose developer payload is that order's trans
 * id, and it polls the order table until delivery has been tried and has failed. The second test
 * inserts four unfinished orders directly through the DAO and checks the count after each trim
 * call. query and waitFor read single values with raw SQL, since the manager's writes land at
 * times the test does not control.
 */
package com.valtelin.sdk.resupply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.core.resupply.db.ResupplyDBHelper;
import com.valtelin.sdk.resupply2.ResupplyDao;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Resupply of an unfinished order: the stored order and its store purchase are picked up and
 * delivered again; without the game's server the delivery fails and both records stay, unfinished.
 */
@RunWith(RobolectricTestRunner.class)
public class ResupplyManagerTest {

    /**
     * Opens its own helper, returns the first column of the first row as a string or null when
     * there are no rows, and closes both cursor and helper even when the query throws; counts
     * therefore come back as text, such as "3".
     */
    private static String query(Application app, String sql, String... args) {
        ResupplyDBHelper helper = new ResupplyDBHelper(app);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            try (Cursor c = db.rawQuery(sql, args)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        } finally {
            helper.close();
        }
    }

    /**
     * Polls up to 50 times, 100 ms apart, and stops when the value equals expected. It returns the
     * last value read, so a timeout shows up as a failed equality in the caller rather than as an
     * exception.
     */
    private static String waitFor(Application app, String expected, String sql, String... args) throws InterruptedException {
        String value = null;
        for (int i = 0; i < 50; i++) {
            value = query(app, sql, args);
            if (expected.equals(value)) {
                break;
            }
            Thread.sleep(100);
        }
        return value;
    }

    @Test
    public void unfinishedOrderIsDeliveredAgainAndStaysWhenTheServerCantBeReached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResupplyManager manager = ResupplyManager.getInstance();
        // The init callback counts the latch down; the loop idles the main looper between short
        // waits so a callback posted there can run.
        CountDownLatch ready = new CountDownLatch(1);
        manager.initWithCallback(app, ready::countDown);
        for (int i = 0; i < 50 && ready.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            ready.await(100, TimeUnit.MILLISECONDS);
        }
        // Zero means init finished within about 5 s; a timeout fails here instead of later in the
        // test.
        assertEquals(0, ready.getCount());

        // an order that an earlier delivery left unfinished (status -1)
        PurchaseOrderInfo order = new PurchaseOrderInfo();
        order.setTransId("T-resupply-1");
        order.setProductId("gem_1");
        order.setCpOrderId("cp-1");
        order.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
        order.setStatus(-1);
        manager.saveOrderInfoIfNeed(order);
        // The same status query is reused before and after the store purchase is added.
        String orderStatus = "select STATUS from " + ResupplyDBHelper.TABLE_ORDER_INFO + " where TRANS_ID = ?";
        assertEquals("-1", waitFor(app, "-1", orderStatus, "T-resupply-1"));

        // the store still holds its paid purchase: resupply takes it up and delivers again
        StorePurchaseData purchase = new StorePurchaseData();
        purchase.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
        purchase.setOrderId("GPA.resupply-1");
        purchase.setProductId("gem_1");
        // The payload equals the order's trans id, which links the purchase to the stored order;
        // the final query finds the purchase through it.
        purchase.setDeveloperPayload("T-resupply-1");
        purchase.setPurchaseToken("token-1");
        purchase.setOriginPurchaseData("{\"orderId\":\"GPA.resupply-1\"}");
        purchase.setTimestamp(String.valueOf(System.currentTimeMillis()));
        manager.addTask(purchase);

        // delivery was tried and failed on the network: unfinished (0), never delivered (1)
        assertEquals("0", waitFor(app, "0", orderStatus, "T-resupply-1"));
        // The manager's own lookup agrees with the table.
        assertEquals(0, manager.getOrderInfoByTransId("T-resupply-1").getStatus());
        // The store purchase record is still present after the failed delivery.
        assertEquals("GPA.resupply-1", query(app, "select ORDER_ID from " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA
                + " where DEVELOPER_PAYLOAD = ?", "T-resupply-1"));
    }

    @Test
    public void trimmingRemovesTheOldestUnfinishedOrdersThatHaveNoOrderIdYet() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the DAO directly on the same database and bypasses the manager.
        ResupplyDao dao = new ResupplyDao(app);
        for (int i = 1; i <= 4; i++) {
            PurchaseOrderInfo order = new PurchaseOrderInfo();
            order.setTransId("T-trim-" + i);
            order.setStatus(-1);
            order.setReward("0");
            // Timestamps 1001 to 1004 give a fixed age order, with T-trim-1 the oldest.
            order.setTimestamp(String.valueOf(1000 + i));
            dao.insertOrderInfo(order);
        }
        String unfinished = "select count(*) from " + ResupplyDBHelper.TABLE_ORDER_INFO + " where STATUS = ?";
        // Removes one order with status -1, which leaves 3.
        dao.delOrderInfos(-1, 1);
        assertEquals("3", query(app, unfinished, "-1"));
        // Removes two more with status -1 and reward "0", which leaves one.
        dao.delOrderInfosByStatusAndReward(-1, "0", 2);
        assertEquals("1", query(app, unfinished, "-1"));
        // The order that remains is T-trim-4, the newest, so both calls removed the oldest orders
        // first.
        assertEquals("T-trim-4", query(app, "select TRANS_ID from " + ResupplyDBHelper.TABLE_ORDER_INFO
                + " where STATUS = ?", "-1"));
    }
}
