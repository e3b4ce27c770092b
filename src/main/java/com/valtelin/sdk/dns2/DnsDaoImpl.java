/*
 * Implements the storage contract over an SQLite database opened through the helper, building SQL
 * from the schema constants and binding each value as a parameter. Each write runs in its own
 * transaction, which commits only if the statement succeeds. Each read walks a cursor by column
 * position, skipping the ID at index 0, and closes it in finally. Caught errors are only logged,
 * so reads then return an empty or partial list, or null.
 */
package com.valtelin.sdk.dns2;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.dns3.IPAddressData;
import com.valtelin.sdk.dns3.IPConnectInfo;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

class DnsDaoImpl implements DnsDao, DnsDbSchema {

    private static final String TAG = "DNSDaoImpl";

    /**
     * One helper per instance; it opens the database on the first get*Database call and reuses it
     * after that.
     */
    private final DnsDbHelper dbHelper;

    public DnsDaoImpl(Context context) {
        // Keeping the application context stops the helper from holding a shorter-lived context
        // such as an Activity.
        this.dbHelper = new DnsDbHelper(context.getApplicationContext());
    }

    @Override
    public void addAddressData(IPAddressData data) {
        // A null record is ignored without opening the database.
        if (data == null) {
            return;
        }

        // Obtained outside the try, so a failure to open the database propagates to the caller.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The six placeholders match bindArgs in order; ID is left out, so SQLite assigns it.
            String sql = "insert into " + ADDRESS_DATA_TABLE + " (" + HOSTNAME_COLUMN + ", "
                    + IP_COLUMN + ", " + NET_SP_COLUMN + ", " + TTL_COLUMN + ", "
                    + EXPIRED_TIME_COLUMN + ", " + TIMESTAMP_COLUMN + ") " + "values (?, ?, ?, ?, ?, ?)";
            Object[] bindArgs = {data.getHost(), data.getIp(), data.getNetSp()
                    , data.getTtl(), data.getExpiredTime(), data.getTimestamp()};
            db.execSQL(sql, bindArgs);
            // endTransaction commits only if this line was reached; if execSQL throws, the insert
            // is rolled back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "addAddressData error:" + e.toString());
            e.printStackTrace();
        } finally {
            // Runs on every path; an exception other than SQLException still propagates after this
            // rollback.
            db.endTransaction();
        }
    }

    @Override
    public List<IPAddressData> getAllAddressData() {
        List<IPAddressData> datas = new ArrayList<>();
        Cursor c = null;
        try {
            // Opened inside the try, so an open failure is caught and an empty list is returned.
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String query =
                    "select " + ID_COLUMN + ", " + HOSTNAME_COLUMN + ", " + IP_COLUMN + ", " + NET_SP_COLUMN
                            + ", " + TTL_COLUMN + ", " + EXPIRED_TIME_COLUMN + ", " + TIMESTAMP_COLUMN
                            + " from " + ADDRESS_DATA_TABLE;
            c = db.rawQuery(query, null);
            // Columns are read by their position in the select list; index 0 is the ID and is not
            // copied.
            while (c.moveToNext()) {
                IPAddressData addressData = new IPAddressData();
                addressData.setHost(c.getString(1));
                addressData.setIp(c.getString(2));
                addressData.setNetSp(c.getString(3));
                addressData.setTtl(c.getInt(4));
                // Time values are stored as text and parsed back; a null or non-numeric value
                // throws, which ends the loop and returns only the rows added so far.
                addressData.setExpiredTime(Long.parseLong(c.getString(5)));
                addressData.setTimestamp(Long.parseLong(c.getString(6)));
                datas.add(addressData);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllAddressDatas error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return datas;
    }

    @Override
    public void updateConnectInfo(IPConnectInfo ipConnectInfo) {
        // Sets six columns and matches the row on host, date and IP; RTT is not in the set list,
        // so it keeps the value written at insert.
        String columnArgs = NET_SP_COLUMN + "=? ," + SUCC_COUNT_COLUMN + "=? ,"
                + ERROR_COUNT_COLUMN + "=? ," + LAST_SUCC_TIME_COLUMN + "=? ,"
                + LAST_FAIL_TIME_COLUMN + "=? ," + TIMESTAMP_COLUMN + "=? where "
                + HOSTNAME_COLUMN + "=? and " + DATE_COLUMN + "=? and " + IP_COLUMN + "=?";

        // Order must follow the placeholders: the six set values first, then host, date and IP for
        // the where clause.
        Object[] bindArgs = {ipConnectInfo.getNetSp(), ipConnectInfo.getTotalSuccCount(),
                ipConnectInfo.getTotalErrorCount(), ipConnectInfo.getLastSuccTime(),
                ipConnectInfo.getLastFailedTime(), ipConnectInfo.getTimestamp(),

                ipConnectInfo.getHost(), ipConnectInfo.getDate(), ipConnectInfo.getIp()};

        // An update that matches no row changes nothing and is not an error, so a missing row is
        // not created here.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "update " + IP_CONNECT_INFO_TABLE + " set " + columnArgs;
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateIPConnectInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updateAddressData(IPAddressData data) {
        String columnArgs = "COL_NET_SP " + "=? ,COL_EXPIRED_TIME " + "=?" + " ,COL_TIMESTAMP "
                + "=? where COL_HOSTNAME =? and COL_IP =?";
        Object[] bindArgs = {data.getNetSp(), data.getExpiredTime(),
                data.getTimestamp(), data.getHost(), data.getIp()};
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "update " + ADDRESS_DATA_TABLE + " set " + columnArgs;
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateIPAddressData error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public IPConnectInfo getConnectInfo(String host, String ip, String date) {
        IPConnectInfo ipConnectInfo = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String query = "select " + ID_COLUMN + ", " + HOSTNAME_COLUMN + ", " + IP_COLUMN
                    + ", " + NET_SP_COLUMN + ", " + RTT_COLUMN + ", " + SUCC_COUNT_COLUMN + ", "
                    + ERROR_COUNT_COLUMN + ", " + LAST_SUCC_TIME_COLUMN + ", "
                    + LAST_FAIL_TIME_COLUMN + ", " + TIMESTAMP_COLUMN + ", " + DATE_COLUMN
                    + " from " + IP_CONNECT_INFO_TABLE + " where " + HOSTNAME_COLUMN + " = ? and "
                    + IP_COLUMN + " = ?" + " AND " + DATE_COLUMN + " = ?";
            // Host, IP and date are bound as text parameters, and only the first matching row is
            // read.
            c = db.rawQuery(query, new String[]{host, ip, date});
            // With no match the result stays null.
            if (c.moveToNext()) {
                ipConnectInfo = new IPConnectInfo();
                ipConnectInfo.setHost(c.getString(1));
                ipConnectInfo.setIp(c.getString(2));
                ipConnectInfo.setNetSp(c.getString(3));
                ipConnectInfo.setRtt(c.getInt(4));
                ipConnectInfo.setTotalSuccCount(c.getInt(5));
                ipConnectInfo.setTotalErrorCount(c.getInt(6));
                // A parse failure here is caught below after the object was created, so the caller
                // receives it with the remaining fields unset.
                ipConnectInfo.setLastSuccTime(Long.parseLong(c.getString(7)));
                ipConnectInfo.setLastFailedTime(Long.parseLong(c.getString(8)));
                ipConnectInfo.setTimestamp(Long.parseLong(c.getString(9)));
                ipConnectInfo.setDate(c.getString(10));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getConnectInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ipConnectInfo;
    }

    @Override
    public void addConnectInfo(IPConnectInfo ipConnectInfo) {
        // A null record is ignored without opening the database.
        if (ipConnectInfo == null) {
            return;
        }

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Ten placeholders, in the same order as bindArgs; ID is omitted and assigned by
            // SQLite.
            String sql = "insert into " + IP_CONNECT_INFO_TABLE + " (" + HOSTNAME_COLUMN + ", "
                    + IP_COLUMN + ", " + NET_SP_COLUMN + ", " + RTT_COLUMN + ", "
                    + SUCC_COUNT_COLUMN + ", " + ERROR_COUNT_COLUMN + ", "
                    + LAST_SUCC_TIME_COLUMN + ", " + LAST_FAIL_TIME_COLUMN + ", "
                    + TIMESTAMP_COLUMN + ", " + DATE_COLUMN + ") "
                    + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            Object[] bindArgs = {
                    ipConnectInfo.getHost(), ipConnectInfo.getIp(), ipConnectInfo.getNetSp(),
                    ipConnectInfo.getRtt(), ipConnectInfo.getTotalSuccCount(),
                    ipConnectInfo.getTotalErrorCount(), ipConnectInfo.getLastSuccTime(),
                    ipConnectInfo.getLastFailedTime(), ipConnectInfo.getTimestamp(),
                    ipConnectInfo.getDate()};
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "addConnectInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<IPConnectInfo> getAllConnectInfos(String startDate) {
        List<IPConnectInfo> datas = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String query =
                    "select " + ID_COLUMN + ", " + HOSTNAME_COLUMN + ", " + IP_COLUMN + ", "
                            + NET_SP_COLUMN + ", " + RTT_COLUMN + ", " + SUCC_COUNT_COLUMN + ", "
                            + ERROR_COUNT_COLUMN + ", " + LAST_SUCC_TIME_COLUMN + ", "
                            + LAST_FAIL_TIME_COLUMN + ", " + TIMESTAMP_COLUMN + ", " + DATE_COLUMN
                            + " from " + IP_CONNECT_INFO_TABLE;

            String[] selectionArgs = null;
            // When StringUtils.isNotEmpty accepts the start date, rows dated at or after it are
            // kept; otherwise no filter is added and every row is returned.
            if (StringUtils.isNotEmpty(startDate)) {
                // DATE is a VARCHAR, so >= compares text, and date order holds only if the stored
                // format sorts lexically.
                query += " where " + DATE_COLUMN + " >= ?";
                selectionArgs = new String[]{startDate};
            }

            // selectionArgs stays null when the query has no placeholder.
            c = db.rawQuery(query, selectionArgs);

            while (c.moveToNext()) {
                IPConnectInfo ipConnectInfo = new IPConnectInfo();
                ipConnectInfo.setHost(c.getString(1));
                ipConnectInfo.setIp(c.getString(2));
                ipConnectInfo.setNetSp(c.getString(3));
                ipConnectInfo.setRtt(c.getInt(4));
                ipConnectInfo.setTotalSuccCount(c.getInt(5));
                ipConnectInfo.setTotalErrorCount(c.getInt(6));
                // A parse failure stops the loop, and the rows added before it are still returned.
                ipConnectInfo.setLastSuccTime(Long.parseLong(c.getString(7)));
                ipConnectInfo.setLastFailedTime(Long.parseLong(c.getString(8)));
                ipConnectInfo.setTimestamp(Long.parseLong(c.getString(9)));
                ipConnectInfo.setDate(c.getString(10));
                datas.add(ipConnectInfo);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllConnectInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return datas;
    }

    @Override
    public void deleteConnectInfos(String date) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes rows whose DATE text sorts strictly before the argument; a row with an equal
            // date is kept.
            db.delete(IP_CONNECT_INFO_TABLE, DATE_COLUMN + " < ? ", new String[]{date});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteConnectInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteTable() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes every row but keeps the table and its schema, unlike a drop.
            db.execSQL("delete from " + IP_CONNECT_INFO_TABLE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteTable error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
