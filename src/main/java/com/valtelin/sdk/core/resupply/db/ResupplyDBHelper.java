/*
 * Opens the local SQLite database that stores resupply records, in one table of order details and
 * one of store purchase data. onCreate builds both tables on a fresh database. Any version change
 * that reaches onUpgrade drops both tables and rebuilds them, so every stored row is lost on
 * upgrade.
 */
package com.valtelin.sdk.core.resupply.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResupplyDBHelper extends SQLiteOpenHelper {

    /**
     * The names are public static fields, so other code can read them when building queries
     * against these tables.
     */
    public static String DATABASE_NAME = "SampleSdk_resupply.db";
    public static String TABLE_ORDER_INFO = "resupply_order_info";
    public static String TABLE_STORE_PURCHASE_DATA = "resupply_store_purchase_data";
    /**
     * Raising this number makes the next open run onUpgrade, which clears both tables.
     */
    private static final int VERSION = 11;

    public ResupplyDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TRANS_ID is unique, so inserting a second row with an existing transaction id violates
        // the constraint, while SQLite still allows several rows with NULL there.
        db.execSQL("create table " + TABLE_ORDER_INFO + "(id integer PRIMARY KEY AUTOINCREMENT, " +
                "UID varchar(50), " +
                "LOGIN_ACCOUNT varchar(50), " +
                "ROLE_ID varchar(50), " +
                "ROLE_NAME varchar(50), " +
                "ROLE_LEVEL varchar(32), " +
                "SERVER_ID varchar(15), " +
                "CP_ORDER_ID varchar(100), " +
                "CP_SIGN text, " +
                "REMARK text, " +
                "LOCAL_CURRENCY varchar(24), " +
                "LOCAL_MONEY varchar(24), " +
                "PLATFORM varchar(24), " +

                "PURCHASE_TYPE integer, " +
                "PRODUCT_ID varchar(64), " +
                "ORDER_ID varchar(100), " +
                "TRANS_ID varchar(64) unique, " +
                "CP_PRODUCT_ID varchar(64), " +
                "CP_TAG_CURRENCY varchar(50), " +
                "CP_TAG_MONEY varchar(50), " +
                "CP_PRODUCT_DESC text, " +
                "EXT varchar(100), " +
                "STATUS integer, " +
                "IS_REWARD varchar(2), " +
                "PURCHASE_MODE varchar(2), " +
                "ACTIVITY_ID varchar(50), " +
                "TCA_ACTION_ID varchar(50), " +
                "DEEPLINK_ID varchar(50), " +
                "CHANNEL_SOURCE varchar(15), " +
                "POPUP_SOURCE varchar(50), " +
                "POPUP_RESOURCE_ID varchar(50), " +
                "CONSUME_MODE integer, " +
                "TIMESTAMP varchar(50)" +

                ")");
        // ORDER_ID and DEVELOPER_PAYLOAD are each unique on their own, so a row repeating either
        // one conflicts even when the other differs.
        db.execSQL("create table " + TABLE_STORE_PURCHASE_DATA + "(id integer PRIMARY KEY AUTOINCREMENT, " +
                "PLATFORM varchar(10), " +
                "ORDER_ID varchar(100) unique, " +
                "PACKAGE_NAME varchar(50), " +
                "PRODUCT_ID varchar(64), " +
                "PURCHASE_TIME integer, " +
                "DEVELOPER_PAYLOAD varchar(100) unique, " +
                "PURCHASE_ID varchar(50), " +
                "PURCHASE_STATE integer, " +
                "SIGNATURE text, " +
                "ORIGIN_PURCHASE_DATA text, " +
                "PURCHASE_TYPE integer, " +
                "PURCHASE_TOKEN text, " +
                "CONSUME_STATUS integer, " +
                "CONSUME_MODE integer, " +
                "EXT varchar(100), " +
                "TIMESTAMP varchar(50)" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drops must come first because onCreate uses plain create table, which fails if a
        // table already exists.
        db.execSQL("drop table if exists " + TABLE_ORDER_INFO);
        db.execSQL("drop table if exists " + TABLE_STORE_PURCHASE_DATA);
        onCreate(db);
    }
}
