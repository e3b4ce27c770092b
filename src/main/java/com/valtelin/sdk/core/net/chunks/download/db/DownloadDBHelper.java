/*
 * Creates the SQLite database behind chunked downloads and manages its version. It holds two
 * tables: one row per chunk with its start, end and completed byte counts and URL, and one row per
 * task with its name, path, URL, sizes and status. SQLiteOpenHelper calls onCreate the first time
 * the database is opened, and onUpgrade when version is higher than the stored one.
 */
package com.valtelin.sdk.core.net.chunks.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDBHelper extends SQLiteOpenHelper{

    public static String DATABASE_NAME = "LAASGlobal_DL.db";
    public static String TABLE_DOWNLOAD_INFO = "download_info";
    public static String TABLE_LOCALDOWNLOAD_INFO = "localdownload_info";

    /**
     * Raising this makes onUpgrade run on existing databases, which discards every stored row.
     */
    private static int version = 1;

    public DownloadDBHelper(Context context) {
        super(context, DATABASE_NAME, null, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // Create multi-threaded download table in database
        StringBuilder sqdb = new StringBuilder();
        sqdb.append("create table ").append(TABLE_DOWNLOAD_INFO).
                append("(").
                append("id integer PRIMARY KEY AUTOINCREMENT,").
                append("chunk_id integer,").
                append("start_position integer,").
                append("end_position integer,").
                append(" completed_size integer,").
                append("url varchar(200)").
                append(")");
        // Create download task table in database
        StringBuilder sqLocalDb = new StringBuilder();
        sqLocalDb.append("create table ").append(TABLE_LOCALDOWNLOAD_INFO)
                .append("(")
                .append("id integer PRIMARY KEY AUTOINCREMENT,")
                .append("name varchar(50),")
                .append("filePath varchar(100),")
                .append("url varchar(500),")
                .append("completedSize integer,")
                .append("fileSize integer,")
                .append("status integer")
                .append(")");
        // The chunk table is created first; if that statement throws, the task table statement
        // never runs.
        db.execSQL(sqdb.toString());
        db.execSQL(sqLocalDb.toString());

    }

    /**
     * Drops both tables and rebuilds them through onCreate instead of migrating. Saved chunk
     * progress and task records are lost whatever oldVersion and newVersion are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "drop table if exists " + TABLE_DOWNLOAD_INFO;
        String sqlLocal = "drop table if exists " + TABLE_LOCALDOWNLOAD_INFO;
        db.execSQL(sql);
        db.execSQL(sqlLocal);
        onCreate(db);

    }



}
