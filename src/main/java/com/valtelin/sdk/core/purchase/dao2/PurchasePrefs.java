/*
 * Persists purchase and role state as typed entries in a named preference file through PrefUtils.
 * Most named getters and setters go through the PreferenceStore overrides, which bind every read
 * and write to PREF_FILE_NAME. Each getter pairs a private key constant with a default of "" or
 * false, except isFirstPurchase, which defaults to true. Product info is keyed by the product id
 * itself. The pending store purchase is kept as Gson JSON and decoded back into StorePurchaseData
 * on read.
 */
package com.valtelin.sdk.core.purchase.dao2;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valtelin.sdk.config3.PreferenceStore;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.PrefUtils;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

public class PurchasePrefs implements PreferenceStore {

    /**
     * PurchaseDao
     */
    public static final String TAG = "PurchaseDao";

    private static final String PREF_REMARK = "PREF_REMARK";

    private static final String PREF_ROLE_ID = "PREF_ROLE_ID";

    private static final String PREF_SRTL = "PREF_SRTL";

    public void setServerCode(Context context, String code){
        setString(context, "PREF_SERVER_CODE", code);
    }

    /**
     * Until this stores false, isFirstPurchase keeps returning its default of true.
     */
    public void setFirstPurchase(Context context, boolean bool){
        setBool(context, "PREF_FIRST_PURCHASE", bool);
    }

    private static final String PREF_SERVER_CODE = "PREF_SERVER_CODE";

    private static final String PREF_FIRST_PURCHASE = "PREF_FIRST_PURCHASE";

    private static final String PREF_THIRDPAGE_VERSION = "PREF_THIRDPAGE_VERSION";

    private static final String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";

    private static final String PREF_PRODUCTID = "PREF_PRODUCTID";

    private static final String PREF_CP_ORDERID = "PREF_CP_ORDERID";

    private static final String PREF_ROLE_NAME = "PREF_ROLE_NAME";

    private static final String PREF_UPGRADE_BILL = "PREF_UPGRADE_BILL";

    private static final String PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER = "PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER";

    private static final String PREF_THRIDPAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";

    private static final String PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";

    private static final String PREF_IS_GET_PRE_REGISTER_REWEARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";

    /**
     * Not final, and each override reads it at call time, so reassigning it redirects every later
     * read and write made through those overrides.
     */
    protected static String PREF_FILE_NAME = "LAASGLOBAL_PURCHASE_SP_STORAGE";

    public void setCpOrderId(Context context, String cpOrderId){
        setString(context,PREF_CP_ORDERID,cpOrderId);
    }

    public void setProductId(Context context, String productId){
        setString(context,PREF_PRODUCTID,productId);
    }

    public void setRemark(Context context, String remark){
        setString(context,PREF_REMARK,remark);
    }

    public void setRoleLevel(Context context, String roleLevel){
        setString(context,PREF_ROLE_LEVEL,roleLevel);
    }

    public void setRoleId(Context context, String roleId){
        setString(context,PREF_ROLE_ID,roleId);
    }

    public String getRemark(Context context){
        return getString(context,PREF_REMARK,"");
    }

    public String getRoleId(Context context){
        return getString(context,PREF_ROLE_ID,"");
    }

    public String getRoleName(Context context){
        return getString(context,PREF_ROLE_NAME,"");
    }

    public String getSrtl(Context context){
        return getString(context,PREF_SRTL,"");
    }

    public String getServerCode(Context context){
        return getString(context,PREF_SERVER_CODE,"");
    }

    public boolean isThirdPaymentStatus(Context context) {
        return getBool(context,PREF_THRIDPAYMENT_STATUS,false);
    }

    public String getThirdPageVersion(Context context){
        return getString(context,PREF_THIRDPAGE_VERSION,"");
    }

    public boolean isUpgradeBill(Context context){
        return getBool(context,PREF_UPGRADE_BILL,false);
    }

    /**
     * Returns false both when false was stored and when nothing was stored;
     * isFromPreRegisterStored tells these cases apart.
     */
    public boolean isFromPreRegister(Context context) {
        return getBool(context,PREF_IS_FROM_PRE_REGISTER,false);
    }

    /**
     * Blanks the entry instead of removing it; a null context makes the call a no-op.
     */
    public void clearPrePurchaseData(Context context){
        if(context!=null){
            PrefUtils.putString(context, PRE_STORE_PURCHASE_DATA, "");
        }
    }

    public boolean isGetPreRegisterReward(Context context){
        return getBool(context,PREF_IS_GET_PRE_REGISTER_REWEARD,false);
    }

    /**
     * Two separate writes, srtl first and then the page version, each set to "".
     */
    public void clearSrtlAndThirdPageVersion(Context context){
        setSrtl(context,"");
        setThirdPageVersion(context,"");
    }



    /**
     * Only ever sets true; no method in this class writes false back to this key.
     */
    public void setPreRegisterRewardGranted(Context context){
        setBool(context,PREF_IS_GET_PRE_REGISTER_REWEARD,true);
    }

    private static final String PREF_IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";

