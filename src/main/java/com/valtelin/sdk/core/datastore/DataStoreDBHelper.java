/*
 * Owns the SQLite file of report entries waiting to be sent again. SQLiteOpenHelper calls onCreate
 * once, when the file is first opened, and calls onUpgrade when DB_VERSION rises above the stored
 * version. Each row keeps one event's type, time, user, server, role and data text, plus a consume
 * flag.
 */
package com.valtelin.sdk.core.datastore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of report entries that could not be sent yet (DatastoreDao). Rows are keyed by
 * their TIMESTAMP and carry a CONSUME_STATUS of 0 until the upload succeeds.
 */
public class DataStoreDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "river_datastore.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the table and
     * every unsent row in it.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_REPORT_FAILED_DATA = "report_failed_data";

    public DataStoreDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TIMESTAMP is TEXT, so ordering by it is alphabetical, and that matches time order only
        // when every value uses one fixed-width format. Rows inserted without CONSUME_STATUS get
        // 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_REPORT_FAILED_DATA + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "EVENT_TYPE TEXT, "
                + "TIMESTAMP TEXT, "
                + "UID TEXT, "
                + "SERVER_ID TEXT, "
                + "ROLE_ID TEXT, "
                + "DATA TEXT, "
                + "CONSUME_STATUS INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REPORT_FAILED_DATA);
        // Rebuilding through onCreate keeps the schema defined in one place.
        onCreate(db);
    }
}
