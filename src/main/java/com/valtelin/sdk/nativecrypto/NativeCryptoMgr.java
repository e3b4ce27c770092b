/*
 * Routes request signing, payload encryption and decryption, and AES key generation and wrapping
 * to static methods of RSDKNative, through one shared INSTANCE whose class initializer loads the
 * RSDKNative library before any method can run. Each method passes its arguments straight through
 * and returns the native result unchanged.
 */
package com.valtelin.sdk.nativecrypto;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.nativelib.RSDKNative;

import java.util.HashMap;

public final class NativeCryptoMgr {

  private static final String TAG = "SDKNativeMgr";

  static {
    try {
      System.loadLibrary("RSDKNative");
      LogHelper.d(TAG, "RSDKNative load success!");
    } catch (Exception e) {
      LogHelper.e(TAG, "RSDKNative load error: " + e);
    }
  }

  public static final NativeCryptoMgr INSTANCE = new NativeCryptoMgr();

  private NativeCryptoMgr() {

  }

  public final String getRequestMd5(String url, HashMap<String, String> params) {
    return RSDKNative.getMD5ForHttpRequest(url, params);
  }

  public final String encryptForNet(String params, String aesKey, String udid) {
    return RSDKNative.netEncryptForV3(params, aesKey, udid);
  }

  public final String generateAesKey(String packageName) {
    // The second argument is fixed at 0 for every key generated here.
    return RSDKNative.genNetEncryptV3AESKey(packageName, 0);
  }

  public final String encryptAesKey(Context context, String aesKey) {
    return RSDKNative.encryptNetV3AESKey(context, aesKey);
  }

  public final String decryptForNet(String content, String encryptedAesKey, String udid) {
    return RSDKNative.netDecryptForV3(content, encryptedAesKey, udid);
  }
}