    /**
     * The parameter name says int, but it is the boolean returned when the key is absent.
     */
    @Override
    public boolean getBool(Context context, String key, boolean defIntValue) {
        return PrefUtils.getBoolean3(context,PREF_FILE_NAME,key,defIntValue);
    }

    @Override
    public int getInt(Context context, String key, int defIntValue) {
        return PrefUtils.getInt3(context,PREF_FILE_NAME,key,defIntValue);
    }

    @Override
    public long getLong(Context context, String key, long defLongValue) {
        return PrefUtils.getLong2(context,PREF_FILE_NAME,key,defLongValue);
    }

    @Override
    public String getString(Context context, String key, String defValue) {
        return PrefUtils.getString3(context,PREF_FILE_NAME,key,defValue);
    }

    @Override
    public void setBool(Context context, String key, boolean bool) {
        PrefUtils.putBoolean(context,PREF_FILE_NAME,key,bool);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        // Takes no key; the whole bundle goes to PREF_FILE_NAME through PrefUtils.putBundle.
        PrefUtils.putBundle(context,PREF_FILE_NAME,bundle);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PrefUtils.putInt(context,PREF_FILE_NAME,key,value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PrefUtils.putLong(context,PREF_FILE_NAME,key,value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PrefUtils.putString(context,PREF_FILE_NAME,key,value);
    }

    public String getRoleLevel(Context context){
        return getString(context,PREF_ROLE_LEVEL,"");
    }

    /**
     * The product id itself is the preference key, so an id equal to one of the PREF_ names, such
     * as "PREF_ROLE_ID", would overwrite that entry.
     */
    public void saveProductInfo(Context context, String productId,String productInfo){
        setString(context,productId,productInfo);
    }

    public String getCpOrderId(Context context){
        return getString(context,PREF_CP_ORDERID,"");
    }

    public void setMobileOpenRequested(Context context, boolean bool){
        setBool(context,PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER,bool);
    }

    public void setThirdPaymentStatus(Context context, boolean bool) {
        setBool(context,PREF_THRIDPAYMENT_STATUS,bool);
    }

    public String getProductId(Context context){
        return getString(context,PREF_PRODUCTID,"");
    }

    public void setUpgradeBill(Context context, boolean bool){
        setBool(context,PREF_UPGRADE_BILL,bool);
    }

    public void setRoleName(Context context, String roleName){
        setString(context,PREF_ROLE_NAME,roleName);
    }

    public void setSrtl(Context context, String srtl){
        setString(context,PREF_SRTL,srtl);
    }

    public void setThirdPageVersion(Context context, String thridPageVersion){
        setString(context,PREF_THIRDPAGE_VERSION,thridPageVersion);
    }

    /**
     * Returns "" when no info was saved under this product id.
     */
    public String getProductInfo(Context context, String productId){
        return getString(context,productId,"");
    }

    /**
     * Not atomic; a failure between the two writes leaves a new srtl beside an old page version.
     */
    public void setSrtlAndThirdPageVersion(Context context, String srtl, String thridPageVersion){
        setSrtl(context,srtl);
        setThirdPageVersion(context,thridPageVersion);
    }

    /**
     * Defaults to true, so a fresh install counts as a first purchase until
     * setFirstPurchase(context, false) runs.
     */
    public boolean isFirstPurchase(Context context){
        return getBool(context,PREF_FIRST_PURCHASE,true);
    }

    public boolean isMobileOpenRequested(Context context) {
        return getBool(context,PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER, false);
    }

    /**
     * Returns null when the stored string is absent or empty, or when Gson throws
     * JsonSyntaxException; the error is logged and not rethrown.
     */
    public StorePurchaseData getPrePurchaseData(Context context){
        StorePurchaseData data = null;
        String jsonData = getString(context, PRE_STORE_PURCHASE_DATA, "");
        if(StringUtils.isNotEmpty(jsonData)){
            Gson gson = GsonProvider.getGson();
            try{
                data = gson.fromJson(jsonData,StorePurchaseData.class);
            }catch (JsonSyntaxException e){
                e.printStackTrace();
                LogHelper.e(TAG,"getPrePurchaseData parse json error!");
            }
        }
        return data;
    }

    /**
     * Checks only whether the key exists, regardless of the stored value.
     */
    public boolean isFromPreRegisterStored(Context context){
        return PrefUtils.contains2(context,PREF_FILE_NAME,PREF_IS_FROM_PRE_REGISTER);
    }

    /**
     * A null context or null data leaves any earlier stored entry untouched; otherwise the data is
     * serialized with the shared GsonProvider instance, matching the reader in getPrePurchaseData.
     */
    public void savePrePurchaseData(Context context,StorePurchaseData data){
        if (context == null || data == null) {
            return;
        }
        PrefUtils.putString(context, PRE_STORE_PURCHASE_DATA, GsonProvider.getGson().toJson(data));
    }

    public void setFromPreRegister(Context context,boolean bool){
        setBool(context,PREF_IS_FROM_PRE_REGISTER,bool);
    }
}
