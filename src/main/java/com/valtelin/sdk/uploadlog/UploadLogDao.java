/*
 * Stores resumable upload records, one row per upload in the helper's upload log table, and maps
 * rows to UploadLogInfo objects. init must run before the first getInstance, because the singleton
 * builds its UploadLogDBHelper from the saved application context. Reads take a readable database
 * without locking. insert and both updates serialize on a shared lock and run their single
 * statement in a transaction, which rolls back when an SQLException is caught and printed. Records
 * are found by file path and changed or removed by uploadId.
 */
package com.valtelin.sdk.uploadlog;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valtelin.sdk.core.log.db.UploadLogDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件上传扩展信息DAO
 *
 */
public class UploadLogDao {

    public static final String TAG = "LogDao";
    private static volatile UploadLogDao instance;
    /**
     * A zero-length array used only as a monitor, shared by insert, updateFinishedParts and
     * updateToken so their transactions do not interleave.
     */
    private static final byte[] lock = new byte[0];
    /**
     * Created once inside getInstance and shared by every call; close() closes it.
     */
    private static UploadLogDBHelper dbHelper;

    private static Context context;

    /**
     * Keeps the application context rather than the one passed in, so a passed Activity is not
     * held by this static field.
     */
    public static void init(Context context) {
        UploadLogDao.context = context.getApplicationContext();
    }

    private UploadLogDao() {

    }

    public static UploadLogDao getInstance() {
        if (instance == null) {
            synchronized (UploadLogDao.class) {
                if (instance == null) {
                    // 使用Application的context 而不是Activity的
                    // The helper is set before the instance is published, so a thread that finds
                    // the instance without the lock also finds the helper.
                    dbHelper = new UploadLogDBHelper(context);
                    instance = new UploadLogDao();
                }
            }
        }
        return instance;
    }


    /**
     * 根据文件本地路径查询是否存在扩展信息
     * @param filePath 文件路径
     * @return 若存在返回从数据库中取到的实例
     */
    public UploadLogInfo findByFilePath(String filePath) {
        UploadLogInfo logInfo = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The selected columns are in the same order as the ten-argument UploadLogInfo
        // constructor's parameters, so cursor index i feeds parameter i. If several rows share the
        // path, only the first one returned is used.
        Cursor cursor = db
                .rawQuery(
                        "select uploadId, token, uploadRelateId, uploadType, finishedParts, totalParts, fileName, filePath, fileSize, mode from "
                                + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO
                                + " where filePath = ?", new String[]{filePath});
        // With no matching row, logInfo stays null and null is returned.
        if (cursor.moveToNext()) {

            logInfo = new UploadLogInfo(cursor.getString(0),
                    cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4),
                    cursor.getInt(5), cursor.getString(6), cursor.getString(7),
                    cursor.getLong(8), cursor.getInt(9));
        }
        cursor.close();
        return logInfo;
    }

    public void insert(UploadLogInfo logInfo) {


        synchronized (lock) {
            String sql = "insert into "
                    + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO
                    + "(uploadId, token, uploadRelateId, uploadType, finishedParts, totalParts, fileName, filePath, fileSize, mode) " +
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // Values must follow the column list above; mode goes last, so a record built with
                // the nine-argument constructor stores mode 0.
                db.execSQL(sql, new Object[] { logInfo.getUploadId(),
                        logInfo.getToken(),
                        logInfo.getUploadRelateId(),
                        logInfo.getUploadType(),
                        logInfo.getFinishedParts(),
                        logInfo.getTotalParts(),
                        logInfo.getFileName(),
                        logInfo.getFilePath(),
                        logInfo.getFileSize(),
                        logInfo.getMode()});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // endTransaction commits only if setTransactionSuccessful ran. After a caught
                // SQLException it rolls back and the failure is only printed, so the caller gets
                // no sign that the insert did not happen.
                db.endTransaction();
            }
        }

    }

    /**
     * 查询文件是否没有相应的文件扩展记录
     * @param filePath 文件路径
     * @return 若没有对应的扩展记录返回true
     */
    public boolean isNotRecorded(String filePath){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db
                .rawQuery("select count(*) from "
                        + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO
                        + " where filePath=?", new String[]{filePath});
        // count(*) always yields exactly one row, so moveToFirst succeeds even with no record; 0
        // matching rows gives count 0 and the method returns true.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count == 0; // 如果等于0，说明没有扩展记录
    }

    /**
     * 查询数据库中所有的上传记录
     * @return 扩展记录列表
     */
    public List<UploadLogInfo> queryAll() {
        // An empty table gives an empty list, not null.
        List<UploadLogInfo> list = new ArrayList<UploadLogInfo>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No placeholders in this query, hence null selection arguments.
        Cursor cursor = db.rawQuery(
                "select uploadId, token, uploadRelateId, uploadType, finishedParts, totalParts, fileName, filePath, fileSize, mode from "
                        + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO, null);
        while (cursor.moveToNext()) {
            UploadLogInfo logInfo = new UploadLogInfo(cursor.getString(0),
                    cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4),
                    cursor.getInt(5), cursor.getString(6), cursor.getString(7),
                    cursor.getLong(8), cursor.getInt(9));
            list.add(logInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * 通过实例ID更新扩展信息的已成功上传块数
     * @param uploadId 扩展信息ID
     * @param partNum 块数目
     */
    public void updateFinishedParts(String uploadId,int partNum) {
        synchronized (lock) {
            String sql = "update "
                    + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO
                    + " set finishedParts  = ? where uploadId =?";
            // Bind order follows the placeholders: partNum for finishedParts, then uploadId for
            // the where clause. An uploadId with no row changes nothing and raises no error.
            Object[] bindArgs = { partNum, uploadId };
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, bindArgs);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 通过实例ID更新扩展信息的token
     *
     * @param uploadId 扩展信息ID
     * @param token    更新的token
     */
    public void updateToken(String uploadId, String token) {
        synchronized (lock) {
            String sql = "update "
                    + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO
                    + " set token  = ? where uploadId =?";
            // token fills the set clause and uploadId the where clause, in that order.
            Object[] bindArgs = {token, uploadId};
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, bindArgs);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 根据扩展信息ID删除实例
     *@param uploadId 扩展信息ID
     */
    public void delete(String uploadId) {
        // Removes every row whose uploadId matches. Any Exception, not only SQLException, is
        // caught and printed, and the transaction then rolls back.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = " uploadId = ?";
        db.beginTransaction();
        try {
            db.delete(UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO, where,
                    new String[] {uploadId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 关闭
     */
    public void close(){
        // Closes the shared helper's database; instance and dbHelper are kept, not cleared.
        dbHelper.close();
    }


}
