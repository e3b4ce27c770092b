/*
 * Runs ResupplyDBHelper on Robolectric's SQLite to check the table constraints and the upgrade
 * path. Rows go in directly through SQLiteDatabase.insert, which returns the new row id, or -1
 * when a constraint rejects the row. Each test creates its own helper and the After method closes
 * it, so no open database outlives a test.
 */
package com.valtelin.sdk.core.resupply.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resupply store keeps each order and each store purchase only once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResupplyDBHelperTest {

    /**
     * Set by each test so close() can release the open helper. It stays null if a test fails
     * before creating one.
     */
    private ResupplyDBHelper helper;

    @After
    public void close() {
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * UID and STATUS are fixed and only TRANS_ID varies, so any rejected insert is caused by the
     * trans id.
     */
    private static ContentValues order(String transId) {
        ContentValues v = new ContentValues();
        v.put("UID", "u1");
        v.put("TRANS_ID", transId);
        v.put("STATUS", 1);
        return v;
    }

    /**
     * count(*) always returns one row. Try-with-resources closes the cursor even if reading it
     * throws.
     */
    private static long count(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void duplicateTransIdsAndStorePurchasesAreRejected() {
        helper = new ResupplyDBHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();

        assertTrue(db.insert(ResupplyDBHelper.TABLE_ORDER_INFO, null, order("t1")) > 0);
        // The second row with TRANS_ID t1 is refused, while both null TRANS_ID rows below are
        // kept, giving 1 + 2 = 3 rows.
        assertEquals(-1, db.insert(ResupplyDBHelper.TABLE_ORDER_INFO, null, order("t1")));
        // Several orders without a trans id may be stored.
        assertTrue(db.insert(ResupplyDBHelper.TABLE_ORDER_INFO, null, order(null)) > 0);
        assertTrue(db.insert(ResupplyDBHelper.TABLE_ORDER_INFO, null, order(null)) > 0);
        assertEquals(3, count(db, ResupplyDBHelper.TABLE_ORDER_INFO));

        ContentValues purchase = new ContentValues();
        purchase.put("ORDER_ID", "GPA.1");
        purchase.put("DEVELOPER_PAYLOAD", "p1");
        assertTrue(db.insert(ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA, null, purchase) > 0);
        ContentValues samePayload = new ContentValues();
        samePayload.put("ORDER_ID", "GPA.2");
        samePayload.put("DEVELOPER_PAYLOAD", "p1");
        // This row has a new ORDER_ID but the same DEVELOPER_PAYLOAD and is refused, so the
        // payload alone must be unique.
        assertEquals(-1, db.insert(ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA, null, samePayload));
        assertEquals(1, count(db, ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA));
    }

    @Test
    public void upgradeRecreatesEmptyTables() {
        helper = new ResupplyDBHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert(ResupplyDBHelper.TABLE_ORDER_INFO, null, order("t9"));

        // onUpgrade is called directly on the open database. Afterwards the t9 row is gone and t9
        // is accepted again, so the table was rebuilt empty with its columns.
        helper.onUpgrade(db, 10, 11);

        assertEquals(0, count(db, ResupplyDBHelper.TABLE_ORDER_INFO));
        assertTrue(db.insert(ResupplyDBHelper.TABLE_ORDER_INFO, null, order("t9")) > 0);
    }
}
