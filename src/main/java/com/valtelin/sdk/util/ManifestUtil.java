/*
 * Reads meta-data entries declared for this application in its manifest. Each call asks
 * PackageManager for the app's ApplicationInfo with GET_META_DATA, and nothing is cached between
 * calls. getAllMetaData copies all entries into a new Bundle, which the typed getters then read
 * with their defaults. getMetaData looks one key up directly and returns the raw value or null.
 */
package com.valtelin.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;

public class ManifestUtil {

    public static final String TAG = "ManifestUtil";

    /**
     * The returned Bundle is a new one owned by the caller; it is empty when the context is null,
     * the package is not found or no meta-data exists.
     */
    public static Bundle getAllMetaData(Context context){
        Bundle bundle = new Bundle();
        if(null!=context){
            try {
                PackageManager pm = context.getApplicationContext().getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName() , PackageManager.GET_META_DATA);
                if (null!=ai && null!=ai.metaData && !ai.metaData.isEmpty()) {
                    bundle.putAll(ai.metaData);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                LogHelper.e(TAG , "getAllMetaData error:" , e);
            }
        }else{
            LogHelper.e(TAG , "getAllMetaData error:the context is null!!!");
        }
        return bundle;
    }

    /**
     * 描述:获取当前应用配置Manifest中meta-data
     *
     * @param context
     * @param key
     * @return
     */
    public static Object getMetaData(Context context , String key) {
        Object result = null;
        LogHelper.i(TAG, "getMetaData key = " + key);
        // An empty key returns null before any lookup; a key absent from the manifest also gives
        // null.
        if (StringUtils.isEmpty(key)) {
            return result;
        }
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Values come back with the type the manifest produced, so a numeric entry arrives as
            // an Integer or Float rather than a String.
            if (null != ai && null != ai.metaData && !ai.metaData.isEmpty() && ai.metaData.containsKey(key)) {
                result = ai.metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogHelper.e(TAG , "getMetaData error:" , e);
        }
        return result;
    }

    /**
     * 描述:获取当前应用配置Manifest中meta-data boolean
     *
     * @param context
     * @param key
     * @param defalutValue
     * @return
     */
    public static boolean getMetaDataBoolean(Context context , String key , boolean defalutValue) {
        LogHelper.i(TAG, "getMetaDataBoolean key = " + key + " defalutValue="+defalutValue);
        // An empty key returns the default without querying PackageManager.
        if (StringUtils.isEmpty(key)) {
            return defalutValue;
        }
        Bundle bundle = getAllMetaData(context);
        // Bundle.getBoolean returns defalutValue both when the key is absent and when the stored
        // value is not a Boolean.
        return bundle.getBoolean(key , defalutValue);
    }

    /**
     * 描述:获取当前应用配置Manifest中meta-data int
     *
     * @param context
     * @param key
     * @param defalutValue
     * @return
     */
    public static int getMetaDataInt(Context context , String key , int defalutValue) {
        LogHelper.i(TAG, "getMetaDataInt key = " + key + " defalutValue="+defalutValue);
        if (StringUtils.isEmpty(key)) {
            return defalutValue;
        }
        Bundle bundle = getAllMetaData(context);
        // An entry stored as a Float or String, not an Integer, also yields defalutValue here.
        return bundle.getInt(key , defalutValue);
    }

    /**
     * 描述:获取当前应用配置Manifest中meta-data float
     *
     * @param context
     * @param key
     * @param defalutValue
     * @return
     */
    public static float getMetaDataFloat(Context context , String key , float defalutValue) {
        LogHelper.i(TAG, "getMetaDataFloat key = " + key + " defalutValue="+defalutValue);
        if (StringUtils.isEmpty(key)) {
            return defalutValue;
        }
        Bundle bundle = getAllMetaData(context);
        return bundle.getFloat(key , defalutValue);
    }

    /**
     * 描述:获取当前应用配置Manifest中meta-data string
     *
     * @param context
     * @param key
     * @param defalutValue
     * @return
     */
    public static String getMetaDataString(Context context , String key , String defalutValue) {
        LogHelper.i(TAG, "getMetaDataString key = " + key + " defalutValue="+defalutValue);
        if (StringUtils.isEmpty(key)) {
            return defalutValue;
        }
        Bundle bundle = getAllMetaData(context);
        // A key whose manifest value was stored as an Integer, such as android:value="10", yields
        // defalutValue here instead of "10".
        return bundle.getString(key , defalutValue);
    }
}
