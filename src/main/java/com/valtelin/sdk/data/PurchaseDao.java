/*
 * Persists the SDK's purchase-flow state in one preference file named by PREF_FILE_NAME, through
 * PrefUtils. Typed getters and setters wrap fixed string keys, and each getter supplies its own
 * default for an unset key. reset and saveServerConfig touch the same nine server-config fields,
 * so reset restores exactly the defaults those getters report. Product info is stored under the
 * product id as the key, and a pending StorePurchaseData is kept as a Gson JSON string. Every
 * accessor funnels into the KeyValueStore methods at the bottom, which are the only places that
 * name the file.
 */
package com.valtelin.sdk.data;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.prefs.KeyValueStore;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.PrefUtils;
import com.valtelin.sdk.util.StringUtils;

public class PurchaseDao implements KeyValueStore {

    public static final String TAG = "PurchaseDao";
    /**
     * Every accessor below goes to this single file; because the field is static, all PurchaseDao
     * instances share it.
     */
    protected static String PREF_FILE_NAME = "LAASGLOBAL_PURCHASE_SP_STORAGE";
    /**
     * Holds the same text as the literal key used by setFromPreRegister and isFromPreRegister,
     * which is what lets isFromPreRegisterFlag test for that entry.
     */
    private static final String PREF_IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";

    public PurchaseDao() {
    }

    /**
     * Restores the nine server-config fields written by saveServerConfig to the defaults their
     * getters return for an unset key: empty strings, store-open status 0 and link-out mode 1.
     * Product, role, order and purchase entries are left alone.
     */
    public void reset(Context context) {
        setSrtl(context, "");
        setDeveloperName(context, "");
        setThirdPageVersion(context, "");
        setTransferPageVersion(context, "");
        setDirectThird(context, "");
        setTransferPage(context, "");
        setThirdUrl(context, "");
        setStoreOpenStatus(context, 0);
        setLinkOutMode(context, 1);
    }

    public void setProductId(Context context, String productId) {
        setString(context, "PREF_PRODUCTID", productId);
    }

    public void setMobileOpenRequestedInAddServer(Context context,
                                                  boolean status) {
        setBool(context, "PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER",
                status);
    }

    public void setFirstPurchase(Context context,
                                 boolean flag) {
        setBool(context, "PREF_FIRST_PURCHASE", flag);
    }

    public void setRoleLevel(Context context, String roleLevel) {
        setString(context, "PREF_ROLE_LEVEL", roleLevel);
    }

    public void setStoreOpenStatus(Context context, int status) {
        setInt(context, "PREF_IS_STORE_OPEN", status);
    }

    public void setCpOrderId(Context context, String cpOrderId) {
        setString(context, "PREF_CP_ORDERID", cpOrderId);
    }

    public void setCpSign(Context context, String cpSign) {
        setString(context, "PREF_CP_SIGN", cpSign);
    }

    public void setThirdPaymentStatus(Context context, boolean status) {
        // The key spelling PREF_THRIDPAYMENT_STATUS must stay identical in isThirdPaymentStatus,
        // or stored values will no longer be found.
        setBool(context, "PREF_THRIDPAYMENT_STATUS", status);
    }

    public void setUpgradeBill(Context context, boolean flag) {
        setBool(context, "PREF_UPGRADE_BILL", flag);
    }

    /**
     * Kept as a string, not a boolean; getDirectThird returns "" when it is unset.
     */
    public void setDirectThird(Context context, String isDirectThird) {
        setString(context, "PREF_IS_DIRECT_THIRD", isDirectThird);
    }

    public void setFromPreRegister(Context context, boolean fromPreRegister) {
        setBool(context, "PREF_IS_FROM_PRE_REGISTER", fromPreRegister);
    }

    public void setRemark(Context context, String remark) {
        setString(context, "PREF_REMARK", remark);
    }

    public void setRoleId(Context context, String roleId) {
        setString(context, "PREF_ROLE_ID", roleId);
    }

    public void setRoleName(Context context, String roleName) {
        setString(context, "PREF_ROLE_NAME", roleName);
    }

    public void setSrtl(Context context, String srtl) {
        setString(context, "PREF_SRTL", srtl);
    }

    /**
     * Takes a server id but stores it under PREF_SERVER_CODE, which getServerCode reads back.
     */
    public void setServerCode(Context context, String serverId) {
        setString(context, "PREF_SERVER_CODE", serverId);
    }

