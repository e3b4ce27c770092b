/*
 * Stores two kinds of purchase records in SQLite through one shared ResupplyDBHelper. Order rows
 * are flattened from OrderInfo and are mostly addressed by TRANS_ID. Store purchase rows are
 * flattened from StorePurchaseData and are addressed by PURCHASE_TOKEN or ORDER_ID. Inserts use
 * replace-on-conflict. Each reader runs a fixed select list and rebuilds the objects by column
 * index, and order readers also rebuild a PurchaseProductDetails from the LOCAL_CURRENCY,
 * LOCAL_MONEY and PRODUCT_ID columns. matchOrderInfo links a store purchase back to an order by
 * taking the latest order for the same product whose TIMESTAMP is not later than the purchase, and
 * the TIMESTAMP filled in by insertOrderInfo is what makes that ordering work.
 */
package com.valtelin.sdk.resupply4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.core.resupply.db.ResupplyDBHelper;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for two tables. Order info rows are updated by TRANS_ID and deleted in bulk by
 * rowid. Store purchase rows are read and written by PURCHASE_TOKEN or ORDER_ID. Each write
 * runs in its own transaction, and database errors are logged rather than thrown: reads give null,
 * 0, or the rows read so far.
 */
public class ResupplyDao {

    /**
     * Column names that are shared by both tables' SQL or used in several statements. All other
     * columns appear as plain string literals, so renaming a column means changing the constant,
     * every literal, and the schema in ResupplyDBHelper. Each select list must also keep the index
     * order that its reader expects.
     */
    private static final String CONSUME_STATUS = "CONSUME_STATUS";
    private static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    private static final String LOCAL_CURRENCY = "LOCAL_CURRENCY";
    private static final String PACKAGE_NAME = "PACKAGE_NAME";
    private static final String PLATFORM = "PLATFORM";
    private static final String PRODUCT_ID = "PRODUCT_ID";
    private static final String PURCHASE_ID = "PURCHASE_ID";
    private static final String PURCHASE_STATE = "PURCHASE_STATE";
    private static final String PURCHASE_TIME = "PURCHASE_TIME";
    private static final String PURCHASE_TYPE = "PURCHASE_TYPE";
    private static final String SERVER_ID = "SERVER_ID";
    private static final String SIGNATURE = "SIGNATURE";
    private static final String STATUS = "STATUS";
    private static final String TCA_ACTION_ID = "TCA_ACTION_ID";
    private static final String TAG = "ResupplyDao";
    /**
     * This field is static, so every constructor call replaces the helper used by all ResupplyDao
     * instances. The methods ask it for a database on each call instead of holding one open, so no
     * other state is shared between calls.
     */
    private static ResupplyDBHelper dbHelper = null;

    public ResupplyDao(Context context) {
        // The application context is passed so that the helper outlives whatever short-lived
        // context the caller supplied.
        dbHelper = new ResupplyDBHelper(context.getApplicationContext());
    }

