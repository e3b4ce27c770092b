/*
 * Decrypts HTTP response bodies on their way back through an OkHttp chain. The request is sent
 * unchanged. Afterwards, the URL, host, path, method, headers and form parameters of that request
 * are collected with NetEncryptUtils. They are handed to the NetDecryptor together with the
 * response text and any String tag on the request. The result replaces the body as text/plain.
 * Responses whose media type is in BINARY_CONTENT_TYPES are returned untouched, and so is every
 * response when no decryptor was given.
 */
package com.valtelin.sdk.obfuscation;

import android.text.TextUtils;

import com.valtelin.sdk.core.net.encrypt.utils.NetEncryptUtils;
import com.valtelin.sdk.encrypt.NetDecryptor;
import com.valtelin.sdk.util.StringUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DecryptInterceptor implements Interceptor {

    private static final String TAG = "DecryptInterceptor";

    /**
     * Media types whose bodies are returned as they are. The check compares the whole media-type
     * string, so a parameter such as a charset makes it differ from these entries.
     */
    private static final List<String> BINARY_CONTENT_TYPES;

    private final NetDecryptor decryptService;

    public DecryptInterceptor(NetDecryptor netDecryptService) {
        this.decryptService = netDecryptService;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();

        // A String tag, such as the signature EncryptInterceptor sets after adding encrypted
        // headers, is forwarded to decrypt. Without one, an empty string is passed instead.
        String tag = originalRequest.tag(String.class);

        Response rawResponse = chain.proceed(originalRequest);

        String contentType =
                rawResponse.body() == null || rawResponse.body().contentType() == null
                        ? ""
                        : String.valueOf(rawResponse.body().contentType());

        if (decryptService == null || BINARY_CONTENT_TYPES.contains(contentType)) {
            return rawResponse;
        }

        HttpUrl httpUrl = originalRequest.url();
        String method = originalRequest.method();
        String url = httpUrl.toString();
        String host = httpUrl.host();
        String path = httpUrl.encodedPath();
        Map<String, String> requestBodyParams = NetEncryptUtils.requestBodyToMap(originalRequest.body());
        Map<String, String> requestHeaders = NetEncryptUtils.headersToMap(originalRequest.headers());

        // string() consumes the body, so the response has to be rebuilt with a new body on both
        // paths below.
        String responseBody = rawResponse.body().string();
        if (TextUtils.isEmpty(responseBody)) {
            ResponseBody result = ResponseBody.create(MediaType.get("text/plain"), "");
            return rawResponse.newBuilder().body(result).build();
        }

        String bodyString;
        if (StringUtils.isEmpty(tag)) {
            bodyString =
                    decryptService.decrypt(
                            url, host, path, method, requestHeaders, requestBodyParams, "", responseBody);
        } else {
            bodyString =
                    decryptService.decrypt(
                            url, host, path, method, requestHeaders, requestBodyParams, tag, responseBody);
        }

        ResponseBody result = ResponseBody.create(MediaType.get("text/plain"), bodyString);
        return rawResponse.newBuilder().body(result).build();
    }

    static {
        BINARY_CONTENT_TYPES =
                Arrays.asList(
                        "application/octet-stream",
                        "image/gif",
                        "image/jpeg",
                        "image/png",
                        "image/svg+xml",
                        "audio/x-wav",
                        "audio/x-ms-wma",
                        "audio/mp3",
                        "video/x-ms-wmv",
                        "video/mpeg4",
                        "video/avi");
    }
}
