/*
 * Holds one process-wide AES key string and uses it to encrypt and decrypt text through the
 * AesUtils CBC/Base64 helpers. The key is loaded lazily. initKey can preset it from the string
 * resource sdk_rvkey. Otherwise the first encrypt or decrypt call fetches it from the global
 * application context or, when that context is null, from the RV_KEY static field of SDKConstant
 * read by reflection.
 */
package com.valtelin.sdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.constant.SDKConstant;
import com.valtelin.sdk.crypto.AesUtils;
import com.valtelin.sdk.util.ReflectUtil;

public class AESWrapper {
    /**
     * Volatile so that the double-checked locking in getInstance cannot publish a partly
     * constructed instance to another thread.
     */
    private static volatile AESWrapper instance;
    private String aesKey = null;
    public static final String TAG = "AESWrapper";
    public static final String RV_KEY_NAME = "RV_KEY";

    public static AESWrapper getInstance() {
        if (instance == null) {
            synchronized (AESWrapper.class) {
                if (instance == null) {
                    instance = new AESWrapper();
                }
            }
        }
        return instance;
    }

    public void initKey(Context context) {
        // Only an empty key is filled, so a key that is already loaded is never replaced by a
        // later initKey call.
        if (context != null && TextUtils.isEmpty(aesKey)) {
            aesKey = ResourceUtils.getString(context, "sdk_rvkey");
        }
    }


    public String decrypt(String cipherText) {
        // A key that is still empty, including an empty result from an earlier fetch, triggers a
        // new fetch on each call.
        if (TextUtils.isEmpty(aesKey)) {
            aesKey = fetchAesKey();
        }

        return AesUtils.decryptCbcBase64(cipherText, aesKey);
    }

    /**
     * 获取加密key
     */
    public String fetchAesKey() {
        String key = "";
        LogHelper.i(TAG, "aes key empty! use getAESKey()");
        Context context = LAASGlobalApplicationProxy.getContext();
        if (context != null) {
            key = ResourceUtils.getString(context, "sdk_rvkey");
        } else {
            LogHelper.i(TAG, "getCurrentActivity empty!,use reflectGetValue()");
            key = ReflectUtil.getStaticFieldValue(SDKConstant.class.getCanonicalName(), RV_KEY_NAME);
        }
        return key;
    }

    public String encrypt(String data) {
        if (TextUtils.isEmpty(aesKey)) {
            aesKey = fetchAesKey();
        }
        return AesUtils.encryptCbcBase64(data, aesKey);
    }

}
