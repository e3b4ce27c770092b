/*
 * Persists chunk rows and per-file status rows for resumable downloads through one process-wide
 * instance over a single DownloadDBHelper. init must run before getInstance. Every data method is
 * synchronized on that instance, so callers on different threads never interleave their deletes
 * and inserts. Chunk progress is stored as an absolute byte count per chunk, while file progress
 * is built up from deltas.
 */
package com.valtelin.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtelin.sdk.core.net.chunks.download.db.DownloadDBHelper;
import com.valtelin.sdk.download.model.DownloadInfo;
import com.valtelin.sdk.download.model.FileStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The store of chunked downloads, over the download database: one row per chunk of a url
 * (download_info: chunk id, range and bytes done) and one status row per downloaded file
 * (localdownload_info). TaskPoolExecutor.init hands it the application context; a finished chunk's
 * row is removed, so a resumed download fetches only the chunks still listed.
 */
public final class AppContextInitializer {

    /**
     * volatile lets the unsynchronized first check in init and getInstance see a fully built
     * instance that another thread published.
     */
    private static volatile AppContextInitializer instance;

    private final DownloadDBHelper dbHelper;

    private AppContextInitializer(Context context) {
        this.dbHelper = new DownloadDBHelper(context);
    }

    /**
     * Only the first call builds the instance; later calls, whatever context they pass, are
     * ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (AppContextInitializer.class) {
                if (instance == null) {
                    // The application context is kept rather than the one passed, so an Activity
                    // given here is not held for the life of the process.
                    instance = new AppContextInitializer(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * Throws until init has been given a context.
     */
    public static AppContextInitializer getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppContextInitializer.init(context) must be called first");
        }
        return instance;
    }

    public synchronized void saveChunk(DownloadInfo downloadInfo) {
        // Deleting then inserting acts as an upsert keyed on url and chunk_id, so saving a chunk
        // twice leaves one row. The two statements are not in a transaction.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(DownloadDBHelper.TABLE_DOWNLOAD_INFO, "url = ? AND chunk_id = ?",
                new String[]{downloadInfo.getUrl(), String.valueOf(downloadInfo.getChunkId())});
        db.insert(DownloadDBHelper.TABLE_DOWNLOAD_INFO, null, chunkValues(downloadInfo));
    }

    /**
     * Replaces every chunk row of the urls given with these chunks.
     */
    public synchronized void saveChunks(List<DownloadInfo> downloadInfos) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Every row of these urls is deleted before any insert. Deleting inside the insert
            // loop would wipe the chunks of the same url that had just been written, leaving only
            // the last one.
            for (DownloadInfo info : downloadInfos) {
                db.delete(DownloadDBHelper.TABLE_DOWNLOAD_INFO, "url = ?", new String[]{info.getUrl()});
            }
            for (DownloadInfo info : downloadInfos) {
                db.insert(DownloadDBHelper.TABLE_DOWNLOAD_INFO, null, chunkValues(info));
            }
            // Without this mark endTransaction rolls back, so an exception in either loop leaves
            // the table as it was.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized boolean hasChunks(String url) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DownloadDBHelper.TABLE_DOWNLOAD_INFO + " WHERE url = ?",
                new String[]{url});
        try {
            // COUNT(*) always yields one row. moveToFirst still guards the read, and a count of
            // zero gives false.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized List<DownloadInfo> getChunks(String url) {
        List<DownloadInfo> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT chunk_id, start_position, end_position, completed_size, url FROM "
                + DownloadDBHelper.TABLE_DOWNLOAD_INFO + " WHERE url = ? ORDER BY chunk_id", new String[]{url});
        try {
            while (cursor.moveToNext()) {
                // The arguments follow the constructor's order, not the SELECT's: chunk id comes
                // from column 0, url from 4, then start, end and completed size from 1 to 3.
                list.add(new DownloadInfo(cursor.getInt(0), cursor.getString(4), cursor.getLong(1),
                        cursor.getLong(2), cursor.getLong(3)));
            }
        } finally {
            cursor.close();
        }
        // An unknown url gives an empty list, never null; rows come back in chunk_id order.
        return list;
    }

    public synchronized void deleteChunks(String url) {
        dbHelper.getWritableDatabase().delete(DownloadDBHelper.TABLE_DOWNLOAD_INFO, "url = ?", new String[]{url});
    }

    public synchronized void updateChunkProgress(String url, int chunkId, long completedSize) {
        ContentValues values = new ContentValues();
        // completed_size is overwritten with the absolute count, unlike updateFileProgress, which
        // adds. A url and chunk with no row change nothing.
        values.put("completed_size", completedSize);
        dbHelper.getWritableDatabase().update(DownloadDBHelper.TABLE_DOWNLOAD_INFO, values,
                "url = ? AND chunk_id = ?", new String[]{url, String.valueOf(chunkId)});
    }

    /**
     * A chunk that is done needs no resume, so its row is dropped.
     */
    public synchronized void updateChunkStatus(String url, int chunkId) {
        dbHelper.getWritableDatabase().delete(DownloadDBHelper.TABLE_DOWNLOAD_INFO,
                "url = ? AND chunk_id = ?", new String[]{url, String.valueOf(chunkId)});
    }

    public synchronized FileStatus getFileStatus(String url) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name, filePath, url, completedSize, fileSize, status FROM "
                + DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO + " WHERE url = ?", new String[]{url});
        try {
            // Only the first matching row is read; saveFileStatus keeps one row per url, and a
            // missing row gives null.
            if (cursor.moveToFirst()) {
                return new FileStatus(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getLong(4), cursor.getInt(5));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void saveFileStatus(FileStatus fileStatus) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deleting by url first keeps one status row per url.
        db.delete(DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO, "url = ?", new String[]{fileStatus.getUrl()});
        ContentValues values = new ContentValues();
        values.put("name", fileStatus.getName());
        values.put("filePath", fileStatus.getFilePath());
        values.put("url", fileStatus.getUrl());
        values.put("completedSize", fileStatus.getCompletedSize());
        values.put("fileSize", fileStatus.getFileSize());
        values.put("status", fileStatus.getStatus());
        db.insert(DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO, null, values);
    }

    public synchronized void deleteFileStatus(String url) {
        dbHelper.getWritableDatabase().delete(DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO, "url = ?", new String[]{url});
    }

    /**
     * progress is the number of bytes just written, added to the file's total.
     */
    public synchronized void updateFileProgress(String url, long progress, int status) {
        // For example, completedSize 1000 and progress 500 leave 1500, and status is replaced by
        // the value given. A url with no row is left unchanged.
        dbHelper.getWritableDatabase().execSQL("UPDATE " + DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO
                        + " SET completedSize = completedSize + ?, status = ? WHERE url = ?",
                new Object[]{progress, status, url});
    }

    private static ContentValues chunkValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        // These column names must match the ones getChunks reads back.
        values.put("chunk_id", info.getChunkId());
        values.put("start_position", info.getStartPosition());
        values.put("end_position", info.getEndPosition());
        values.put("completed_size", info.getCompletedSize());
        values.put("url", info.getUrl());
        return values;
    }
}
