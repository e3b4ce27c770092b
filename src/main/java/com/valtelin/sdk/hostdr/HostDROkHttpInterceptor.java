/*
 * Records the outcome of each OkHttp request against its host and encoded path by reporting to the
 * shared HostDRManager. The response or exception is then passed on unchanged.
 */
package com.valtelin.sdk.hostdr;

import java.io.IOException;

import com.valtelin.sdk.domain.HostDRManager;
import com.valtelin.sdk.hostmodel.HostRequestResult;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostDROkHttpInterceptor implements Interceptor {

    private static final String TAG = "HostDROkHttpInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        final HttpUrl httpUrl = request.url();
        final String host = httpUrl.host();
        final String encodedPath = httpUrl.encodedPath();
        try {
            final Response response = chain.proceed(request);
            // Success follows OkHttp's isSuccessful, so only 2xx codes count, and the HTTP reason
            // phrase is sent along with it.
            HostDRManager.getInstance().reportResult(new HostRequestResult(host, encodedPath, response.isSuccessful(), response.message()));
            return response;
        } catch (IOException e) {
            HostDRManager.getInstance().reportResult(new HostRequestResult(host, encodedPath, false, e.getMessage()));
            // The exception is rethrown after reporting so the caller still sees the network
            // failure.
            throw e;
        }
    }
}
