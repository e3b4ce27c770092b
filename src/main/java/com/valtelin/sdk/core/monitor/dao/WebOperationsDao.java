/*
 * Stores web operation records as rows of a SQLite table in its own database file. Each row holds
 * a type, operation text, extra parameter text and a creation time string. init creates the
 * RiverDBHelper and must run before any insert, delete or query, because those methods use the
 * helper directly and would fail on null. Rows can be removed by exact creation time, by type, or
 * all before a cutoff, and they are read back as WebOperationNode lists.
 */
package com.valtelin.sdk.core.monitor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valtelin.sdk.core.db.RiverDBHelper;
import com.valtelin.sdk.core.monitor.model.WebOperationNode;
import com.valtelin.sdk.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class WebOperationsDao {

    public static final String DB_NAME = "WebOperations.db";
    private static final int VERSION = 1;
    public static final String TABLE = "WebOperations";
    public static final String TYPE = "type";
    public static final String OPERATION = "operation";
    public static final String EXTENTPARAM = "extentParam";
    public static final String CREATETIME = "createTime";

    private static volatile WebOperationsDao instance;
    private Context mContext;
    private RiverDBHelper dbHelper;

    private WebOperationsDao() {
    }

    public static WebOperationsDao getInstance() {
        if (null == instance) {
            synchronized (WebOperationsDao.class) {
                if (null == instance) {
                    instance = new WebOperationsDao();
                }
            }
        }

        return instance;
    }

    /**
     * Matches on the creation time string alone, so every row sharing that time is removed, not
     * just this bean's.
     */
    public void delete(WebOperationNode bean) {
        dbHelper.getWritableDatabase().delete(TABLE,
            CREATETIME + "=?", new String[]{bean.getOprationTime()});
    }

    /**
     * The cutoff is turned into text with DateUtils.formatTime and compared against the stored
     * createTime text, the same way queryListBefore selects rows.
     */
    public void deleteBefore(long time) {
        dbHelper.getWritableDatabase().delete(TABLE ,
            CREATETIME + " < ?",
            new String[]{ DateUtils.formatTime(time) });
    }

    public void deleteBy(String type) {
        dbHelper.getWritableDatabase().delete(TABLE,
            TYPE + " = ?", new String[]{type});
    }

    /**
     * Later calls update mContext but keep the first helper, so the database name and version are
     * fixed after the first call.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();

        if (null == dbHelper) {
            dbHelper = new RiverDBHelper(mContext, DB_NAME, null, VERSION);
        }
    }

    /**
     * A null bean is ignored. The bean's oprationTime becomes the createTime value that delete
     * later matches.
     */
    public void insert(WebOperationNode bean) {
        if (null != bean) {
            ContentValues values = new ContentValues();
            values.put(TYPE, bean.getType());
            values.put(OPERATION, bean.getOperation());
            values.put(EXTENTPARAM, bean.getExtentParam());
            values.put(CREATETIME, bean.getOprationTime());

            dbHelper.getWritableDatabase().insert(TABLE, null, values);
        }
    }

    public List<WebOperationNode> queryListBefore(long time) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
            "select * from " + TABLE + " where " + CREATETIME + "<?",
            new String[]{DateUtils.formatTime(time)});
        List<WebOperationNode> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex(TYPE));
            String operation = cursor.getString(cursor.getColumnIndex(OPERATION));
            String extentParam = cursor.getString(cursor.getColumnIndex(EXTENTPARAM));
            String createTime = cursor.getString(cursor.getColumnIndex(CREATETIME));

            WebOperationNode webOperationNode = new WebOperationNode(type, operation, extentParam,
                createTime);

            result.add(webOperationNode);
        }

        // The cursor is closed after the loop. If no rows match, the method returns an empty list.
        cursor.close();

        return result;
    }
}
