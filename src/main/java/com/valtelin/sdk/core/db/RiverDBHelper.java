package com.valtelin.sdk.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valtelin.sdk.common.log.LogHelper;

/**
 * Opens the database named by the caller and creates the WebOperations table when the file is
 * first made.
 */
public class RiverDBHelper extends SQLiteOpenHelper {

    /**
     * The tag of SQLLite Database
     */
    public static final String TAG = "RiverDBHelper";

    /**
     * Create WebOperations Table
     */
    public static final String CREATE_WEB_OPERATIONS_TABLE = "create table "
            + "WebOperations ("
            + "id integer primary key autoincrement, "
            + "type text, "
            + "operation text, "
            + "extentParam text, "
            + "createTime dateTime);";

    public RiverDBHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory,
            int version) {
        super(context, name, cursorFactory, version);
    }

    /**
     * Create Database
     *
     * @param db Database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so editing
        // CREATE_WEB_OPERATIONS_TABLE has no effect on installs that already have the table.
        db.execSQL(CREATE_WEB_OPERATIONS_TABLE);
    }

    /**
     * Update Database
     *
     * @param db         Database
     * @param oldVersion The Version of Old Database
     * @param newVersion The Version of New Database
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the version change; the table and its rows are left as they are.
        LogHelper.i(TAG, "onUpgrade oldVersion=" + oldVersion + " ,newVersion=" + newVersion);
    }

}
