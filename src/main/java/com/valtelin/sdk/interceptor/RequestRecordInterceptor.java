/*
 * An OkHttp interceptor that reads the remote IP of the connection in use and runs the rest of the
 * chain. It then reports the host, the remote IP, the full URL and whether the response succeeded
 * to the DnsManager singleton.
 */
package com.valtelin.sdk.interceptor;

import com.valtelin.sdk.dns.DnsManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestRecordInterceptor implements Interceptor {
    private static final String logTag = "ReqRecordInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        String hostName = httpUrl.host();
        String url = httpUrl.url().toString();

        String remoteIp = "";
        try {
            // Any failure along this call chain leaves remoteIp empty, for example a null
            // connection in an application interceptor.
            remoteIp = chain.connection().route().socketAddress().getAddress().getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Response response = chain.proceed(request);
        // Nothing is recorded when proceed throws.
        DnsManager.getInstance().recordIpConnectInfo(hostName, remoteIp, url, response.isSuccessful());
        return response;
    }


}
