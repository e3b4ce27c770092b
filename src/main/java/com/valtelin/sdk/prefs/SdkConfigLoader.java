/*
 * Fills a DataMap with SDK settings. Each static String field value of SDKConfigKey names a string
 * resource. Each resource is looked up and decrypted when it starts with the ENC: prefix, then
 * stored under the resource name. Resources that are missing or empty are skipped.
 */
package com.valtelin.sdk.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.valtelin.sdk.crypto.AesUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.model.DataMap;
import com.valtelin.sdk.json.ClassInstantiator;
import com.valtelin.sdk.security.KeyProvider;

import java.util.Map;
import java.util.Set;

public class SdkConfigLoader {
    private static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";
    private static final String ENC_PREFIX = "ENC:";
    /**
     * Synchronized on the class, so calls from several threads run one after another.
     */
    public synchronized static void initSdkConfig(DataMap extra) {
        LogHelper.d("SDKParamsIniter","initSDKConfig");
        Context context = LAASGlobalApplicationProxy.getContext();
        Map<String, String> stringMap = ClassInstantiator.getStaticFieldMap("com.valtelin.sdk.core.model.SDKConfigKey");
        Set<String> keySet = stringMap.keySet();
        for (String key : keySet) {
            String value = stringMap.get(key);
            String str = getConfigString(context, value);
            // Empty text, including a resource that could not be found, adds nothing to extra.
            if (!TextUtils.isEmpty(str)) {
                String decryptedValue = decryptConfig(str);
                // 加密的配置值不输出明文
                LogHelper.i("SDKConfig",key+"="+(str.startsWith(ENC_PREFIX) ? "***" : decryptedValue));
                // Stored under the resource name, while the log line above uses the field name.
                extra.putData(value, decryptedValue);
            }
        }
    }
    
    /**
     * 解密配置值
     * 如果值以 ENC: 前缀开头，则解密；否则直接返回原值
     */
    private static String decryptConfig(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        
        // 检查是否为加密值
        if (!value.startsWith(ENC_PREFIX)) {
            return value;
        }
        
        try {
            // 去掉前缀后解密
            String encryptedData = value.substring(ENC_PREFIX.length());
            // For a resource "ENC:xyz", only "xyz" is passed to AesUtils.decrypt along with
            // KeyProvider's key.
            String decryptedValue = AesUtils.decrypt(encryptedData, KeyProvider.getInstance().getKey());
            LogHelper.d("SDKParamsIniter", "decrypt config success");
            return decryptedValue;
        } catch (Exception e) {
            LogHelper.e("SDKParamsIniter", "decrypt config failed: " + e.getMessage());
            // 解密失败时返回去掉前缀的值
            return value.substring(ENC_PREFIX.length());
        }
    }
    private static String getConfigString(Context context, String name) {
        try {
            // Any failure, such as a name with no matching string resource, becomes an empty
            // string, which initSdkConfig treats as absent.
            return context.getString(ResourceUtils.getStringId(context, name));
        } catch (Exception e) {
            return "";
        }
    }
}
