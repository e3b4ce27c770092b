/*
 * Reverses the request encryption on a response body, but only for paths that SignedUrlFilter says
 * are signed. The body's JSON "params" string is Base64-decoded and then AES-decrypted with the
 * shared sign key, mirroring NetEncryptService.encryptParams. decrypt is the entry point and never
 * throws. decryptParams does the work and lets any failure reach decrypt, which then keeps the
 * body unchanged.
 */
package com.valtelin.sdk.encrypt;

import android.text.TextUtils;

import com.valtelin.sdk.common.encrypt.Base64DecoderException;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.net.encrypt.utils.NetEncryptUtils;
import com.valtelin.sdk.network.encrypt.SignedUrlFilter;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetDecryptService implements NetDecryptor {
    private static final String TAG = "DefNetDecryptService";

    @Override
    public String decrypt(String path, String basePath, String method, String baseUrl, Map<String, String> headers,
                          Map<String, String> params, String aesKey, String body) {
        if (TextUtils.isEmpty(body)) {
            return body;
        }
        if (!SignedUrlFilter.shouldSign(path, baseUrl, params)) {
            return body;
        }
        // body is reassigned only if decryptParams returns, so a non-JSON body or a failed Base64
        // or AES step leaves the original text.
        try {
            body = decryptParams(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    protected String decryptParams(String body) throws JSONException, Base64DecoderException, UnsupportedEncodingException {
        JSONObject resultJson = new JSONObject(body);
        String encrypyParams = resultJson.optString("params");
        // A JSON body without a non-empty params string is returned exactly as it came.
        if (TextUtils.isEmpty(encrypyParams)) {
            return body;
        }
        LogHelper.i(TAG, "decryptBody encryptParams:" + encrypyParams);

        byte[] encryBytes = encrypyParams.getBytes("UTF-8");
        byte[] unbase64Strs = NetEncryptUtils.base64Decode(encryBytes);
        String unbase64Str = new String(unbase64Strs, "UTF-8");
        LogHelper.i(TAG, "decryptBody unbase64Str:" + unbase64Str);

        byte[] decryptBytes = NetEncryptUtils.decryptAES(unbase64Strs, SignedUrlFilter.getSignKey());
        LogHelper.d(TAG, "decrypt decryptStr:" + new String(decryptBytes, "UTF-8"));

        return new String(decryptBytes, "UTF-8");
    }
}
