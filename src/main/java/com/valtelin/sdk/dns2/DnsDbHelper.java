/*
 * Creates and versions the SQLite file named in the schema. The first open builds only the
 * connection-info table, and a version increase drops that table and rebuilds it empty.
 */
package com.valtelin.sdk.dns2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DnsDbHelper extends SQLiteOpenHelper implements DnsDbSchema {

    public DnsDbHelper(Context context) {
        super(context, DB_FILE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_IP_CONNECT_INFO_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + IP_CONNECT_INFO_TABLE);
        onCreate(db);
    }
}
