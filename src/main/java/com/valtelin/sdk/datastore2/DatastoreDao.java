/*
 * Stores event rows in one SQLite table through a shared DataStoreDBHelper and moves them through
 * a consume status. Rows are inserted unconsumed, read back as timestamp-to-data pairs for
 * reporting, marked consumed one row per timestamp, and later deleted by status. Each write runs
 * in a transaction that is committed only when no SQLException is raised. Read and write errors
 * are logged, and the methods return fallback values instead of throwing.
 */
package com.valtelin.sdk.datastore2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.datastore.DataStoreDBHelper;

import java.util.HashMap;
import java.util.Map;

public class DatastoreDao {

	private final static String TAG = "DatastoreDao";
	
	public final static int CONSUMED_STATUS_CONSUMED = 1;
	public final static int CONSUMED_STATUS_UNCONSUMED = 0;
	
	/**
	 * Static, so constructing another DatastoreDao replaces the helper used by every instance.
	 */
	private static DataStoreDBHelper dbHelper;
	
	public DatastoreDao(Context context){
		dbHelper = new DataStoreDBHelper(context.getApplicationContext());
	}
	
	/**
	 * 插入数据到表中
	 * 
	 * @param entry
	 */
	public void insert(DataEntry entry){
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("EVENT_TYPE", entry.getEventType());
			values.put("TIMESTAMP", entry.getTimestamp());
			values.put("UID", entry.getUserId());
			values.put("SERVER_ID", entry.getServerId());
			values.put("ROLE_ID", entry.getRoleId());
			values.put("DATA", entry.getData());
			values.put("CONSUME_STATUS",entry.getConsumeStatus());
			// With CONFLICT_IGNORE, a row that breaks a table constraint is skipped without an
			// exception, so that case still commits and logs nothing.
			database.insertWithOnConflict(DataStoreDBHelper.TABLE_REPORT_FAILED_DATA, null, values,SQLiteDatabase.CONFLICT_IGNORE);
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			LogHelper.e(TAG, "insertBizEntry error:" + e.toString());
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}
	
	public long countByStatus(int consumeStatus) {
		Cursor cursor = null;
		try {
			String sql = "select count(*) from "
					+ DataStoreDBHelper.TABLE_REPORT_FAILED_DATA + " where "
					+ "CONSUME_STATUS" + " = ?";
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			// The status is bound as text, so 0 becomes "0".
			cursor = database.rawQuery(sql,
					new String[] { String.valueOf(consumeStatus) });	
			// count(*) always yields exactly one row, so column 0 of the first row holds the
			// total; any failure falls through to return 0.
			cursor.moveToFirst();
			return cursor.getLong(0);
		} catch(Exception e) {
			LogHelper.e(TAG, "getBizDataCountByStatus error:" + e.toString());
			e.printStackTrace();
		}
		finally {
			if(cursor != null) cursor.close();
		}
		return 0;
	}
	
	/**
	 * 查询未消耗的数据，按时间戳排序
	 * 
	 * @return
	 */
	public Map<String, String> queryUnconsumedEntries() {
		// Keyed by TIMESTAMP, so rows sharing a timestamp keep only the first one read; the others
		// stay unconsumed for a later query. The HashMap also does not keep the query's order.
		Map<String, String> bizEntries = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String sql = "select " + "TIMESTAMP" + ","
						+ "DATA" + " from " + DataStoreDBHelper.TABLE_REPORT_FAILED_DATA + " where "
						+ "CONSUME_STATUS" + " = "
						+ CONSUMED_STATUS_UNCONSUMED + " order by "
						+ "TIMESTAMP" + ", rowid";
			// The order is by timestamp, then rowid, so among rows with equal timestamps the
			// lowest rowid is read first, which is the one markConsumed later updates.
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String uniqueID = cursor.getString(0);
				String reportData = cursor.getString(1);
				if (!bizEntries.containsKey(uniqueID)) bizEntries.put(uniqueID, reportData);
			}
			return bizEntries;
		} catch(Exception e) {
			LogHelper.e(TAG, "getBizDataEntries error:" + e.toString());
			e.printStackTrace();
		}
		finally {
			if(cursor != null) cursor.close();
		}
		// On an exception the rows read before it are still returned, so the caller can receive a
		// partial map.
		return bizEntries;
	}
	
	/**
	 * 修改数据status为1
	 * @param uniqueId
	 */
	public void markConsumed(String uniqueId) {
		// Marks only the oldest unconsumed row with this timestamp.
		String sql = "update " + DataStoreDBHelper.TABLE_REPORT_FAILED_DATA + " set "
				+ "CONSUME_STATUS" + "  = 1 where rowid = (select rowid from "
				+ DataStoreDBHelper.TABLE_REPORT_FAILED_DATA + " where "
				+ "TIMESTAMP" + " =? and " + "CONSUME_STATUS" + " = "
				+ CONSUMED_STATUS_UNCONSUMED + " order by rowid limit 1)";
		// Example: with unconsumed rows rowid 5 and rowid 9 both holding timestamp "t1", one call
		// sets only rowid 5 to 1, and a second call is needed for rowid 9.
		Object[] args = { uniqueId };
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			database.execSQL(sql, args);
			database.setTransactionSuccessful();
		} catch(SQLException e) {
			LogHelper.e(TAG, "updateBizEntryStatus error:" + e.toString());
			e.printStackTrace();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * 移除对应status的全部数据
	 * 
	 * @param consumedStatus
	 */
	public void deleteByStatus(int consumedStatus) {
		// Removes all rows with the given status.
		String sql = "delete from " + DataStoreDBHelper.TABLE_REPORT_FAILED_DATA
				+ " where " + "CONSUME_STATUS" + " = ?";
		// The status is bound as an Integer; DatastorePlugin passes 1 to clear rows already marked
		// consumed after a successful report.
		Object[] args = { consumedStatus };
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			database.execSQL(sql, args);
			database.setTransactionSuccessful();
		} catch(SQLException e) {
			LogHelper.e(TAG, "delBizData error:" + e.toString());
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}
}
