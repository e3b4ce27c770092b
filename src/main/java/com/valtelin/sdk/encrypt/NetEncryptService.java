/*
 * Turns a request's parameters into an encrypted form. The parameters are signed, and the
 * signature is added as paramSign. The whole set is then written as JSON, AES-encrypted with the
 * sign key, Base64-encoded, and sent under "params" beside a few plain common values.
 * encryptHeaders drives this by calling signParams, buildCommonParams and encryptParams.
 * SignedUrlFilter supplies the keys, the ignored-key rule and the per-path callback.
 */
package com.valtelin.sdk.encrypt;

import android.text.TextUtils;

import com.valtelin.sdk.callback4.CallbackProcessor;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.net.encrypt.utils.NetEncryptUtils;
import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.network.encrypt.SignedUrlFilter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数加密：参数签名后整体 AES 加密并 Base64 编码，与公共参数一起上行
 */
public class NetEncryptService extends BaseNetEncryptor {
    private static final String TAG = "DefNetEncryptService";

    /**
     * Ignored keys are left out here, just as signParams leaves them out of the signature.
     */
    private JSONObject toFilteredJson(Map<String, String> params) throws JSONException {
        JSONObject jsonParams = new JSONObject();
        for (String key : params.keySet()) {
            if (SignedUrlFilter.isIgnoredParamKey(key)) {
                continue;
            }
            jsonParams.put(key, params.get(key));
        }
        return jsonParams;
    }

    @Override
    public Map<String, String> encryptHeaders(String path, String basePath, String baseUrl, String method,
                                              Map<String, String> params, Map<String, String> headers) {
        // Null or empty params pass through untouched, as do paths that SignedUrlFilter does not
        // sign.
        if (params == null || params.isEmpty()) {
            return params;
        }
        // 匹配是否需要加密
        if (!needEncrypt(path, method, headers, params)) {
            return params;
        }
        // The copy is taken before paramSign is added, so the signature covers only the caller's
        // own entries and the callback sees them without it.
        HashMap<String, String> originalParams = new HashMap<>(params);
        // 取上行公共参数
        Map<String, String> encryptParams = buildCommonParams();

        String paramSign = signParams(originalParams);
        // This writes into the caller's map, so paramSign travels inside the ciphertext; it stays
        // in that map even if encryption then fails.
        params.put("paramSign", paramSign);

        // 加密
        String encrypted = encryptParams(params);
        // encryptParams returns an empty string on any failure; the plain params, now holding
        // paramSign, are then returned instead of the common-parameter map.
        if (TextUtils.isEmpty(encrypted)) {
            return params;
        }
        encryptParams.put("params", encrypted);

        CallbackProcessor callbackProcessor = SignedUrlFilter.getConfigForPath(path, baseUrl);
        if (callbackProcessor != null) {
            callbackProcessor.process(originalParams, encryptParams);
        }

        // The returned map holds only the common values, the encrypted params and any entries the
        // callback added; none of the caller's keys appear in plain form.
        return encryptParams;
    }


    /**
     * Builds the sign source from the keys in ascending order, skipping ignored ones, as
     * key=URL-encoded value joined by &. It then appends the secret key and digests the result.
     * Example: {b: "x y", a: "1"} gives "a=1&b=x+y" followed by the secret key.
     */
    protected String signParams(Map<String, String> params) {
        SortedMap<String, String> sortedParams = new TreeMap<>(params);
        Iterator iterator = sortedParams.keySet().iterator();
        String k, v;
        StringBuilder stringBuilder = new StringBuilder();
        while (iterator.hasNext()) {
            k = (String) iterator.next();
            if (SignedUrlFilter.isIgnoredParamKey(k)) {
                continue;
            }
            v = sortedParams.get(k);
            stringBuilder.append(k);
            stringBuilder.append("=");
            try {
                // UTF-8 is a charset every Java platform must support, so the raw-value fallback
                // does not run in practice.
                stringBuilder.append(URLEncoder.encode(v, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                stringBuilder.append(v);
            }
            stringBuilder.append("&");
        }
        // 删除最后的&
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        String signSource = stringBuilder.append(SignedUrlFilter.getSecretKey()).toString();
        return SignUtil.digest(signSource);
    }

    protected Map<String, String> buildCommonParams() {
        Map<String, String> encryptParams = new HashMap<>();
        encryptParams.put("packageName", SDKInformation.getInstance().getPackageName());
        encryptParams.put("gameId", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        encryptParams.put("apiSecretVersion", "2.0");
        return encryptParams;
    }

    protected String encryptParams(Map<String, String> originalParams) {
        try {
            JSONObject jsonParams = toFilteredJson(originalParams);
            LogHelper.e(TAG, "encrypt jsonParams:" + jsonParams.toString());

            byte[] aesStr = NetEncryptUtils.encryptAES(
                    jsonParams.toString().getBytes("UTF-8"), SignedUrlFilter.getSignKey());
            LogHelper.e(TAG, "aes encrypt aesStr:" + new String(aesStr, "UTF-8"));

            byte[] baseStr = NetEncryptUtils.base64Encode(aesStr);
            LogHelper.e(TAG, "base64 encrypt baseStr:" + new String(baseStr, "UTF-8"));

            return new String(baseStr, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public boolean needEncrypt(String path, String method, Map<String, String> headers, Map<String, String> params) {
        return SignedUrlFilter.shouldSign(path, method, params);
    }

    @Override
    public Map<String, Map<String, String>> encryptRequest(String path, String basePath, String baseUrl, String method,
                                                           String aesKey, Map<String, String> params, Map<String, String> headers) {
        return null;
    }

}
