/*
 * Encrypts form requests and decodes their responses in a single interceptor, using the newer
 * BaseNetEncryptor calls. The request goes out unchanged unless four things hold: it has form
 * parameters, needEncrypt approves it, generateEncryptKey gives a non-empty key, and
 * buildRequestInfo reports that it encrypted. In that case the extra headers from the
 * EncryptedResult are added and its parameters are posted as a form. The response text is then
 * passed with the same key to encryptBody, whose output becomes a text/plain body.
 */
package com.valtelin.sdk.obfuscation;

import android.text.TextUtils;

import com.valtelin.sdk.encrypt.BaseNetEncryptor;
import com.valtelin.sdk.network.encrypt.EncryptedResult;

import java.io.IOException;
import java.util.Map;

import kotlin.collections.MapsKt;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class EncryptInterceptorV3 extends EncryptInterceptor {

    /**
     * The same object that is passed to the superclass, kept here for the V3-specific calls.
     */
    private final BaseNetEncryptor v3Service;

    private final String tagName = "EncryptInterceptorV3";

    public EncryptInterceptorV3(BaseNetEncryptor encryptService) {
        super(encryptService);
        this.v3Service = encryptService;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        HttpUrl httpUrl = originalRequest.url();
        String method = originalRequest.method();
        String url = httpUrl.toString();
        String host = httpUrl.host();
        String path = httpUrl.encodedPath();
        Map<String, String> requestParams = toFormMap(originalRequest.body());
        // Converting the OkHttp headers to a map keeps only the last value of a repeated name.
        Map<String, String> headers =
                MapsKt.toMutableMap(MapsKt.toMap(originalRequest.headers()));

        if (requestParams.isEmpty()) {
            return chain.proceed(originalRequest);
        }

        boolean submitEncrypted =
                v3Service.needEncrypt(url, method, headers);
        if (!submitEncrypted) {
            return chain.proceed(originalRequest);
        }

        String tempKey =
                v3Service.generateEncryptKey(url, method, headers);
        // Both null and empty keys skip encryption, whereas the superclass only branches on null.
        if (tempKey == null || tempKey.length() == 0) {
            return chain.proceed(originalRequest);
        }

        EncryptedResult encryptedResult =
                v3Service.buildRequestInfo(
                        url,
                        host,
                        path,
                        method,
                        tempKey,
                        requestParams,
                        headers);

        if (!encryptedResult.getEncrypted()) {
            return chain.proceed(originalRequest);
        }

        Request.Builder builder = originalRequest.newBuilder();
        Map<String, String> newHeaders = encryptedResult.getHeaders();
        if (newHeaders != null) {
            addExtraHeaders(builder, newHeaders);
        }

        // The key from this request is needed again below, which is why encryption and response
        // handling share one method.
        Response rawResponse =
                chain.proceed(builder.post(buildFormBody(encryptedResult.getParams())).build());

        ResponseBody it = rawResponse.body();
        String rawResponseBody = it != null ? it.string() : null;
        if (rawResponseBody == null) {
            rawResponseBody = "";
        }

        String resultBody = rawResponseBody;
        // Empty or missing bodies become an empty text/plain body without calling the encryptor.
        if (TextUtils.isEmpty(rawResponseBody)) {
            ResponseBody result = ResponseBody.Companion.create(MediaType.Companion.get("text/plain"), "");
            return rawResponse.newBuilder().body(result).build();
        }

        String decryptedBody =
                v3Service.encryptBody(
                        url,
                        host,
                        path,
                        method,
                        tempKey,
                        resultBody);
        // A null result from encryptBody is written as an empty body.
        ResponseBody result = ResponseBody.Companion.create(MediaType.Companion.get("text/plain"), decryptedBody == null ? "" : decryptedBody);
        return rawResponse.newBuilder().body(result).build();
    }
}
