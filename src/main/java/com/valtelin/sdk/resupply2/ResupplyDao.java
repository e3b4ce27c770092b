/*
 * Persists purchase bookkeeping for later reconciliation in two SQLite tables, both reached
 * through one shared ResupplyDBHelper: one table holds the game's order records, keyed in practice
 * by TRANS_ID, and the other holds store purchase records, looked up by PURCHASE_TOKEN or
 * ORDER_ID. Writes insert a row, change single columns, or prune old rows by status. Each write
 * runs in its own transaction, and reads turn cursor rows back into PurchaseOrderInfo or
 * StorePurchaseData objects, with nested PopupInfo and PurchaseProductDetails rebuilt from flat
 * columns. Every method catches its own database errors and logs them, so callers get a default
 * result (0, null, an empty or partial list) instead of an exception.
 */
package com.valtelin.sdk.resupply2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PopupInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.core.resupply.db.ResupplyDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Data-access object whose methods each open and close their own cursor or transaction, so calls
 * need no set-up order beyond construction.
 */
public class ResupplyDao {
    private final static String TAG = "ResupplyDao";
    /**
     * Static, so every ResupplyDao instance uses the helper built by the most recent constructor
     * call; it stays null until the first instance is created, and any method called before that
     * throws.
     */
    private static ResupplyDBHelper dbHelper = null;

    /**
     * Uses the application context so the helper does not keep a reference to a short-lived
     * Activity or Service context.
     */
    public ResupplyDao(Context context) {
        dbHelper = new ResupplyDBHelper(context.getApplicationContext());
    }

