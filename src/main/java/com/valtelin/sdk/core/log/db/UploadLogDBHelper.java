/*
 * Owns the SQLite file of upload records. SQLiteOpenHelper creates the table on first open and
 * calls onUpgrade when DB_VERSION rises. Each row ties an upload id and token to one file by name,
 * path and size, and holds counts of finished and total parts plus a mode number.
 */
package com.valtelin.sdk.core.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 日志分片上传记录数据库：每个上传文件一条记录，保存上传凭证与已完成分片数，用于断点续传
 */
public class UploadLogDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "upload_log.db";

    /**
     * Raising this number makes onUpgrade drop the table on existing installs, which discards
     * every saved upload record.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_UPLOAD_LOG_INFO = "upload_log_info";

    public UploadLogDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only _id is unique, so the same filePath can appear in several rows, and code reading a
        // record must choose among them.
        db.execSQL("create table if not exists " + TABLE_UPLOAD_LOG_INFO + " ("
                + "_id integer primary key autoincrement, "
                + "uploadId text, "
                + "token text, "
                + "uploadRelateId text, "
                + "uploadType text, "
                + "finishedParts integer, "
                + "totalParts integer, "
                + "fileName text, "
                + "filePath text, "
                + "fileSize integer, "
                + "mode integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_UPLOAD_LOG_INFO);
        onCreate(db);
    }
}