    public void setThirdUrl(Context context, String url) {
        setString(context, "PREF_THIRD_URL", url);
    }

    public void setThirdPageVersion(Context context,
                                    String thirdPageVersion) {
        setString(context, "PREF_THIRDPAGE_VERSION", thirdPageVersion);
    }

    public void setTransferPage(Context context, String transferPage) {
        setString(context, "PREF_TRANSFER_PAGE", transferPage);
    }

    public void setTransferPageVersion(Context context,
                                       String transferPageVersion) {
        setString(context, "PREF_TRANSFER_PAGE_VERSION", transferPageVersion);
    }

    public void setLinkOutMode(Context context, int mode) {
        setInt(context, "PREF_LINK_OUT_MODE", mode);
    }

    public void setDeveloperName(Context context, String developerName) {
        setString(context, "PREF_DEVELOPER_NAME", developerName);
    }

    public String getProductId(Context context) {
        return getString(context, "PREF_PRODUCTID", "");
    }

    public String getRemark(Context context) {
        return getString(context, "PREF_REMARK", "");
    }

    public String getRoleLevel(Context context) {
        return getString(context, "PREF_ROLE_LEVEL", "");
    }

    public String getRoleId(Context context) {
        return getString(context, "PREF_ROLE_ID", "");
    }

    public String getRoleName(Context context) {
        return getString(context, "PREF_ROLE_NAME", "");
    }

    public String getSrtl(Context context) {
        return getString(context, "PREF_SRTL", "");
    }

    public String getCpOrderId(Context context) {
        return getString(context, "PREF_CP_ORDERID", "");
    }

    public String getThirdPageVersion(Context context) {
        return getString(context, "PREF_THIRDPAGE_VERSION", "");
    }

    public String getCpSign(Context context) {
        return getString(context, "PREF_CP_SIGN", "");
    }

    public String getServerCode(Context context) {
        return getString(context, "PREF_SERVER_CODE", "");
    }

    public boolean isThirdPaymentStatus(Context context) {
        return getBool(context, "PREF_THRIDPAYMENT_STATUS", false);
    }

    /**
     * Defaults to true, so a fresh install counts as a first purchase until
     * setFirstPurchase(context, false) is stored.
     */
    public boolean isFirstPurchase(Context context) {
        return getBool(context, "PREF_FIRST_PURCHASE", true);
    }

    public boolean isFromPreRegister(Context context) {
        return getBool(context, "PREF_IS_FROM_PRE_REGISTER", false);
    }

    public String getTransferPage(Context context) {
        return getString(context, "PREF_TRANSFER_PAGE", "");
    }

    public String getThirdUrl(Context context) {
        return getString(context, "PREF_THIRD_URL", "");
    }

    public String getTransferPageVersion(Context context) {
        return getString(context, "PREF_TRANSFER_PAGE_VERSION", "");
    }

    public String getDirectThird(Context context) {
        return getString(context, "PREF_IS_DIRECT_THIRD", "");
    }

    public int getStoreOpenStatus(Context context) {
        return getInt(context, "PREF_IS_STORE_OPEN", 0);
    }

    /**
     * Defaults to 1, the same value reset writes back.
     */
    public int getLinkOutMode(Context context) {
        return getInt(context, "PREF_LINK_OUT_MODE", 1);
    }

    public boolean isUpgradeBill(Context context) {
        return getBool(context, "PREF_UPGRADE_BILL", false);
    }

    public String getDeveloperName(Context context) {
        return getString(context, "PREF_DEVELOPER_NAME", "");
    }

    /**
     * Writes the nine fields through one setter call each, in the same set and order that reset
     * clears.
     */
    public void saveServerConfig(Context context,
                                 String srtl, String developerName, String thirdPageVersion,
                                 String transferPageVersion, String isDirectThird, String transferPage,
                                 String thirdUrl, int isStoreOpen, int linkOutMode) {
        setSrtl(context, srtl);
        setDeveloperName(context, developerName);
        setThirdPageVersion(context, thirdPageVersion);
        setTransferPageVersion(context, transferPageVersion);
        setDirectThird(context, isDirectThird);
        setTransferPage(context, transferPage);
        setThirdUrl(context, thirdUrl);
        setStoreOpenStatus(context, isStoreOpen);
        setLinkOutMode(context, linkOutMode);
    }

