/*
 * Fills a DataMap with SDK settings taken from the app's string resources. initSdkConfig lists the
 * static fields of SDKConfigKey by reflection, treats each field's value as a resource name, and
 * reads that string through readResourceString. Non-empty results pass through decryptValue and
 * are stored under the resource name. Values that begin with the ENC: marker are AES-decrypted and
 * masked in the log; all other values are stored exactly as read.
 */
package com.valtelin.sdk.config3;

import android.content.Context;
import android.text.TextUtils;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.model.DataMap;
import com.valtelin.sdk.crypto.AesUtils;
import com.valtelin.sdk.helper.AESWrapper;
import com.valtelin.sdk.util.ReflectUtil;

import java.util.Map;

/**
 * SDK 启动，配置参数 覆盖
 * 通过反射获取配置 key，再从字符串资源中读取配置值
 */
public class SdkParamsInitializer {

    /**
     * Marks an encrypted value. decryptValue strips it before decrypting, and initSdkConfig checks
     * it to decide whether to mask the log line.
     */
    private static final String ENC_PREFIX = "ENC:";
    private static final String CONFIG_KEY = "YOUR_CONFIG_KEY";

    /**
     * 初始化 配置
     *
     * @param sdkConfig sdk 配置实体类
     */
    public static synchronized void initSdkConfig(DataMap sdkConfig) {
        LogHelper.d("SDKParamsIniter", "initSDKConfig");

        // The application context is preferred, and the current activity is used only when that is
        // null. If both are null, every read fails inside readResourceString and returns "", so
        // nothing is stored.
        Context context = LAASGlobalApplicationProxy.getContext();
        if (context == null) {
            context = LAASGlobalApplicationProxy.getCurrentActivity();
        }

        // Maps each static field name to its value, and the loop casts every value to String. The
        // field name appears only in the log line, while the value serves both as the resource
        // name and as the DataMap key.
        Map<String, Object> keys = ReflectUtil.getAllStaticFields("com.valtelin.sdk.core.model.SDKConfigKey");
        for (String key : keys.keySet()) {
            String value = (String) keys.get(key);
            String actualValue = readResourceString(context, value);
            // A missing or empty resource leaves the DataMap entry untouched, so any value
            // sdkConfig already held for that key remains.
            if (TextUtils.isEmpty(actualValue)) {
                continue;
            }

            // 加密配置解密后的值不写入日志
            boolean encrypted = actualValue.startsWith(ENC_PREFIX);
            // The prefix is checked before this call replaces the string, because afterwards the
            // marker is gone.
            actualValue = decryptValue(actualValue);
            LogHelper.i("SDKConfig", key + "=" + (encrypted ? "***" : actualValue));
            sdkConfig.putData(value, actualValue);
        }
    }

    /**
     * Returns empty and unmarked values unchanged. For "ENC:" followed by Base64 text, it drops
     * the four-character prefix and decrypts the rest in CBC mode with the key from AESWrapper.
     */
    private static String decryptValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        if (!value.startsWith(ENC_PREFIX)) {
            return value;
        }
        try {
            String key = AESWrapper.getInstance().fetchAesKey();
            String decrypted = AesUtils.decryptCbcBase64(value.substring(ENC_PREFIX.length()), key);
            LogHelper.d("SDKParamsIniter", "decrypt config success");
            return decrypted;
        } catch (Exception e) {
            LogHelper.e("SDKParamsIniter", "decrypt config failed: " + e.getMessage());
            // On any exception it returns the text after the prefix, undecrypted, and the caller
            // stores that text as the setting.
            return value.substring(ENC_PREFIX.length());
        }
    }

    /**
     * Resolves the resource name to a string id and returns its text. Any exception, for example
     * from Resources.getString when the id is unknown or from a null context, yields "", which the
     * caller treats as not configured.
     */
    private static String readResourceString(Context context, String key) {
        try {
            //读取配置的String
            int stringId = ResourceUtils.getStringId(context, key);
            return context.getString(stringId);
        } catch (Exception ignore) {

        }
        return "";

    }
}
