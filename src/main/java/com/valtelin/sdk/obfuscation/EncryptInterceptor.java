/*
 * Encrypts form-encoded request parameters before an OkHttp request is sent. intercept reads the
 * request into plain maps with toHeaderMap and toFormMap, then asks the BaseNetEncryptor for a
 * key. Without a key it encrypts with encryptHeaders. With a key it uses encryptRequest, whose
 * result may also carry extra headers and then leads to a signature tag that DecryptInterceptor
 * reads. The rebuilt request is sent as POST with a form body from buildFormBody, while requests
 * without form parameters go out unchanged.
 */
package com.valtelin.sdk.obfuscation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.valtelin.sdk.encrypt.BaseNetEncryptor;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EncryptInterceptor implements Interceptor {

    private static final String TAG = "EncryptInterceptor";

    private final BaseNetEncryptor encryptService;

    public EncryptInterceptor(BaseNetEncryptor baseEncryptService) {
        this.encryptService = baseEncryptService;
    }

    /**
     * Headers to add, looked up under "key_headers"; the result may be null.
     */
    private Map<String, String> getHeaderParams(Map<String, Map<String, String>> encryptedResult) {
        return encryptedResult.get("key_headers");
    }

    /**
     * Parameters stored under "key_params". A missing entry yields an empty map, so the form body
     * ends up empty instead of failing.
     */
    private Map<String, String> getParams(Map<String, Map<String, String>> encryptedResult) {
        Map<String, String> params = encryptedResult.get("key_params");
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        HttpUrl httpUrl = originalRequest.url();
        String method = originalRequest.method();
        String url = httpUrl.toString();
        String host = httpUrl.host();
        String path = httpUrl.encodedPath();
        Map<String, String> headers = toHeaderMap(originalRequest.headers());
        Map<String, String> requestParams = toFormMap(originalRequest.body());

        // Non-form bodies also arrive here as an empty map, so only FormBody requests with at
        // least one field are encrypted.
        if (requestParams.isEmpty()) {
            return chain.proceed(originalRequest);
        }

        Request.Builder builder = originalRequest.newBuilder();
        String tempKey = encryptService.generateEncryptKey(url, method, headers);

        Map<String, String> encryptedParams;
        // With no key, only encryptHeaders is used, and no extra headers or tag are added.
        if (tempKey == null) {
            encryptedParams =
                    encryptService.encryptHeaders(url, host, path, method, requestParams, headers);
        } else {

            Map<String, Map<String, String>> encryptedResult =
                    encryptService.encryptRequest(
                            url, host, path, method, tempKey, requestParams, headers);
            encryptedParams = getParams(encryptedResult);
            Map<String, String> headerParams = getHeaderParams(encryptedResult);
            if (headerParams != null) {
                addExtraHeaders(builder, headerParams);
            }

            // The signature tag is attached only when at least one extra header was added.
            if (headerParams != null && !headerParams.isEmpty()) {
                builder.tag(String.class, encryptService.generateSign(url, method, tempKey));
            }
        }

        // post() is applied whatever the original method was.
        return chain.proceed(builder.post(buildFormBody(encryptedParams)).build());
    }

    protected FormBody buildFormBody(Map<String, String> params) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            // Null values are written as empty strings so that FormBody.Builder always receives a
            // non-null value.
            formBuilder.add(key, value == null ? "" : value);
        }
        return formBuilder.build();
    }

    protected void addExtraHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // addHeader appends, so a header already on the request with the same name is kept
            // alongside the new value.
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }

    protected Map<String, String> toFormMap(RequestBody requestBody) {

        if (!(requestBody instanceof FormBody)) {
            return new HashMap<>(0);
        }
        FormBody formBody = (FormBody) requestBody;
        Map<String, String> result = new HashMap<>(formBody.size());

        for (int i = 0, size = formBody.size(); i < size; ++i) {
            // A repeated name keeps only its last value, here and in toHeaderMap.
            result.put(formBody.name(i), formBody.value(i));
        }

        return result;
    }

    protected Map<String, String> toHeaderMap(Headers headers) {

        if (headers == null || headers.size() == 0) {
            return new HashMap<>(0);
        }

        Map<String, String> result = new HashMap<>();
        for (int i = 0, size = headers.size(); i < size; ++i) {
            result.put(headers.name(i), headers.value(i));
        }

        return result;
    }
}
