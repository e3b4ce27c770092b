/*
 * Builds one configured OkHttpClient and hands it to request factories, download helpers and
 * tag-based cancelling. Callers fill an OkHttpConfig through the nested Builder. build() passes
 * that config to the private constructor, which calls initClient once, so Builder changes made
 * after build() don't reach an existing client. The client gets a fixed connection pool, timeouts
 * in seconds, optional DNS, the shared CookieStore when cookies are enabled, an optional event
 * listener factory and the configured interceptors. It also gets a logging network interceptor and
 * a hostname verifier that can check against a host stored in the TLS session.
 */
package com.valtelin.sdk.net;

import com.valtelin.sdk.http4.OkHttpConfig;
import com.valtelin.sdk.download.DownloadClientFactory;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.listener.DownloadListener;
import com.valtelin.sdk.net.okhttp.plus.logging.HttpLoggingInterceptor;
import com.valtelin.sdk.request.JsonRequestFactory;
import com.valtelin.sdk.request.ObjectRequestFactory;
import com.valtelin.sdk.request.StringRequestFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.tls.OkHostnameVerifier;

public class OkHttpManager {
    /**
     * Built once in initClient and shared by every factory, download and cancel call; getClient
     * returns this same instance.
     */
    private OkHttpClient okHttpClient;

    private static final long KEEP_ALIVE_SECONDS = 60;