    /**
     * Writes one order row with every column taken from orderInfo. Columns the model may leave
     * unset, such as popup fields, local price and platform, are written as empty strings so
     * readers can treat "" as absent.
     */
    public void insertOrderInfo(PurchaseOrderInfo orderInfo) {
        LogHelper.d(TAG, "insertOrderInfo info=" + orderInfo);
        // Fills in the creation time before writing, and it is set on the caller's object too.
        // Later pruning sorts by TIMESTAMP, and matchOrderInfo compares against it, so a row
        // without one would sort first and could not be matched by time.
        if (TextUtils.isEmpty(orderInfo.getTimestamp())) {
            orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("UID", orderInfo.getUserId());
            cv.put("LOGIN_ACCOUNT", orderInfo.getLoginAccount());
            cv.put("ROLE_ID", orderInfo.getRoleId());
            cv.put("ROLE_NAME", orderInfo.getRoleName());
            cv.put("ROLE_LEVEL", orderInfo.getRoleLevel());
            cv.put("SERVER_ID", orderInfo.getServerId());
            cv.put("CP_ORDER_ID", orderInfo.getCpOrderId());
            cv.put("CP_SIGN", orderInfo.getCpSign());
            cv.put("REMARK", orderInfo.getRemark());
            cv.put("CP_PRODUCT_ID", orderInfo.getCpProductId());
            cv.put("CP_TAG_CURRENCY", orderInfo.getTagCurrency());
            cv.put("CP_TAG_MONEY", orderInfo.getTagMoney());
            cv.put("CP_PRODUCT_DESC", orderInfo.getProductDesc());
            // Local price and currency come from the store product details only when those details
            // exist and report themselves valid; otherwise both columns stay "" rather than null.
            String localCurrency = "";
            String localMoney = "";
            PurchaseProductDetails productDetails = orderInfo.getProductDetails();
            if (productDetails != null && productDetails.isValid()) {
                // LOCAL_MONEY holds the micros string as returned, unconverted; readers put it
                // back through setPriceMicros, so the unit stays consistent end to end.
                localMoney = productDetails.getPriceMicros();
                localCurrency = productDetails.getCurrencyCode();
            }
            cv.put("LOCAL_CURRENCY", localCurrency);
            cv.put("LOCAL_MONEY", localMoney);
            // Stores the enum name, or "" for no platform. The readers below turn "" back into a
            // null platform and pass any other text to Platform.valueOf, so this column must hold
            // either "" or an exact constant name.
            cv.put("PLATFORM", orderInfo.getPlatform() == null ? "" : orderInfo.getPlatform().name());
            cv.put("PURCHASE_TYPE", orderInfo.getPurchaseType());
            cv.put("PRODUCT_ID", orderInfo.getProductId());
            cv.put("ORDER_ID", orderInfo.getOrderId());
            cv.put("TIMESTAMP", orderInfo.getTimestamp());
            cv.put("STATUS", orderInfo.getStatus());
            cv.put("EXT", orderInfo.getExt());
            cv.put("TRANS_ID", orderInfo.getTransId());
            cv.put("IS_REWARD", orderInfo.getReward());
            cv.put("PURCHASE_MODE", orderInfo.getPurchaseMode());
            // Each popup field is written as "" when there is no PopupInfo or the field is null.
            // Readers always build a PopupInfo, so after a round trip these fields come back as ""
            // instead of null.
            cv.put("ACTIVITY_ID",
                    (orderInfo.getPopupInfo() != null && orderInfo.getPopupInfo().getActivityId() != null) ?
                            orderInfo.getPopupInfo().getActivityId() : "");
            cv.put("TCA_ACTION_ID",
                    (orderInfo.getPopupInfo() != null && orderInfo.getPopupInfo().getTcaActionId() != null) ?
                            orderInfo.getPopupInfo().getTcaActionId() : "");
            cv.put("DEEPLINK_ID",
                    (orderInfo.getPopupInfo() != null && orderInfo.getPopupInfo().getDeepLinkId() != null) ?
                            orderInfo.getPopupInfo().getDeepLinkId() : "");
            cv.put("CHANNEL_SOURCE", orderInfo.getChannelSource());
            cv.put("POPUP_SOURCE",
                    (orderInfo.getPopupInfo() != null && orderInfo.getPopupInfo().getPopupSource() != null) ?
                            orderInfo.getPopupInfo().getPopupSource() : "");
            cv.put("POPUP_RESOURCE_ID",
                    (orderInfo.getPopupInfo() != null && orderInfo.getPopupInfo().getPopupResourceId() != null) ?
                            orderInfo.getPopupInfo().getPopupResourceId() : "");
            cv.put("CONSUME_MODE", orderInfo.getConsumeMode());
            // CONFLICT_IGNORE means a row that breaks a table constraint is skipped without an
            // exception; the transaction below still commits, so the caller cannot tell from here
            // whether a row was added.
            db.insertWithOnConflict(ResupplyDBHelper.TABLE_ORDER_INFO, null,
                    cv, SQLiteDatabase.CONFLICT_IGNORE);
            // Only after this call does endTransaction commit. If the insert throws an
            // SQLException, this line is skipped and the finally block rolls the insert back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns how many order rows have the given status, or 0 when the query fails, so callers
     * cannot tell an error apart from an empty table.
     */
    public long getOrdersCountByStatus(int status) {
        LogHelper.d(TAG, "getOrdersCountByStatus status=" + status);
        long count = 0;
        Cursor cursor = null;
        try {
            String sql = "select count(*) from "
                    + ResupplyDBHelper.TABLE_ORDER_INFO
                    + " where STATUS = ?";
            // The status is bound as a string argument because rawQuery takes only String
            // selection arguments.
            cursor = dbHelper.getReadableDatabase().rawQuery(sql,
                    new String[] {String.valueOf(status)});
            // An aggregate count(*) always yields exactly one row, even for an empty table, so the
            // cursor is not checked before reading column 0.
            cursor.moveToFirst();
            count = cursor.getLong(0);
        } catch (Exception e) {
            LogHelper.e(TAG, "getOrdersCountByStatus error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Sets STATUS on every order row whose TRANS_ID equals transId; a transId matching no rows
     * changes nothing and reports nothing.
     */
    public void updateOrderStatusByTransId(String transId, int status) {
        LogHelper.d(TAG, "updateOrderStatusByTransId transId=" + transId + " status=" + status);
        String sql = "update "
                + ResupplyDBHelper.TABLE_ORDER_INFO
                + " set STATUS  = ?"
                + " where TRANS_ID =?";
        // Bind arguments fill the ? marks in order, so status must come first (SET) and transId
        // second (WHERE).
        Object[] arg = {status, transId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, arg);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateOrderStatusByTransId error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the first order row with this TRANS_ID as a fully rebuilt PurchaseOrderInfo, or null
     * when no row matches or reading fails. If several rows share the TRANS_ID, which one comes
     * first is left to SQLite because the query has no ORDER BY.
     */
    public PurchaseOrderInfo getOrderInfoByTransId(String transId) {
        LogHelper.d(TAG, "getOrderInfoByTransId transId=" + transId);
        Cursor cursor = null;
        PurchaseOrderInfo orderInfo = null;
        try {
            // Column positions in this SELECT are the indices used by every getString/getInt call
            // below; adding or reordering a column means renumbering all of them, as in
            // matchOrderInfo and getOrderInfos, which use the same list.
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, "
                    + "CP_SIGN, REMARK, LOCAL_CURRENCY, LOCAL_MONEY, PLATFORM, PURCHASE_TYPE, PRODUCT_ID, "
                    + "ORDER_ID, TIMESTAMP, EXT, TRANS_ID, CP_PRODUCT_ID, CP_TAG_CURRENCY, CP_TAG_MONEY, "
                    + "CP_PRODUCT_DESC, STATUS, IS_REWARD, PURCHASE_MODE, ACTIVITY_ID, TCA_ACTION_ID, "
                    + "DEEPLINK_ID, POPUP_SOURCE, POPUP_RESOURCE_ID, CHANNEL_SOURCE, CONSUME_MODE from "
                    + ResupplyDBHelper.TABLE_ORDER_INFO + " where TRANS_ID = ?";
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] {transId});
            // Although written as a loop, the return inside the body ends the method after the
            // first row.
            while (cursor.moveToNext()) {
                orderInfo = new PurchaseOrderInfo();
                orderInfo.setUserId(cursor.getString(0));
                orderInfo.setLoginAccount(cursor.getString(1));
                orderInfo.setRoleId(cursor.getString(2));
                orderInfo.setRoleName(cursor.getString(3));
                orderInfo.setRoleLevel(cursor.getString(4));
                orderInfo.setServerId(cursor.getString(5));
                orderInfo.setCpOrderId(cursor.getString(6));
                orderInfo.setCpSign(cursor.getString(7));
                orderInfo.setRemark(cursor.getString(8));

                String currency = cursor.getString(9);
                String price = cursor.getString(10);
                String platformStr = cursor.getString(11);
                // "" is the marker insertOrderInfo writes for no platform and maps back to null.
                // Any other text must be an exact enum name; otherwise valueOf throws, the catch
                // below logs it, and the method returns null.
                PlatformInfo.Platform platform = "".equals(platformStr) ? null : PlatformInfo.Platform.valueOf(platformStr);
                orderInfo.setPlatform(platform);
                orderInfo.setPurchaseType(cursor.getInt(12));
                String productId = cursor.getString(13);
                orderInfo.setProductId(productId);
                orderInfo.setOrderId(cursor.getString(14));
                String timestamp = cursor.getString(15);
                orderInfo.setTimestamp(timestamp);
                orderInfo.setExt(cursor.getString(16));
                orderInfo.setTransId(cursor.getString(17));
                orderInfo.setCpProductId(cursor.getString(18));

                orderInfo.setTagCurrency(cursor.getString(19));
                orderInfo.setTagMoney(cursor.getString(20));
                orderInfo.setProductDesc(cursor.getString(21));
                orderInfo.setStatus(cursor.getInt(22));
                orderInfo.setReward(cursor.getString(23));
                orderInfo.setPurchaseMode(cursor.getString(24));

                // Index 30 is CHANNEL_SOURCE, read before the popup columns 25 to 29; the order of
                // reads does not matter because each one uses an absolute column index.
                orderInfo.setChannelSource(cursor.getString(30));
                // A PopupInfo is always attached, even when every popup column holds "", so
                // callers never get a null popup from this reader.
                PopupInfo popupInfo = new PopupInfo();
                popupInfo.setActivityId(cursor.getString(25));
                popupInfo.setTcaActionId(cursor.getString(26));
                popupInfo.setDeepLinkId(cursor.getString(27));
                popupInfo.setPopupSource(cursor.getString(28));
                popupInfo.setPopupResourceId(cursor.getString(29));
                orderInfo.setPopupInfo(popupInfo);
                orderInfo.setConsumeMode(cursor.getInt(31));
                // Product details are rebuilt from the stored platform, local currency and micros
                // price plus the order's product id, mirroring the fields insertOrderInfo took
                // from them.
                PurchaseProductDetails productDetails = new PurchaseProductDetails(platform);
                productDetails.setCurrencyCode(currency);
                productDetails.setPriceMicros(price);
                productDetails.setProductId(productId);
                orderInfo.setProductDetails(productDetails);
                return orderInfo;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getOrderInfoByTransId error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the cursor has no rows or when an exception was caught.
        return null;
    }

    /**
     * Looks up one store purchase row by purchase token and returns it, or null when none matches
     * or reading fails.
     */
    public StorePurchaseData getPurchaseDataByPurchaseToken(String purchaseToken) {
        LogHelper.d(TAG, "getPurchaseDataByPurchaseToken purchaseToken=" + purchaseToken);
        Cursor cursor = null;
        try {
            // Same column list and index order as getPurchaseDataByOrderId and
            // getAllStorePurchaseData; the three readers must be kept in step.
            String sql = "select PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, "
                    + "DEVELOPER_PAYLOAD, PURCHASE_ID, PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, "
                    + "PURCHASE_TOKEN, TIMESTAMP, CONSUME_STATUS, PURCHASE_TYPE, CONSUME_MODE  from "
                    + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA + " where PURCHASE_TOKEN = ?";
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] {purchaseToken});
            // Only the first matching row is used; with duplicate tokens the row returned is
            // whichever SQLite yields first.
            if (cursor.moveToNext()) {
                String platformStr = cursor.getString(0);
                // PLATFORM here has no "" case: an empty, unknown or null value makes the
                // constructor argument throw, which is caught below, and the method returns null.
                StorePurchaseData data = new StorePurchaseData(PlatformInfo.Platform.valueOf(platformStr));
                data.setOrderId(cursor.getString(1));
                data.setPackageName(cursor.getString(2));
                data.setProductId(cursor.getString(3));
                data.setPurchaseTime(cursor.getString(4));
                data.setDeveloperPayload(cursor.getString(5));
                data.setPurchaseId(cursor.getString(6));
                data.setPurchaseState(cursor.getInt(7));
                data.setSignature(cursor.getString(8));
                data.setOriginPurchaseData(cursor.getString(9));
                data.setPurchaseToken(cursor.getString(10));
                data.setTimestamp(cursor.getString(11));
                data.setConsumeStatus(cursor.getInt(12));
                data.setPurchaseType(cursor.getInt(13));
                data.setConsumeMode(cursor.getInt(14));
                return data;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getPurchaseDataByPurchaseToken error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Sets ORDER_ID on every order row with this TRANS_ID.
     */
    public void updateSdkOrderId(String transId, final String orderId) {
        LogHelper.d(TAG, "updateSDKOrderId transId=" + transId + " orderId=" + orderId);
        String sql = "update " + ResupplyDBHelper.TABLE_ORDER_INFO
                + " set ORDER_ID  = ?"
                + " where TRANS_ID =?";
        // The new ORDER_ID fills the first ? and transId the WHERE clause, so this array's order
        // must follow the SQL text.
        Object[] arg = {orderId, transId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, arg);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateSDKOrderIdAsync error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites the six user and role columns of the rows matching orderInfo's TRANS_ID; nothing
     * else in the row changes. Null getters bind as SQL NULL rather than "".
     */
    public void updateOrderRoleInfo(PurchaseOrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderRoleInfo orderInfo=" + orderInfo);
        String sql = "update " + ResupplyDBHelper.TABLE_ORDER_INFO
                + " set UID = ? , "
                + "LOGIN_ACCOUNT = ? , "
                + "ROLE_ID = ? , "
                + "ROLE_NAME = ? , "
                + "ROLE_LEVEL = ? , "
                + "SERVER_ID = ?"
                + " where TRANS_ID = ?";
        // Seven values for seven ? marks, in the order they appear in the SQL text, with the
        // TRANS_ID last for the WHERE clause.
        Object[] arg = {
                orderInfo.getUserId(),
                orderInfo.getLoginAccount(),
                orderInfo.getRoleId(),
                orderInfo.getRoleName(),
                orderInfo.getRoleLevel(),
                orderInfo.getServerId(),
                orderInfo.getTransId(),
        };
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, arg);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateOrderRoleInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Finds one store purchase row by its ORDER_ID; same mapping, first-row-only rule and
     * null-on-failure behavior as the purchase-token lookup.
     */
    public StorePurchaseData getPurchaseDataByOrderId(String gpOrderId) {
        LogHelper.d(TAG, "getPurchaseDataByOrderId gpOrderId=" + gpOrderId);
        Cursor cursor = null;
        try {
            String sql = "select PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, "
                    + "DEVELOPER_PAYLOAD, PURCHASE_ID, PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, "
                    + "PURCHASE_TOKEN, TIMESTAMP, CONSUME_STATUS, PURCHASE_TYPE, CONSUME_MODE  from "
                    + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA + " where ORDER_ID = ?";
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] {gpOrderId});
            if (cursor.moveToNext()) {
                String platformStr = cursor.getString(0);
                StorePurchaseData data = new StorePurchaseData(PlatformInfo.Platform.valueOf(platformStr));
                data.setOrderId(cursor.getString(1));
                data.setPackageName(cursor.getString(2));
                data.setProductId(cursor.getString(3));
                data.setPurchaseTime(cursor.getString(4));
                data.setDeveloperPayload(cursor.getString(5));
                data.setPurchaseId(cursor.getString(6));
                data.setPurchaseState(cursor.getInt(7));
                data.setSignature(cursor.getString(8));
                data.setOriginPurchaseData(cursor.getString(9));
                data.setPurchaseToken(cursor.getString(10));
                data.setTimestamp(cursor.getString(11));
                data.setConsumeStatus(cursor.getInt(12));
                data.setPurchaseType(cursor.getInt(13));
                data.setConsumeMode(cursor.getInt(14));
                return data;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getPurchaseDataByGPOrderId error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Updates STATUS, TIMESTAMP and PLATFORM of the rows with orderInfo's TRANS_ID, leaving the
     * other columns as they were.
     */
    public void updateOrderInfo(PurchaseOrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderInfo orderInfo=" + orderInfo);
        String sql = "update " + ResupplyDBHelper.TABLE_ORDER_INFO
                + " set STATUS = ?, "
                + "TIMESTAMP = ?, "
                + "PLATFORM = ?"
                + " where TRANS_ID = ?";
        // These values are evaluated before the transaction starts and outside the try, so
        // orderInfo must carry a platform; calling name() on a null one throws straight to the
        // caller, with no transaction open.
        Object[] arg = {
                orderInfo.getStatus(),
                orderInfo.getTimestamp(),
                orderInfo.getPlatform().name(),
                orderInfo.getTransId(),
        };
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, arg);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites DEVELOPER_PAYLOAD on every store purchase row with this ORDER_ID; the token-based
     * variant below does the same by PURCHASE_TOKEN.
     */
    public void updateDeveloperPayloadByOrderId(String gpOrderId, String developerPayload) {
        LogHelper.d(TAG, "updateDeveloperPayload gpOrderId=" + gpOrderId + " developerPayload=" + developerPayload);
        String sql = "update " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA
                + " set DEVELOPER_PAYLOAD  = ?"
                + " where ORDER_ID =?";
        Object[] arg = {developerPayload, gpOrderId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, arg);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateDeveloperPayload error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same update as updateDeveloperPayloadByOrderId, matched on PURCHASE_TOKEN instead of
     * ORDER_ID.
     */
    public void updateDeveloperPayloadByPurchaseToken(String purchaseToken, String developerPayload) {
        LogHelper.d(TAG, "updateDeveloperPayloadByPurchaseToken purchaseToken=" + purchaseToken + " developerPayload=" + developerPayload);
        String sql = "update " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA
                + " set DEVELOPER_PAYLOAD  = ?"
                + " where PURCHASE_TOKEN =?";
        Object[] arg = {developerPayload, purchaseToken};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, arg);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateDeveloperPayloadByPurchaseToken error:" + e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets CONSUME_STATUS on the store purchase rows with this token; updateConsumeStatusByOrderId
     * is the ORDER_ID counterpart.
     */
    public void updateConsumeStatusByPurchaseToken(String purchaseToken, int consumeStatus) {
        LogHelper.d(TAG, "updateConsumeStatusByPurToken purchaseToken=" + purchaseToken + " consumeStatus=" + consumeStatus);
        String sql = "update " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA
                + " set CONSUME_STATUS  = ?"
                + " where PURCHASE_TOKEN =?";
        Object[] arg = {consumeStatus, purchaseToken};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, arg);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateConsumeStatusByPurToken error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every store purchase row with this token. Unlike the update methods, the delete
     * methods catch any Exception, so no failure reaches the caller.
     */
    public void delPurchaseDataByPurchaseToken(String purchaseToken) {
        LogHelper.d(TAG, "delPurchaseDataByPurchaseToken purchaseToken=" + purchaseToken);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // delete binds the token as a selection argument, so a token containing quotes cannot
            // change the statement.
            db.delete(ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA, " PURCHASE_TOKEN = ?",
                    new String[] {purchaseToken});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delPurchaseDataByPurchaseToken error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes all order rows with this TRANS_ID, committing only if the delete completes.
     */
    public void delOrderInfoByTransId(String transId) {
        LogHelper.d(TAG, "delOrderInfoByTransId transId=" + transId);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(ResupplyDBHelper.TABLE_ORDER_INFO, " TRANS_ID = ?",
                    new String[] {transId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delOrderInfoByTransId error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes all store purchase rows with this ORDER_ID.
     */
    public void delPurchaseDataByOrderId(String gpOrderId) {
        LogHelper.d(TAG, "delPurchaseDataByOrderId gpOrderId=" + gpOrderId);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA,
                    " ORDER_ID = ?",
                    new String[] {gpOrderId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delPurchaseDataByOrderId error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes at most count order rows with the given status, oldest TIMESTAMP first. Example:
     * rows with that status at timestamps 100, 200 and 300 and count 2 delete the 100 and 200 rows
     * and keep 300. A count of 0 deletes nothing; in SQLite a negative LIMIT means no limit, so a
     * negative count deletes every row with that status.
     */
    public void delOrderInfos(int status, int count) {
        LogHelper.d(TAG, "delOrderInfos status=" + status + " count=" + count);
        // The subquery picks rowid values, and the outer delete removes exactly those rows.
        String sql = "delete from " + ResupplyDBHelper.TABLE_ORDER_INFO
                + " where rowid in (select rowid from "
                + ResupplyDBHelper.TABLE_ORDER_INFO
                + " where STATUS = ?"
                + " order by TIMESTAMP"
                + " limit ?)";
        // Bound in order: status for STATUS = ?, count for the LIMIT ?.
        Object[] arg = {status, count};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, arg);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "delOrderInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets IS_REWARD to rewardType on the rows with this TRANS_ID; delOrderInfosByStatusAndReward
     * later filters on the same column.
     */
    public void updateRewardType(String transId, String rewardType) {
        LogHelper.d(TAG, "updateRewardType transId=" + transId + " rewardType=" + rewardType);
        String sql = "update " + ResupplyDBHelper.TABLE_ORDER_INFO
                + " set IS_REWARD = ?"
                + " where TRANS_ID = ?";
        Object[] arg = {rewardType, transId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, arg);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateRewardType error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Like delOrderInfos but keeps only rows whose IS_REWARD also equals rewardStatus, so rows
     * with the same status and another reward value are kept. The same rowid subquery limits the
     * delete to the count oldest matches.
     */
    public void delOrderInfosByStatusAndReward(int status, String rewardStatus, int count) {
        LogHelper.d(TAG, "delOrderInfos status=" + status + " rewardType=" + rewardStatus + " count=" + count);
        String sql = "delete from " + ResupplyDBHelper.TABLE_ORDER_INFO
                + " where rowid in (select rowid from "
                + ResupplyDBHelper.TABLE_ORDER_INFO
                + " where STATUS = ? and IS_REWARD = ?"
                + " order by TIMESTAMP"
                + " limit ?)";
        // Three bind values for STATUS, IS_REWARD and LIMIT, in that order.
        Object[] arg = {status, rewardStatus, count};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, arg);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "delOrderInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates the local price (micros string) and currency of an order row. The row must match
     * both transId and productId, so a product id other than the stored one updates nothing.
     */
    public void updateProductDetails(String transId, String productId, String price, String currency) {
        LogHelper.d(TAG, "updateProductDetails transId=" + transId + " productId=" + productId
                + " localMoney=" + price + " localCurrency=" + currency);
        String sql = "update " + ResupplyDBHelper.TABLE_ORDER_INFO
                + " set LOCAL_MONEY = ?, "
                + "LOCAL_CURRENCY  = ? "
                + " where TRANS_ID = ? AND "
                + "PRODUCT_ID = ?";
        // Order follows the SQL text: the two SET values first, then transId and productId for the
        // WHERE clause.
        Object[] arg = {price, currency, transId, productId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, arg);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateProductDetails error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Finds the order most likely behind a store purchase: among rows for this product, the one
     * with the largest TIMESTAMP not after the given time. Example: orders at 1000, 2000 and 3000
     * with a purchase time of 2500 return the 2000 row; a time of 900 returns null.
     */
    public PurchaseOrderInfo matchOrderInfo(String productId, String timestamp) {
        LogHelper.d(TAG, "matchOrderInfo productId=" + productId + " purchaseTimestamp=" + timestamp);
        Cursor cursor = null;
        PurchaseOrderInfo orderInfo = null;
        try {
            // Latest order of the product created no later than the purchase time
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, "
                    + "CP_SIGN, REMARK, LOCAL_CURRENCY, LOCAL_MONEY, PLATFORM, PURCHASE_TYPE, PRODUCT_ID, "
                    + "ORDER_ID, TIMESTAMP, EXT, TRANS_ID, CP_PRODUCT_ID, CP_TAG_CURRENCY, CP_TAG_MONEY, "
                    + "CP_PRODUCT_DESC, STATUS, IS_REWARD, PURCHASE_MODE, ACTIVITY_ID, TCA_ACTION_ID, "
                    + "DEEPLINK_ID, POPUP_SOURCE, POPUP_RESOURCE_ID, CHANNEL_SOURCE, CONSUME_MODE from "
                    + ResupplyDBHelper.TABLE_ORDER_INFO
                    + " where PRODUCT_ID = ? and "
                    + "TIMESTAMP <= ? order by "
                    + "TIMESTAMP desc "
                    + "limit 1";
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { productId, timestamp });
            // The query already has limit 1, and the return in the body ends the method on the
            // first row anyway.
            while (cursor.moveToNext()) {
                orderInfo = new PurchaseOrderInfo();
                orderInfo.setUserId(cursor.getString(0));
                orderInfo.setLoginAccount(cursor.getString(1));
                orderInfo.setRoleId(cursor.getString(2));
                orderInfo.setRoleName(cursor.getString(3));
                orderInfo.setRoleLevel(cursor.getString(4));
                orderInfo.setServerId(cursor.getString(5));
                orderInfo.setCpOrderId(cursor.getString(6));
                orderInfo.setCpSign(cursor.getString(7));
                orderInfo.setRemark(cursor.getString(8));

                String currency = cursor.getString(9);
                String price = cursor.getString(10);
                String platformStr = cursor.getString(11);
                PlatformInfo.Platform platform = "".equals(platformStr) ? null : PlatformInfo.Platform.valueOf(platformStr);
                orderInfo.setPlatform(platform);
                orderInfo.setPurchaseType(cursor.getInt(12));
                orderInfo.setProductId(cursor.getString(13));
                orderInfo.setOrderId(cursor.getString(14));
                orderInfo.setTimestamp(cursor.getString(15));
                orderInfo.setExt(cursor.getString(16));
                orderInfo.setTransId(cursor.getString(17));
                orderInfo.setCpProductId(cursor.getString(18));

                PurchaseProductDetails productDetails = new PurchaseProductDetails(platform);
                productDetails.setCurrencyCode(currency);
                productDetails.setPriceMicros(price);
                // Uses the method's productId argument rather than column 13; the WHERE clause
                // makes the two equal for any returned row.
                productDetails.setProductId(productId);
                orderInfo.setProductDetails(productDetails);

                orderInfo.setTagCurrency(cursor.getString(19));
                orderInfo.setTagMoney(cursor.getString(20));
                orderInfo.setProductDesc(cursor.getString(21));
                orderInfo.setStatus(cursor.getInt(22));
                orderInfo.setReward(cursor.getString(23));
                orderInfo.setPurchaseMode(cursor.getString(24));

                orderInfo.setChannelSource(cursor.getString(30));
                PopupInfo popupInfo = new PopupInfo();
                popupInfo.setActivityId(cursor.getString(25));
                popupInfo.setTcaActionId(cursor.getString(26));
                popupInfo.setDeepLinkId(cursor.getString(27));
                popupInfo.setPopupSource(cursor.getString(28));
                popupInfo.setPopupResourceId(cursor.getString(29));
                orderInfo.setPopupInfo(popupInfo);
                orderInfo.setConsumeMode(cursor.getInt(31));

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
     * Returns order rows newest first, as fully rebuilt objects. A negative limit returns every
     * row and 0 returns an empty list; on an error part way through, the rows read so far are
     * returned.
     */
    public List<PurchaseOrderInfo> getOrderInfos(int limit) {
        LogHelper.d(TAG, "getOrderInfos limit=" + limit);
        List<PurchaseOrderInfo> orderInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, "
                    + "CP_SIGN, REMARK, LOCAL_CURRENCY, LOCAL_MONEY, PLATFORM, PURCHASE_TYPE, PRODUCT_ID, "
                    + "ORDER_ID, TIMESTAMP, EXT, TRANS_ID, CP_PRODUCT_ID, CP_TAG_CURRENCY, CP_TAG_MONEY, "
                    + "CP_PRODUCT_DESC, STATUS, IS_REWARD, PURCHASE_MODE, ACTIVITY_ID, TCA_ACTION_ID, "
                    + "DEEPLINK_ID, POPUP_SOURCE, POPUP_RESOURCE_ID, CHANNEL_SOURCE, CONSUME_MODE  from "
                    + ResupplyDBHelper.TABLE_ORDER_INFO
                    + " order by TIMESTAMP desc";
            // limit is an int, so adding it straight into the SQL text cannot inject anything; it
            // is left out entirely when negative.
            if (limit >= 0) {
                sql += " limit " + limit;
            }
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                PurchaseOrderInfo orderInfo = new PurchaseOrderInfo();
                orderInfo.setUserId(cursor.getString(0));
                orderInfo.setLoginAccount(cursor.getString(1));
                orderInfo.setRoleId(cursor.getString(2));
                orderInfo.setRoleName(cursor.getString(3));
                orderInfo.setRoleLevel(cursor.getString(4));
                orderInfo.setServerId(cursor.getString(5));
                orderInfo.setCpOrderId(cursor.getString(6));
                orderInfo.setCpSign(cursor.getString(7));
                orderInfo.setRemark(cursor.getString(8));

                String currency = cursor.getString(9);
                String price = cursor.getString(10);
                String platformStr = cursor.getString(11);
                // A row whose PLATFORM is neither "" nor a valid enum name throws here, which ends
                // the loop through the catch below and cuts the result short at that row.
                PlatformInfo.Platform platform = "".equals(platformStr) ? null : PlatformInfo.Platform.valueOf(platformStr);
                orderInfo.setPlatform(platform);
                orderInfo.setPurchaseType(cursor.getInt(12));
                String productId = cursor.getString(13);
                orderInfo.setProductId(productId);
                orderInfo.setOrderId(cursor.getString(14));
                orderInfo.setTimestamp(cursor.getString(15));
                orderInfo.setExt(cursor.getString(16));
                orderInfo.setTransId(cursor.getString(17));
                orderInfo.setCpProductId(cursor.getString(18));

                PurchaseProductDetails productDetails = new PurchaseProductDetails(platform);
                productDetails.setCurrencyCode(currency);
                productDetails.setPriceMicros(price);
                productDetails.setProductId(productId);
                orderInfo.setProductDetails(productDetails);

                orderInfo.setTagCurrency(cursor.getString(19));
                orderInfo.setTagMoney(cursor.getString(20));
                orderInfo.setProductDesc(cursor.getString(21));
                orderInfo.setStatus(cursor.getInt(22));
                orderInfo.setReward(cursor.getString(23));
                orderInfo.setPurchaseMode(cursor.getString(24));

                orderInfo.setChannelSource(cursor.getString(30));
                PopupInfo popupInfo = new PopupInfo();
                popupInfo.setActivityId(cursor.getString(25));
                popupInfo.setTcaActionId(cursor.getString(26));
                popupInfo.setDeepLinkId(cursor.getString(27));
                popupInfo.setPopupSource(cursor.getString(28));
                popupInfo.setPopupResourceId(cursor.getString(29));
                orderInfo.setPopupInfo(popupInfo);
                orderInfo.setConsumeMode(cursor.getInt(31));

                orderInfos.add(orderInfo);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orderInfos;
    }

    /**
     * Writes one store purchase row. Like insertOrderInfo, a constraint conflict skips the row
     * silently and the commit still happens.
     */
    public void insertStorePurchaseData(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "insertStorePurchaseData storePurchaseData=" + storePurchaseData);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            // The readers turn this text back with Platform.valueOf, so the stored string must be
            // the enum constant's name; there is no "" fallback for this table, so a non-null
            // platform is expected.
            cv.put("PLATFORM", storePurchaseData.getPlatform().toString());
            cv.put("ORDER_ID", storePurchaseData.getOrderId());
            cv.put("PACKAGE_NAME", storePurchaseData.getPackageName());
            cv.put("PRODUCT_ID", storePurchaseData.getProductId());
            cv.put("PURCHASE_TIME", storePurchaseData.getPurchaseTime());
            cv.put("DEVELOPER_PAYLOAD", storePurchaseData.getDeveloperPayload());
            cv.put("PURCHASE_ID", storePurchaseData.getPurchaseId());
            cv.put("PURCHASE_STATE", storePurchaseData.getPurchaseState());
            cv.put("SIGNATURE", storePurchaseData.getSignature());
            cv.put("ORIGIN_PURCHASE_DATA", storePurchaseData.getOriginPurchaseData());
            cv.put("PURCHASE_TOKEN", storePurchaseData.getPurchaseToken());
            cv.put("TIMESTAMP", storePurchaseData.getTimestamp());
            cv.put("CONSUME_STATUS", storePurchaseData.getConsumeStatus());
            cv.put("PURCHASE_TYPE", storePurchaseData.getPurchaseType());
            cv.put("CONSUME_MODE", storePurchaseData.getConsumeMode());
            db.insertWithOnConflict(ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA, null,
                    cv, SQLiteDatabase.CONFLICT_IGNORE);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Only SQLException is caught; any other exception thrown while building the values
            // propagates to the caller after the finally block rolls back.
            LogHelper.e(TAG, "insertStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * ORDER_ID-keyed counterpart of updateConsumeStatusByPurchaseToken.
     */
    public void updateConsumeStatusByOrderId(String gpOrderId, int consumeStatus) {
        LogHelper.d(TAG, "updateConsumeStatusByOrderId gpOrderId=" + gpOrderId + " consumeStatus=" + consumeStatus);
        String sql = "update " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA
                + " set CONSUME_STATUS  = ?"
                + " where ORDER_ID =?";
        Object[] arg = {consumeStatus, gpOrderId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, arg);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateConsumeStatusByGPOrderId error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads every store purchase row in the order SQLite returns them, with no filter or sort, and
     * returns an empty list for an empty table.
     */
    public List<StorePurchaseData> getAllStorePurchaseData() {
        LogHelper.d(TAG, "getAllStorePurchaseData");
        List<StorePurchaseData> datas = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, "
                    + "DEVELOPER_PAYLOAD, PURCHASE_ID, PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, "
                    + "PURCHASE_TOKEN, TIMESTAMP, CONSUME_STATUS, PURCHASE_TYPE, CONSUME_MODE  from "
                    + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA;
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String platformStr = cursor.getString(0);
                // An unreadable PLATFORM value throws here; the catch ends the loop, so the list
                // then holds only the rows before it.
                StorePurchaseData data = new StorePurchaseData(PlatformInfo.Platform.valueOf(platformStr));
                data.setOrderId(cursor.getString(1));
                data.setPackageName(cursor.getString(2));
                data.setProductId(cursor.getString(3));
                data.setPurchaseTime(cursor.getString(4));
                data.setDeveloperPayload(cursor.getString(5));
                data.setPurchaseId(cursor.getString(6));
                data.setPurchaseState(cursor.getInt(7));
                data.setSignature(cursor.getString(8));
                data.setOriginPurchaseData(cursor.getString(9));
                data.setPurchaseToken(cursor.getString(10));
                data.setTimestamp(cursor.getString(11));
                data.setConsumeStatus(cursor.getInt(12));
                data.setPurchaseType(cursor.getInt(13));
                data.setConsumeMode(cursor.getInt(14));
                datas.add(data);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The whole list, with signatures and raw purchase data, is serialized to JSON for this
        // log line on every call, so its cost grows with the table size.
        LogHelper.e(TAG, "getAllStorePurchaseData res:" + StringUtils.toJson((Object) datas));
        return datas;
    }
}