    /**
     * Writes one order row from the object and its product details. Under CONFLICT_REPLACE, if the
     * new row clashes with an existing row on a unique constraint, SQLite deletes the old row and
     * inserts this one, so saving the same order again overwrites it instead of failing.
     */
    public void insertOrderInfo(OrderInfo orderInfo) {
        LogHelper.d(TAG, "insertOrderInfo info=" + orderInfo);
        // A null or empty timestamp is replaced with the current time in epoch milliseconds as
        // decimal text. The value is set on the caller's object, so the caller sees it after the
        // call. The bulk deletes, getOrderInfos and matchOrderInfo all sort or filter on this
        // column, so a row must never be written without it.
        if (TextUtils.isEmpty(orderInfo.getTimestamp()) == true) {
            orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
        }
        // The database is obtained before the try block. If opening it throws, no transaction has
        // started, and the exception reaches the caller instead of being logged.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("UID", orderInfo.getUserId());
            values.put("LOGIN_ACCOUNT", orderInfo.getLoginAccount());
            values.put("ROLE_ID", orderInfo.getRoleId());
            values.put("ROLE_NAME", orderInfo.getRoleName());
            values.put("ROLE_LEVEL", orderInfo.getRoleLevel());
            values.put(SERVER_ID, orderInfo.getServerId());
            values.put("CP_ORDER_ID", orderInfo.getCpOrderId());
            values.put("REMARK", orderInfo.getRemark());
            values.put("CP_PRODUCT_ID", orderInfo.getCpProductId());
            values.put("CP_TAG_CURRENCY", orderInfo.getTagCurrency());
            values.put("CP_TAG_MONEY", orderInfo.getTagMoney());
            values.put("CP_PRODUCT_DESC", orderInfo.getProductDesc());
            PurchaseProductDetails purchaseProductDetails = orderInfo.getProductDetails();
            String localCurrency = "";
            String localMoney = "";
            // The local price and currency come only from details that are present and report
            // valid. Otherwise both columns get empty strings, and a later read puts those empty
            // strings into the rebuilt PurchaseProductDetails.
            if (purchaseProductDetails != null && purchaseProductDetails.isValid()) {
                localMoney = purchaseProductDetails.getPriceMicros();
                localCurrency = purchaseProductDetails.getCurrencyCode();
            }
            values.put(LOCAL_CURRENCY, localCurrency);
            values.put("LOCAL_MONEY", localMoney);
            // A null platform is stored as the empty string. Every OrderInfo reader maps "" back
            // to null before calling valueOf, so these two conventions must change together.
            values.put(PLATFORM, orderInfo.getPlatform() != null ? orderInfo.getPlatform().name() : "");
            values.put(PURCHASE_TYPE, orderInfo.getPurchaseType());
            values.put(PRODUCT_ID, orderInfo.getProductId());
            values.put("ORDER_ID", orderInfo.getOrderId());
            values.put("TIMESTAMP", orderInfo.getTimestamp());
            values.put(STATUS, orderInfo.getStatus());
            values.put("EXT", orderInfo.getExt());
            values.put("TRANS_ID", orderInfo.getTransId());
            values.put("IS_REWARD", orderInfo.getReward());

            values.put("PURCHASE_MODE", orderInfo.getPurchaseMode());
            values.put("ACTIVITY_ID", orderInfo.getActivityId());
            values.put(TCA_ACTION_ID, orderInfo.getTcaActionId());
            values.put("DEEPLINK_ID", orderInfo.getDeepLinkId());
            values.put("CHANNEL_SOURCE", orderInfo.getChannelSource());

            // Passing null as the nullColumnHack is allowed here because values always holds many
            // columns and is never empty.
            database.insertWithOnConflict(ResupplyDBHelper.TABLE_ORDER_INFO, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            // This line is reached only when nothing above threw. Without it, endTransaction in
            // the finally block rolls the insert back.
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Counts the order rows with the given status. count(*) always yields exactly one row, so
     * moveToFirst succeeds whenever the query runs. Any failure returns 0, which the caller cannot
     * tell apart from a status that has no rows.
     */
    public long countOrdersByStatus(int status) {
        LogHelper.d(TAG, "getOrdersCountByStatus status=" + status);
        Cursor cursor = null;
        try {
            String sql = "select count(*) from " + ResupplyDBHelper.TABLE_ORDER_INFO + " where STATUS = ?";
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // The status is bound as its decimal text, for example 3 becomes "3", for comparison
            // with the STATUS column.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(status)});
            cursor.moveToFirst();
           return cursor.getLong(0);
        } catch (Exception exception) {
            LogHelper.e(TAG, "getOrdersCountByStatus error:" + exception.toString());
            exception.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Sets STATUS on every order row with the given TRANS_ID. A transId that matches nothing
     * changes no rows and raises no error, and the caller gets no count back because execSQL
     * returns nothing.
     */
    public void updateOrderStatusByTransId(String transId, int status) {
        LogHelper.d(TAG, "updateOrderStatusByTransId transId=" + transId + " status=" + status);
        String sql =
                "update " + ResupplyDBHelper.TABLE_ORDER_INFO + " set " + STATUS + "  = ? where TRANS_ID =?";
        // The arguments follow the placeholders in order: the new status for SET, then transId for
        // WHERE.
        Object[] bindArgs = {status, transId};
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(sql, bindArgs);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateOrderStatusByTransId error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the first order row with the given TRANS_ID, rebuilt as an OrderInfo. Returns null
     * when no row matches or when any read fails.
     */
    public OrderInfo getOrderInfoByTransId(String transId) {
        LogHelper.d(TAG, "getOrderInfoByTransId transId=" + transId);
        Cursor cursor = null;
        try {
            // The position of each column in this list is the index read below, from UID at 0 to
            // CHANNEL_SOURCE at 27. Adding or moving a column shifts every index after it, in this
            // method and in the identical lists in matchOrderInfo and getOrderInfos.
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, " +
                    "REMARK, LOCAL_CURRENCY, LOCAL_MONEY, PLATFORM, PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT," +
                    " TRANS_ID, CP_PRODUCT_ID, CP_TAG_CURRENCY, CP_TAG_MONEY, CP_PRODUCT_DESC, STATUS," +
                    " IS_REWARD, PURCHASE_MODE, ACTIVITY_ID, TCA_ACTION_ID, DEEPLINK_ID, CHANNEL_SOURCE" +
                    " from " + ResupplyDBHelper.TABLE_ORDER_INFO + " where TRANS_ID = ?";
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{transId});
            if (cursor.moveToNext()) {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setUserId(cursor.getString(0));
                orderInfo.setLoginAccount(cursor.getString(1));
                orderInfo.setRoleId(cursor.getString(2));
                orderInfo.setRoleName(cursor.getString(3));
                orderInfo.setRoleLevel(cursor.getString(4));
                orderInfo.setServerId(cursor.getString(5));
                orderInfo.setCpOrderId(cursor.getString(6));
                orderInfo.setRemark(cursor.getString(7));
                String localCurrency = cursor.getString(8);
                String localMoney = cursor.getString(9);
                String platform = cursor.getString(10);
                // Empty text means the order was saved without a platform. An unknown name makes
                // valueOf throw IllegalArgumentException, and a SQL NULL makes it throw
                // NullPointerException. Both are caught below, so the whole lookup then returns
                // null rather than a partial order.
                PlatformInfo.Platform plf = "".equals(platform) ? null : PlatformInfo.Platform.valueOf(platform);
                orderInfo.setPlatform(plf);
                orderInfo.setPurchaseType(cursor.getInt(11));
                String product = cursor.getString(12);
                orderInfo.setProductId(product);
                orderInfo.setOrderId(cursor.getString(13));
                orderInfo.setTimestamp(cursor.getString(14));
                orderInfo.setExt(cursor.getString(15));
                orderInfo.setTransId(cursor.getString(16));
                orderInfo.setCpProductId(cursor.getString(17));
                orderInfo.setTagCurrency(cursor.getString(18));
                orderInfo.setTagMoney(cursor.getString(19));
                orderInfo.setProductDesc(cursor.getString(20));
                orderInfo.setStatus(cursor.getInt(21));
                orderInfo.setReward(cursor.getString(22));
                orderInfo.setPurchaseMode(cursor.getString(23));
                orderInfo.setActivityId(cursor.getString(24));
                orderInfo.setTcaActionId(cursor.getString(25));
                orderInfo.setDeepLinkId(cursor.getString(26));
                orderInfo.setChannelSource(cursor.getString(27));
                // A new PurchaseProductDetails is built from only the stored platform, currency,
                // price and product id. Any other state the original details object had is not
                // restored.
                PurchaseProductDetails productDetails = new PurchaseProductDetails(plf);
                productDetails.setCurrencyCode(localCurrency);
                productDetails.setPriceMicros(localMoney);
                productDetails.setProductId(product);
                orderInfo.setProductDetails(productDetails);
                return orderInfo;
            }
        } catch (Exception exception) {
            LogHelper.e(TAG, "getOrderInfoByTransId error:" + exception.toString());
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Looks up a store purchase by its token and rebuilds it. Returns null when no row matches or
     * when reading fails, including when the stored PLATFORM is not a name in
     * PlatformInfo.Platform.
     */
    public StorePurchaseData getPurchaseDataByPurchaseToken(String purchaseToken) {
        LogHelper.d(TAG, "getPurchaseDataByPurchaseToken purchaseToken=" + purchaseToken);
        Cursor cursor = null;
        try {
            // Columns 0 to 13 in this order are the indices read below. getPurchaseDataByOrderId
            // and getAllStorePurchaseData use the same list and indices, so all three must change
            // together.
            String sql =
                    "select PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, DEVELOPER_PAYLOAD, " +
                            "PURCHASE_ID, PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, PURCHASE_TOKEN, TIMESTAMP, " +
                            "CONSUME_STATUS, PURCHASE_TYPE " +
                            " from " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA + " where PURCHASE_TOKEN = ?";
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{purchaseToken});
            if (cursor.moveToNext()) {
                // Unlike the order readers, there is no empty-string check here.
                // insertStorePurchaseData stores the platform's toString, so this valueOf works
                // only when that text is the enum constant's name.
                StorePurchaseData storePurchaseData = new StorePurchaseData(PlatformInfo.Platform.valueOf(cursor.getString(0)));
                storePurchaseData.setOrderId(cursor.getString(1));
                storePurchaseData.setPackageName(cursor.getString(2));
                storePurchaseData.setProductId(cursor.getString(3));
                storePurchaseData.setPurchaseTime(cursor.getString(4));
                storePurchaseData.setDeveloperPayload(cursor.getString(5));
                storePurchaseData.setPurchaseId(cursor.getString(6));
                storePurchaseData.setPurchaseState(cursor.getInt(7));
                storePurchaseData.setSignature(cursor.getString(8));
                storePurchaseData.setOriginPurchaseData(cursor.getString(9));
                storePurchaseData.setPurchaseToken(cursor.getString(10));
                storePurchaseData.setTimestamp(cursor.getString(11));
                storePurchaseData.setConsumeStatus(cursor.getInt(12));
                storePurchaseData.setPurchaseType(cursor.getInt(13));
                return storePurchaseData;
            }
        } catch (Exception exception) {
            LogHelper.e(TAG, "getPurchaseDataByPurchaseToken error:" + exception.toString());
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Replaces ORDER_ID on the order rows with the given TRANS_ID and leaves every other column
     * unchanged.
     */
    public void updateSdkOrderId(String transId, String orderId) {
        LogHelper.d(TAG, "updateSDKOrderId transId=" + transId + " orderId=" + orderId);
        String sql = "update " + ResupplyDBHelper.TABLE_ORDER_INFO + " set ORDER_ID  = ? where TRANS_ID =?";
        Object[] bindArgs = {orderId, transId};
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(sql, bindArgs);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateSDKOrderIdAsync error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Rewrites only the user id, login account and four role and server columns of the order row
     * named by orderInfo's TRANS_ID. Every other field of the object is ignored, and null fields
     * store SQL NULL, overwriting what was there.
     */
    public void updateOrderRoleInfo(OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderRoleInfo orderInfo=" + orderInfo);
        String sql =
                "update " + ResupplyDBHelper.TABLE_ORDER_INFO + " set UID = ? , LOGIN_ACCOUNT = ? , ROLE_ID = ? , ROLE_NAME = ? , ROLE_LEVEL = ? , SERVER_ID = ? where TRANS_ID = ?";
        // These values follow the placeholders one for one, with TRANS_ID last for the WHERE
        // clause. Reordering the SET list means reordering this array too.
        Object[] bindArgs = {orderInfo.getUserId(), orderInfo.getLoginAccount(), orderInfo.getRoleId(),
                orderInfo.getRoleName(), orderInfo.getRoleLevel(), orderInfo.getServerId(), orderInfo.getTransId()};
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(sql, bindArgs);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateOrderRoleInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Works like getPurchaseDataByPurchaseToken but matches on ORDER_ID. If several rows share the
     * order id, only the first row returned is used.
     */
    public StorePurchaseData getPurchaseDataByOrderId(String orderId) {
        LogHelper.d(TAG, "getPurchaseDataByOrderId gpOrderId=" + orderId);
        Cursor cursor = null;
        try {
            String sql =
                    "select PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, DEVELOPER_PAYLOAD, " +
                            "PURCHASE_ID, PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, PURCHASE_TOKEN, TIMESTAMP, " +
                            "CONSUME_STATUS, PURCHASE_TYPE " +
                            " from " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA + " where ORDER_ID = ?";
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{orderId});
            if (cursor.moveToNext()) {
                StorePurchaseData storePurchaseData = new StorePurchaseData(PlatformInfo.Platform.valueOf(cursor.getString(0)));
                storePurchaseData.setOrderId(cursor.getString(1));
                storePurchaseData.setPackageName(cursor.getString(2));
                storePurchaseData.setProductId(cursor.getString(3));
                storePurchaseData.setPurchaseTime(cursor.getString(4));
                storePurchaseData.setDeveloperPayload(cursor.getString(5));
                storePurchaseData.setPurchaseId(cursor.getString(6));
                storePurchaseData.setPurchaseState(cursor.getInt(7));
                storePurchaseData.setSignature(cursor.getString(8));
                storePurchaseData.setOriginPurchaseData(cursor.getString(9));
                storePurchaseData.setPurchaseToken(cursor.getString(10));
                storePurchaseData.setTimestamp(cursor.getString(11));
                storePurchaseData.setConsumeStatus(cursor.getInt(12));
                storePurchaseData.setPurchaseType(cursor.getInt(13));
                return storePurchaseData;
            }
        } catch (Exception exception) {
            LogHelper.e(TAG, "getPurchaseDataByGPOrderId error:" + exception.toString());
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Writes status, timestamp and platform together to the order row with the given TRANS_ID. A
     * null timestamp is stored as NULL here, because the fallback in insertOrderInfo does not
     * apply.
     */
    public void updateOrderInfo(OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderInfo orderInfo=" + orderInfo);
        String sql =
                "update " + ResupplyDBHelper.TABLE_ORDER_INFO + " set STATUS = ?, TIMESTAMP = ?, PLATFORM = ? where TRANS_ID = ?";
        // getPlatform() must not be null. name() runs before the transaction and outside the try
        // block, so a null platform throws NullPointerException straight to the caller and nothing
        // is written. insertOrderInfo, by contrast, falls back to the empty string.
        Object[] bindArgs = {orderInfo.getStatus(), orderInfo.getTimestamp(), orderInfo.getPlatform().name(), orderInfo.getTransId()};
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(sql, bindArgs);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sets DEVELOPER_PAYLOAD on every store purchase row whose ORDER_ID equals gpOrderId. No
     * matching row means no change and no error.
     */
    public void updateDeveloperPayload(String gpOrderId, String developerPayload) {
        LogHelper.d(TAG, "updateDeveloperPayload gpOrderId=" + gpOrderId + " developerPayload=" + developerPayload);
        String sql =
                "update " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA + " set " + DEVELOPER_PAYLOAD + "  = ? where ORDER_ID =?";
        Object[] bindArgs = {developerPayload, gpOrderId};
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(sql, bindArgs);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateDeveloperPayload error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Does the same payload update as updateDeveloperPayload, but picks rows by PURCHASE_TOKEN.
     * This is the key used by getPurchaseDataByPurchaseToken.
     */
    public void updateDeveloperPayloadByPurchaseToken(String purchaseToken, String developerPayload) {
        LogHelper.d(TAG, "updateDeveloperPayloadByPurchaseToken purchaseToken=" + purchaseToken + " developerPayload="
                + developerPayload);
        String sql =
                "update " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA + " set " + DEVELOPER_PAYLOAD + "  = ? where PURCHASE_TOKEN =?";
        Object[] bindArgs = {developerPayload, purchaseToken};
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(sql, bindArgs);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateDeveloperPayloadByPurchaseToken error:" + e);
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sets CONSUME_STATUS on the store purchase rows with the given token. The readers return this
     * value through getConsumeStatus.
     */
    public void updateConsumeStatusByPurchaseToken(String purchaseToken, int consumeStatus) {
        LogHelper.d(TAG, "updateConsumeStatusByPurToken purchaseToken=" + purchaseToken + " consumeStatus=" + consumeStatus);
        String sql =
                "update " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA + " set " + CONSUME_STATUS + "  = ? where PURCHASE_TOKEN =?";
        // The consume status is bound as an Integer and the token as text, in placeholder order.
        Object[] bindArgs = {consumeStatus, purchaseToken};
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(sql, bindArgs);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateConsumeStatusByPurToken error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes every store purchase row with the given token. Unlike the update methods, this one
     * catches Exception, so any failure is logged and rolled back instead of being thrown.
     */
    public void deletePurchaseDataByPurchaseToken(String purchaseToken) {
        LogHelper.d(TAG, "delPurchaseDataByPurchaseToken purchaseToken=" + purchaseToken);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete(ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA,
                    " PURCHASE_TOKEN = ?", new String[]{purchaseToken});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delPurchaseDataByPurchaseToken error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes the order rows with the given TRANS_ID. A transId with no row is not treated as an
     * error.
     */
    public void deleteOrderInfoByTransId(String transId) {
        LogHelper.d(TAG, "delOrderInfoByTransId transId=" + transId);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete(ResupplyDBHelper.TABLE_ORDER_INFO, " TRANS_ID = ?",
                    new String[]{transId});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delOrderInfoByTransId error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Updates IS_REWARD, the column that deleteOrderInfosByStatusAndReward filters on, so this
     * value decides which of those bulk deletes can pick the row.
     */
    public void updateRewardType(String transId, String isReward) {
        LogHelper.d(TAG, "updateRewardType transId=" + transId + " rewardType=" + isReward);
        String sql =
                "update " + ResupplyDBHelper.TABLE_ORDER_INFO + " set IS_REWARD = ? where TRANS_ID = ?";
        Object[] bindArgs = {isReward, transId};
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(sql, bindArgs);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateRewardType error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes store purchase rows by ORDER_ID, handling errors the same way as
     * deletePurchaseDataByPurchaseToken.
     */
    public void deletePurchaseDataByOrderId(String orderId) {
        LogHelper.d(TAG, "delPurchaseDataByOrderId gpOrderId=" + orderId);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete(ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA,
                    " ORDER_ID = ?", new String[]{orderId});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delPurchaseDataByOrderId error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * delete [count] OrderInfo with [status], starting from earliest record
     */
    public void deleteOrderInfos(int status, int count) {
        LogHelper.d(TAG, "delOrderInfos status=" + status + " count=" + count);
        // Exactly the picked rows are removed, by rowid. The inner query picks the oldest rows by
        // TIMESTAMP: with count 3 and five rows in the status, the three with the smallest
        // TIMESTAMP are picked. SQLite treats a negative limit as no limit, so count -1 picks every
        // row in the status.
        String sql =
                "delete from " + ResupplyDBHelper.TABLE_ORDER_INFO + " where rowid in (select rowid from " + ResupplyDBHelper.TABLE_ORDER_INFO + " where " + STATUS + " = ? order by TIMESTAMP limit ?)";
        // The count is bound as an integer for the LIMIT placeholder, so a count of 0 picks no
        // rows and deletes nothing.
        Object[] bindArgs = {status, count};
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(sql, bindArgs);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "delOrderInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * delete [count] OrderInfo with [status] & [reward], starting from earliest record
     */
    public void deleteOrderInfosByStatusAndReward(int status, String reward, int count) {
        LogHelper.d(TAG, "delOrderInfos status=" + status + " rewardType=" + reward + " count=" + count);
        // Rows are removed by rowid, as in deleteOrderInfos. A row is picked only when both
        // STATUS and IS_REWARD match. A null reward compares as unknown, so it picks nothing.
        String sql =
                "delete from " + ResupplyDBHelper.TABLE_ORDER_INFO + " where rowid in (select rowid from " + ResupplyDBHelper.TABLE_ORDER_INFO + " where " + STATUS + " = ? and IS_REWARD = ? order by TIMESTAMP limit ?)";
        // Example: with status 2, reward "1" and count 1, only the single row with the smallest
        // TIMESTAMP that has STATUS 2 and IS_REWARD "1" is removed, even when other rows with
        // status 2 hold a different reward.
        Object[] bindArgs = {status, reward, count};
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(sql, bindArgs);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "delOrderInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Stores a new local price and currency for one order, but only when both TRANS_ID and
     * PRODUCT_ID match. If productId differs from the product saved on the order, nothing changes.
     * The next read returns these values inside the rebuilt PurchaseProductDetails.
     */
    public void updateProductDetails(String transId, String productId, String localMoney, String localCurrency) {
        LogHelper.d(TAG, "updateProductDetails transId=" + transId + " productId=" + productId + " localMoney=" +
                localMoney + " localCurrency=" + localCurrency);
        String sql =
                "update " + ResupplyDBHelper.TABLE_ORDER_INFO + " set LOCAL_MONEY = ?, " + LOCAL_CURRENCY + "  = ? " +
                        " where TRANS_ID = ? AND " + PRODUCT_ID + " = ?";
        // The bind order follows the SQL: localMoney, then localCurrency, then the two WHERE
        // values transId and productId.
        Object[] bindArgs = {localMoney, localCurrency, transId, productId};
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(sql, bindArgs);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateProductDetails error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Finds the latest order for the product whose timestamp is not after the given one.
     */
    public OrderInfo matchOrderInfo(String productId, String timestamp) {
        // Example: if the product has orders with TIMESTAMP 1000 and 2000, a timestamp of 1500
        // returns the 1000 order, 2500 returns the 2000 order, and 0500 returns null. On ties,
        // whichever tied row SQLite returns first is used.
        LogHelper.d(TAG, "matchOrderInfo productId=" + productId + " purchaseTimestamp=" + timestamp);
        Cursor cursor = null;
        try {
            // The select list matches getOrderInfoByTransId index for index. The descending sort
            // with limit 1 picks the single latest qualifying row.
            String sql =
                    "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, " + "REMARK, LOCAL_CURRENCY, LOCAL_MONEY, PLATFORM, PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT, " + "TRANS_ID, CP_PRODUCT_ID, CP_TAG_CURRENCY, CP_TAG_MONEY, CP_PRODUCT_DESC, STATUS, IS_REWARD, " + "PURCHASE_MODE, ACTIVITY_ID, TCA_ACTION_ID, DEEPLINK_ID, CHANNEL_SOURCE " + "from TABLE_ORDER_INFO " + " where " + PRODUCT_ID + " = ? and TIMESTAMP <= ? " + "order by TIMESTAMP desc limit 1";
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{productId, timestamp});
            if (cursor.moveToNext()) {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setUserId(cursor.getString(0));
                orderInfo.setLoginAccount(cursor.getString(1));
                orderInfo.setRoleId(cursor.getString(2));
                orderInfo.setRoleName(cursor.getString(3));
                orderInfo.setRoleLevel(cursor.getString(4));
                orderInfo.setServerId(cursor.getString(5));
                orderInfo.setCpOrderId(cursor.getString(6));
                orderInfo.setRemark(cursor.getString(7));
                String localCurrency = cursor.getString(8);
                String localMoney = cursor.getString(9);
                String platformStr = cursor.getString(10);
                // Applies the same empty-string mapping as the other order readers. A bad stored
                // name ends in the catch block and a null result.
                PlatformInfo.Platform platform = "".equals(platformStr) ? null :
                        PlatformInfo.Platform.valueOf(platformStr);
                orderInfo.setPlatform(platform);
                orderInfo.setPurchaseType(cursor.getInt(11));
                orderInfo.setProductId(cursor.getString(12));
                orderInfo.setOrderId(cursor.getString(13));
                orderInfo.setTimestamp(cursor.getString(14));
                orderInfo.setExt(cursor.getString(15));
                orderInfo.setTransId(cursor.getString(16));
                PurchaseProductDetails productDetails = new PurchaseProductDetails(platform);
                productDetails.setCurrencyCode(localCurrency);
                productDetails.setPriceMicros(localMoney);
                // The product id comes from the parameter instead of column 12. The two are equal
                // because the WHERE clause requires PRODUCT_ID to equal productId.
                productDetails.setProductId(productId);
                orderInfo.setProductDetails(productDetails);
                orderInfo.setCpProductId(cursor.getString(17));
                orderInfo.setTagCurrency(cursor.getString(18));
                orderInfo.setTagMoney(cursor.getString(19));
                orderInfo.setProductDesc(cursor.getString(20));
                orderInfo.setStatus(cursor.getInt(21));
                orderInfo.setReward(cursor.getString(22));

                orderInfo.setPurchaseMode(cursor.getString(23));
                orderInfo.setActivityId(cursor.getString(24));
                orderInfo.setTcaActionId(cursor.getString(25));
                orderInfo.setDeepLinkId(cursor.getString(26));
                orderInfo.setChannelSource(cursor.getString(27));
                return orderInfo;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "matchOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @param limit OrderInfo query result limit, a negative value means no limit
     * @return OrderInfo records newest first; on error, those read before it
     */
    public List<OrderInfo> getOrderInfos(int limit) {
        LogHelper.d(TAG, "getOrderInfos limit=" + limit);
        Cursor cursor = null;
        // The list is created before the try block, so it is returned even when opening the
        // database or running the query fails. In that case it is simply empty.
        List<OrderInfo> orderInfoList = new ArrayList<>();
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // 获取该表中全部数据
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, " +
                    "REMARK, LOCAL_CURRENCY, LOCAL_MONEY, PLATFORM, PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT," +
                    " TRANS_ID, CP_PRODUCT_ID, CP_TAG_CURRENCY, CP_TAG_MONEY, CP_PRODUCT_DESC, STATUS," +
                    " IS_REWARD, PURCHASE_MODE, ACTIVITY_ID, TCA_ACTION_ID, DEEPLINK_ID, CHANNEL_SOURCE " +
                    " from " + ResupplyDBHelper.TABLE_ORDER_INFO + " order by TIMESTAMP desc";
            // LIMIT is added as literal text only when the value is non-negative. A limit of 0
            // gives an empty list, 5 gives the five newest orders, and -1 gives every row.
            if (limit >= 0) {
                sql += " limit " + limit;
            }
            // No bind arguments are needed because the only variable part, the limit, is an int
            // concatenated into the SQL.
            cursor = database.rawQuery(sql, null);
            // Cursor初始状态位于第-1列，使用cursor.moveToNext()判断是否为空
            // 查询到全部数据
            while (cursor.moveToNext()) {
                // Each row is rebuilt the same way as in matchOrderInfo. For example, if the
                // fourth row has an unknown platform name, valueOf throws there and the list holds
                // only the first three orders.
                OrderInfo temp = new OrderInfo();
                temp.setUserId(cursor.getString(0));
                temp.setLoginAccount(cursor.getString(1));
                temp.setRoleId(cursor.getString(2));
                temp.setRoleName(cursor.getString(3));
                temp.setRoleLevel(cursor.getString(4));
                temp.setServerId(cursor.getString(5));
                temp.setCpOrderId(cursor.getString(6));
                temp.setRemark(cursor.getString(7));
                String localCurrency = cursor.getString(8);
                String localMoney = cursor.getString(9);
                String platformStr = cursor.getString(10);
                PlatformInfo.Platform platform = "".equals(platformStr) ? null :
                        PlatformInfo.Platform.valueOf(platformStr);
                temp.setPlatform(platform);
                temp.setPurchaseType(cursor.getInt(11));
                String productId = cursor.getString(12);
                temp.setProductId(productId);
                temp.setOrderId(cursor.getString(13));
                temp.setTimestamp(cursor.getString(14));
                temp.setExt(cursor.getString(15));
                temp.setTransId(cursor.getString(16));
                PurchaseProductDetails productDetails = new PurchaseProductDetails(platform);
                productDetails.setCurrencyCode(localCurrency);
                productDetails.setPriceMicros(localMoney);
                productDetails.setProductId(productId);
                temp.setProductDetails(productDetails);
                temp.setCpProductId(cursor.getString(17));
                temp.setTagCurrency(cursor.getString(18));
                temp.setTagMoney(cursor.getString(19));
                temp.setProductDesc(cursor.getString(20));
                temp.setStatus(cursor.getInt(21));
                temp.setReward(cursor.getString(22));

                temp.setPurchaseMode(cursor.getString(23));
                temp.setActivityId(cursor.getString(24));
                temp.setTcaActionId(cursor.getString(25));
                temp.setDeepLinkId(cursor.getString(26));
                temp.setChannelSource(cursor.getString(27));
                // Rows are added in the query's order, so the list stays newest first by
                // TIMESTAMP.
                orderInfoList.add(temp);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orderInfoList;
    }

    /**
     * insert or replace a StorePurchaseData record
     */
    public void insertStorePurchaseData(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "insertStorePurchaseData storePurchaseData=" + storePurchaseData);
        // getPlatform() must not be null. Its toString call is inside the try block, but a
        // NullPointerException is not a SQLException, so the transaction rolls back and the
        // exception reaches the caller.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // The platform is stored through toString and read back with valueOf, so both must
            // agree on the enum constant's name.
            values.put(PLATFORM, storePurchaseData.getPlatform().toString());
            values.put("ORDER_ID", storePurchaseData.getOrderId());
            values.put(PACKAGE_NAME, storePurchaseData.getPackageName());
            values.put(PRODUCT_ID, storePurchaseData.getProductId());
            values.put(PURCHASE_TIME, storePurchaseData.getPurchaseTime());
            values.put(DEVELOPER_PAYLOAD, storePurchaseData.getDeveloperPayload());
            values.put(PURCHASE_ID, storePurchaseData.getPurchaseId());
            values.put(PURCHASE_STATE, storePurchaseData.getPurchaseState());
            values.put(SIGNATURE, storePurchaseData.getSignature());
            values.put("ORIGIN_PURCHASE_DATA", storePurchaseData.getOriginPurchaseData());
            values.put("PURCHASE_TOKEN", storePurchaseData.getPurchaseToken());
            values.put("TIMESTAMP", storePurchaseData.getTimestamp());
            values.put(CONSUME_STATUS, storePurchaseData.getConsumeStatus());
            values.put(PURCHASE_TYPE, storePurchaseData.getPurchaseType());
            // Under REPLACE, inserting a purchase that clashes with a unique key of the table
            // overwrites the earlier row. That includes its CONSUME_STATUS and DEVELOPER_PAYLOAD,
            // which take the object's current values.
            database.insertWithOnConflict(ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA, null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sets CONSUME_STATUS on every store purchase row with the given ORDER_ID. This is the
     * order-id counterpart of updateConsumeStatusByPurchaseToken.
     */
    public void updateConsumeStatusByOrderId(String orderId, int consumeStatus) {
        LogHelper.d(TAG, "updateConsumeStatusByOrderId gpOrderId=" + orderId + " consumeStatus=" + consumeStatus);
        String sql =
                "update " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA + " set " + CONSUME_STATUS + "  = ? where ORDER_ID =?";
        Object[] bindArgs = {consumeStatus, orderId};
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(sql, bindArgs);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateConsumeStatusByGPOrderId error:" + e.toString());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns every store purchase row. There is no ORDER BY, so the order is whatever SQLite
     * yields, and an empty table gives an empty list.
     */
    public List<StorePurchaseData> getAllStorePurchaseData() {
        LogHelper.d(TAG, "getAllStorePurchaseData");
        Cursor cursor = null;
        List<StorePurchaseData> storePurchaseDataList = new ArrayList<>();
        try {
            String sql =
                    "select PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, DEVELOPER_PAYLOAD, " + "PURCHASE_ID, PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, PURCHASE_TOKEN, TIMESTAMP, " + "CONSUME_STATUS, PURCHASE_TYPE " + " from " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA;
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // A row whose platform name does not parse stops the loop here. The rows read
                // before it stay in the list, and no later rows are read.
                StorePurchaseData storePurchaseData = new StorePurchaseData(PlatformInfo.Platform.valueOf(cursor.getString(0)));
                storePurchaseData.setOrderId(cursor.getString(1));
                storePurchaseData.setPackageName(cursor.getString(2));
                storePurchaseData.setProductId(cursor.getString(3));
                storePurchaseData.setPurchaseTime(cursor.getString(4));
                storePurchaseData.setDeveloperPayload(cursor.getString(5));
                storePurchaseData.setPurchaseId(cursor.getString(6));
                storePurchaseData.setPurchaseState(cursor.getInt(7));
                storePurchaseData.setSignature(cursor.getString(8));
                storePurchaseData.setOriginPurchaseData(cursor.getString(9));
                storePurchaseData.setPurchaseToken(cursor.getString(10));
                storePurchaseData.setTimestamp(cursor.getString(11));
                storePurchaseData.setConsumeStatus(cursor.getInt(12));
                storePurchaseData.setPurchaseType(cursor.getInt(13));
                storePurchaseDataList.add(storePurchaseData);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The list is logged at error level on every call, after both success and failure, so the
        // log shows exactly what the caller receives.
        LogHelper.e(TAG, "getAllStorePurchaseData res:" + StringUtils.objectToString((Object) storePurchaseDataList));
        return storePurchaseDataList;
    }
}