    /**
     * The Builder's config object, held by reference rather than copied; only initClient reads it.
     */
    private OkHttpConfig config;

    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //添加连接池 5个连接,60秒
        builder.connectionPool(new ConnectionPool(5, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS));
        //设置连接、读取与写入超时 单位s
        builder.connectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS);
        builder.readTimeout(config.getReadTimeout(), TimeUnit.SECONDS);
        builder.writeTimeout(config.getWriteTimeout(), TimeUnit.SECONDS);
        //设置Dns
        if (config.getDns() != null) {
            builder.dns(config.getDns());
        }
        // All clients built with cookies enabled use the one process-wide CookieStore, so they
        // share a cookie cache that is also mirrored into WebView.
        if (config.isCookieEnabled()) {
            builder.cookieJar(CookieStore.get());
        }
        if (config.getEventListenerFactory() != null) {
            builder.eventListenerFactory(config.getEventListenerFactory());
        }

        //添加拦截器
        List<Interceptor> interceptors = config.getInterceptors();
        // Null or empty lists are skipped; otherwise interceptors are appended in list order,
        // which is the order OkHttp runs them.
        if (interceptors != null && !interceptors.isEmpty()) {
            builder.interceptors().addAll(interceptors);
        }

        //添加网络拦截器
        List<Interceptor> netInterceptors = config.getNetworkInterceptors();
        if (netInterceptors != null && !netInterceptors.isEmpty()) {
            builder.networkInterceptors().addAll(netInterceptors);
        }

        //添加日志
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(config.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        builder.addNetworkInterceptor(loggingInterceptor);

        // The certificate is checked against the session's "headerHost" value when that value is
        // non-empty and differs from the connected host. For example, connecting to host A with
        // headerHost B stored checks the certificate against B. If the value is missing, empty or
        // equal to A, A is checked, and the check itself is OkHostnameVerifier's.
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String originalHost, SSLSession sslSession) {
                String domain = "";
                // getValue returns null when nothing is bound under that name, which leaves domain
                // empty and the connected host in use.
                Object value = sslSession.getValue("headerHost");
                if(value != null) {
                    domain = value.toString();
                }
                String verifyDomain = originalHost;
                // 会话中记录了不同的 headerHost 时，以其作为校验域名
                if(StringUtils.isNotEmpty(domain) && !originalHost.equals(domain)) {
                    verifyDomain =domain;
                }

                return OkHostnameVerifier.INSTANCE.verify(verifyDomain, sslSession);
            }
        });

        okHttpClient = builder.build();
    }

    /**
     * Each factory call creates a new factory around the shared client, so all factories share its
     * pool, cookies and interceptors.
     */
    public <T> ObjectRequestFactory<T> createObjectFactory() {
        return new ObjectRequestFactory<T>(okHttpClient);
    }

    public OkHttpClient getClient() {
        return okHttpClient;
    }

    public <T> StringRequestFactory<T> createStringFactory() {
        return new StringRequestFactory<T>(okHttpClient);
    }

    public JsonRequestFactory createJsonFactory() {
        return new JsonRequestFactory(okHttpClient);
    }

    /**
     * Private, so instances come only from Builder.build; the client is built immediately from the
     * given config.
     */
    private OkHttpManager(OkHttpConfig config) {
        this.config = config;
        initClient();
    }

    public static final class Builder {
        /**
         * Collects every setting and is passed by reference in build, so managers built from one
         * Builder share this object.
         */
        private final OkHttpConfig config;

        public Builder() {
            config = new OkHttpConfig();
        }

        /**
         * 添加拦截器
         */
        public Builder addOkHttpInterceptor(Interceptor interceptor) {
            config.addInterceptor(interceptor);
            return this;
        }

        /**
         * 添加拦截器
         */
        public Builder addOkHttpInterceptors(Interceptor... interceptors) {
            // The varargs are copied into a new ArrayList, so later changes to the caller's array
            // don't reach the config.
            config.addInterceptors(new ArrayList<Interceptor>(Arrays.asList(interceptors)));
            return this;
        }

        /**
         * 添加网络拦截器
         */
        public Builder addOkHttpNetInterceptor(Interceptor interceptor) {
            config.addNetworkInterceptor(interceptor);
            return this;
        }

        /**
         * 添加网络拦截器
         */
        public Builder addOkHttpNetInterceptors(Interceptor... interceptors) {
            config.addNetworkInterceptors(new ArrayList<Interceptor>(Arrays.asList(interceptors)));
            return this;
        }

        /**
         * 构建
         */
        public OkHttpManager build() {
            // Each call creates a new manager with its own OkHttpClient and pool, built from the
            // config as it is at that moment.
            return new OkHttpManager(config);
        }

        /**
         * 设置请求事件监听工厂
         */
        public Builder eventListenerFactory(EventListener.Factory factory) {
            config.setEventListenerFactory(factory);
            return this;
        }

        /**
         * 连接超时 单位s
         */
        public Builder setConnectTimeout(int timeout) {
            config.setConnectTimeout(timeout);
            return this;
        }

        /**
         * 设置Cookie
         */
        public Builder setCookie(boolean open) {
            config.setCookieEnabled(open);
            return this;
        }

        /**
         * Only decides the logging level in initClient: BODY when true, NONE when false.
         */
        public Builder setDebug(boolean debug) {
            config.setDebug(debug);
            return this;
        }

        /**
         * 设置自定义Dns
         */
        public Builder setDns(Dns dns) {
            config.setDns(dns);
            return this;
        }

        /**
         * 设置拦截器
         */
        public Builder setOkHttpInterceptor(Interceptor... interceptors) {
            config.setInterceptors(new ArrayList<Interceptor>(Arrays.asList(interceptors)));
            return this;
        }

        /**
         * 设置网络拦截器
         */
        public Builder setOkHttpNetInterceptor(Interceptor... interceptors) {
            config.setNetworkInterceptors(new ArrayList<Interceptor>(Arrays.asList(interceptors)));
            return this;
        }

        /**
         * 读取超时时间 单位s
         */
        public Builder setReadTimeout(int timeout) {
            config.setReadTimeout(timeout);
            return this;
        }

        /**
         * 写入超时时间 单位s
         */
        public Builder setWriteTimeout(int timeout) {
            config.setWriteTimeout(timeout);
            return this;
        }
    }

    /**
     * 异步下载并设置监听
     */
    public Call download(String url, final DownloadListener callback) {
        // Sends a plain GET with no extra headers. The download client comes from
        // DownloadClientFactory, built from the shared client and the listener. The listener is
        // also the enqueue callback, so results arrive asynchronously on an OkHttp dispatcher
        // thread. The returned Call can be used to cancel the download.
        Request request = new Request.Builder().url(url).build();
        OkHttpClient downClient = DownloadClientFactory.create(okHttpClient, callback);
        Call call = downClient.newCall(request);
        call.enqueue(callback);
        return call;
    }

    public Call downloadWithHeaders(String url, Map<String, String> headerMap, final DownloadListener callback) {
        Request.Builder reqBuilder = new Request.Builder().url(url);
        // A null or empty map adds no headers. A null value is sent as an empty string because
        // OkHttp's addHeader rejects null. addHeader keeps repeated names instead of replacing
        // them.
        if (headerMap != null && !headerMap.isEmpty()) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                reqBuilder.addHeader(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request = reqBuilder.build();
        OkHttpClient downClient = DownloadClientFactory.create(okHttpClient, callback);
        Call call = downClient.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * 根据tag 取消请求
     */
    public void cancelByTag(Object tag) {
        // Calls still waiting for a dispatcher slot and calls already running are scanned
        // separately, so both kinds are cancelled. The dispatcher returns snapshot lists, so
        // cancelling inside the loops doesn't change them. tag must be non-null because its equals
        // is what gets called.
        Dispatcher dispatcher = okHttpClient.dispatcher();
        List<Call> calls = dispatcher.queuedCalls();
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        List<Call> runningCalls = dispatcher.runningCalls();
        for (Call call : runningCalls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
