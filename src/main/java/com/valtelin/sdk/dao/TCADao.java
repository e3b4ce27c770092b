/*
 * Stores and reads rows of the event_recorded table through a database opened by TCADBHelper. Rows
 * are matched by five columns: uid, server_id, role_id, event_name and event_value. Every method
 * turns a null event value into an empty string, so a null value and an empty one match the same
 * row. Each write runs in a transaction that commits only when the statement finishes without a
 * caught exception. Errors are logged and swallowed, so callers get no failure signal, and the
 * reads return null or an empty list instead.
 */
package com.valtelin.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.tca.dao.TCADBHelper;
import com.valtelin.sdk.core.tca.model.RecordEvent;

import java.util.ArrayList;
import java.util.List;

public final class TCADao {
    private final String TAG = "TCADao";
    private final Context context;
    /**
     * Kept for the life of the dao; each call asks it for a readable or writable database instead
     * of holding one open.
     */
    private final TCADBHelper dbHelper;

    public TCADao(Context context) {
        this.context = context;
        dbHelper = new TCADBHelper(context);
    }

    /**
     * delRecordEvent from sqlite
     * @param event RecordEvent
     */
    public final void deleteRecordEvent(RecordEvent event) {
        LogHelper.d(TAG, "delRecordEvent recordEvent=" + event);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // setTransactionSuccessful is reached only when delete does not throw; endTransaction in
        // finally then commits, and otherwise it rolls back.
        db.beginTransaction();
        try {
            // Matching ignores event_type, timestamp and status, so events that differ only in
            // those columns are removed together.
            db.delete("event_recorded", "uid = ? AND server_id = ? AND role_id = ? AND event_name = ? AND event_value = ?",
                    new String[] {event.getUid(), event.getServerId(), event.getRoleId(), event.getEventName(), event.getEventValue() == null ? "" : event.getEventValue()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delRecordEvent error:" + e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * query one from sqlite
     * @param event RecordEvent
     * @return RecordEvent
     */
    public final RecordEvent getRecordEvent(RecordEvent event) {
        LogHelper.d(TAG, "getRecordEvent recordEvent=" + event);

        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("select uid, server_id, role_id, event_type, event_name, event_value, timestamp, status " +
                            " from " + "event_recorded" +
                            " where uid = ? and server_id = ? and role_id = ? and event_name = ? and event_value = ?",
                    new String[] {event.getUid(), event.getServerId(), event.getRoleId(), event.getEventName(), event.getEventValue() == null ? "" : event.getEventValue()});
            // Only the first matching row becomes a RecordEvent, and further rows with the same
            // key are ignored. Columns are read by position, so the select list order must match
            // the constructor arguments: uid, server_id, role_id, event_type, event_name,
            // event_value, timestamp, status.
            while (cursor.moveToNext()) {
                return new RecordEvent(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7));
            }
        } catch (SQLException e) {
            LogHelper.e(TAG, "getRecordEvent error:" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when no row matches or the query fails.
        return null;
    }

    /**
     * insert one to sqlite
     * @param event RecordEvent
     */
    public final void insertRecordEvent(RecordEvent event) {
        LogHelper.d(TAG, "insertRecordEvent recordEvent=" + event);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("uid", event.getUid());
            values.put("server_id", event.getServerId());
            values.put("role_id", event.getRoleId());
            values.put("event_type", event.getEventType());
            values.put("event_name", event.getEventName());
            // Stored as an empty string when null, so lookups, which also turn null into an empty
            // string, can find this row.
            values.put("event_value", event.getEventValue() == null ? "" : event.getEventValue());
            values.put("timestamp", event.getTimestamp());
            values.put("status", event.getRecordStatus());
            // A row that breaks a table constraint is skipped without an exception, and the
            // existing row is kept.
            db.insertWithOnConflict("event_recorded", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertRecordEvent error:" + e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * update one to sqlite
     * @param event RecordEvent
     */
    public final void updateRecordEvent(RecordEvent event) {
        LogHelper.d(TAG, "updateRecordEvent recordEvent=" + event);

        // Order matters: status fills the SET placeholder, then the five key values fill the WHERE
        // placeholders in column order.
        Object[] values = new Object[] {
                event.getRecordStatus(), event.getUid(), event.getServerId(), event.getRoleId(), event.getEventName(), event.getEventValue() == null ? "" : event.getEventValue()
        };

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Only the status column changes; a key that matches no row updates nothing and raises
            // no error.
            db.execSQL("update " + "event_recorded" + " set status = ? where uid = ? AND server_id = ?" +
                            "AND role_id = ?" +
                            "AND event_name = ?" +
                            "AND event_value = ?",
                    values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateRecordEvent error:" + e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * query all from sqlite
     * @return all RecordEvents
     */
    public final List<RecordEvent> getAllRecordEvents() {
        LogHelper.d(TAG, "getAllRecordEvents");

        List<RecordEvent> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            // There is no WHERE clause, so every row in the table is loaded into memory in
            // whatever order SQLite returns them.
            cursor = dbHelper.getReadableDatabase().rawQuery("select uid, server_id, role_id, event_type, event_name, event_value, timestamp, status from " + "event_recorded", null);
            while (cursor.moveToNext()) {
                events.add(new RecordEvent(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5),  cursor.getString(6),  cursor.getInt(7)));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllRecordEvents error:" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Never null; rows read before a failure stay in the list.
        return events;
    }
}
