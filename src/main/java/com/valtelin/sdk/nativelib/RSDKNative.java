package com.valtelin.sdk.nativelib;

import android.content.Context;

import java.util.HashMap;

/**
 * Bindings of the RSDKNative library, which NativeCryptoMgr loads. An unbound call throws
 * UnsatisfiedLinkError.
 */
public class RSDKNative {

    public static native String getMD5ForHttpRequest(String url, HashMap<String, String> params);

    public static native String netEncryptForV3(String params, String aesKey, String udid);

    public static native String genNetEncryptV3AESKey(String packageName, int mode);

    public static native String encryptNetV3AESKey(Context context, String aesKey);

    public static native String netDecryptForV3(String content, String encryptedAesKey, String udid);
}