    /**
     * The product id itself is the preference key, stored in the same file as the fixed PREF_
     * keys, so a product id equal to one of those names would share its entry.
     */
    public void saveProductInfo(Context context,
                                String productId, String productInfo) {
        setString(context, productId, productInfo);
    }

    /**
     * Returns "" when nothing was saved for this product id.
     */
    public String getProductInfo(Context context,
                                 String productId) {
        return (getString(context, productId, ""));
    }

    /**
     * Checks only that the key exists, so it can tell a never-set flag from a stored false, which
     * isFromPreRegister cannot because it defaults to false.
     */
    public boolean isFromPreRegisterFlag(Context context) {
        return PrefUtils.contains(context, PREF_FILE_NAME, PREF_IS_FROM_PRE_REGISTER);
    }

    public boolean isMobileOpenRequestedInAddServer(Context context) {
        return getBool(context, "PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER", false);
    }

    /**
     * Reads the same key that markPreRegisterRewardGot sets; nothing in this class sets it back to
     * false.
     */
    public boolean isGetPreRegisterReward(Context context) {
        return getBool(context, "PREF_IS_GET_PRE_REGISTER_REWEARD", false);
    }

    public void markPreRegisterRewardGot(Context context) {
        setBool(context, "PREF_IS_GET_PRE_REGISTER_REWEARD", true);
    }

    /**
     * A null context or null data is ignored rather than clearing the stored value; clearing is
     * left to clearPrePurchaseData.
     */
    public void savePrePurchaseData(Context context, StorePurchaseData prePurchaseData) {
        if (context == null || prePurchaseData == null) {
            return;
        }
        setString(context, "PRE_STORE_PURCHASE_DATA",
                GsonProvider.getGson().toJson(prePurchaseData));
    }

    /**
     * Returns null when nothing is stored, after clearPrePurchaseData (empty string), or when the
     * JSON is malformed; only JsonSyntaxException is caught, and that error is logged.
     */
    public StorePurchaseData getPrePurchaseData(Context context) {
        String str = getString(context, "PRE_STORE_PURCHASE_DATA", "");
        StorePurchaseData data = null;
        if (StringUtils.isNotEmpty(str)) {
            Gson gson = GsonProvider.getGson();
            try {
                data = gson.fromJson(str, StorePurchaseData.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getPrePurchaseData parse json error!");
            }
        }
        return data;
    }

    public void clearPrePurchaseData(Context context) {
        if (context == null) {
            return;
        }
        // Stores an empty string rather than removing the key; getPrePurchaseData treats that the
        // same as absent.
        setString(context, "PRE_STORE_PURCHASE_DATA", "");
    }

    /**
     * Each typed getter and setter above funnels into one of these methods, which pass
     * PREF_FILE_NAME and the caller's default to PrefUtils.
     */
    @Override
    public boolean getBool(Context context, String key,
                           boolean defaultValue) {
        return (PrefUtils.getBoolean(context, PREF_FILE_NAME, key,
                defaultValue));
    }

    @Override
    public int getInt(Context context, String key,
                      int defaultValue) {
        return (PrefUtils.getInt(context, PREF_FILE_NAME, key,
                defaultValue));
    }

    @Override
    public long getLong(Context context, String key,
                        long defaultValue) {
        return (PrefUtils.getLong(context, PREF_FILE_NAME, key,
                defaultValue));
    }

    @Override
    public String getString(Context context, String key,
                            String defaultValue) {
        return (PrefUtils.getString(context, PREF_FILE_NAME, key,
                defaultValue));
    }

    @Override
    public void setBool(Context context, String key,
                        boolean value) {
        PrefUtils.putBoolean(context, PREF_FILE_NAME, key,
                value);
    }

    /**
     * Hands the whole bundle to PrefUtils.putBundle for this class's file; no key is given here,
     * so PrefUtils decides how the entries are named.
     */
    @Override
    public void setBundle(Context context, Bundle bundle) {
        PrefUtils.putBundle(context, PREF_FILE_NAME, bundle);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PrefUtils.putInt(context, PREF_FILE_NAME, key,
                value);
    }

    @Override
    public void setLong(Context context, String key,
                        long value) {
        PrefUtils.putLong(context, PREF_FILE_NAME, key,
                value);
    }

    @Override
    public void setString(Context context, String key,
                          String value) {
        PrefUtils.putString(context, PREF_FILE_NAME, key,
                value);
    }

}
