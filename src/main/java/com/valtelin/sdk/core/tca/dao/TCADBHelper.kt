/*
 * Creates the SQLite database that holds one event_recorded table. The companion object's column
 * names are shared with code that reads and writes this table. The table is rebuilt empty on any
 * version change.
 */
package com.valtelin.sdk.core.tca.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class TCADBHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, VERSION) {

    companion object {
        private const val DATABASE_NAME = "LAASGlobal_tca.db"
        /**
         * Raising this number makes onUpgrade drop the table, so all stored rows are lost.
         */
        private const val VERSION = 1

        /* 表名 */
        const val TABLE_EVENT_RECORDED = "event_recorded"

        /* 字段 */
        const val FIELD_UID = "uid"
        const val FIELD_ROLE_ID = "role_id"
        const val FIELD_SERVER_ID = "server_id"
        const val FIELD_EVENT_TYPE = "event_type"
        const val FIELD_EVENT_NAME = "event_name"
        const val FIELD_EVENT_VALUE = "event_value"
        const val FIELD_STATUS = "status"
        const val FIELD_EXT = "ext"
        const val FIELD_TIMESTAMP = "timestamp"
    }

    /**
     * The autoincrement id is the only key, so rows with identical fields can coexist. The
     * timestamp is stored as text and status as an integer.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        /* event_recorded 表 */
        sqLiteDatabase.execSQL(
            "create table $TABLE_EVENT_RECORDED(" +
                    "id integer " +
                    "PRIMARY KEY AUTOINCREMENT," +
                    FIELD_UID + " varchar(50)," +
                    FIELD_ROLE_ID + " varchar(50)," +
                    FIELD_SERVER_ID + " varchar(15)," +
                    FIELD_EVENT_TYPE + " varchar(50)," +
                    FIELD_EVENT_NAME + " varchar(100)," +
                    FIELD_EVENT_VALUE + " text," +
                    FIELD_STATUS + " INTEGER," +
                    FIELD_EXT + " varchar(100)," +
                    FIELD_TIMESTAMP + " varchar(30))"
        )
    }


    override fun onUpgrade(
        sqLiteDatabase: SQLiteDatabase, oldVersion: Int,
        newVersion: Int
    ) {
        // The drop must come first, or the create table in onCreate would fail because the table
        // already exists.
        sqLiteDatabase.execSQL("drop table if exists $TABLE_EVENT_RECORDED")
        onCreate(sqLiteDatabase)
    }
}
