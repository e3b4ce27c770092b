/*
 * Builds one configured OkHttpClient from settings gathered by the nested fluent builder. The
 * client is then handed out to request builders, downloads and tag-based cancellation. Settings
 * flow from HttpClientBuilder into an OkHttpConfig, and the manager's constructor turns that
 * config into the client once. Every requester created afterwards shares that client's connection
 * pool and dispatcher. Later changes to the config do not reach a client that is already built.
 */
package com.valtelin.sdk.http3;

import com.valtelin.sdk.http4.OkHttpConfig;
import okhttp3.logging.HttpLoggingInterceptor;
import com.valtelin.sdk.netconfig.NetBuildConfig;
import com.valtelin.sdk.progress.ProgressCallFactory;
import com.valtelin.sdk.callback9.FileCallback;
import com.valtelin.sdk.request2.GetRequestBuilder;
import com.valtelin.sdk.request2.MultipartRequestBuilder;
import com.valtelin.sdk.request2.PostRequestBuilder;
import com.valtelin.sdk.util.StringUtils;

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

public class HttpClientManager {

    private static final long KEEP_ALIVE_SECONDS = 60L;
    /**
     * Built once in the constructor and never replaced; all requesters and downloads share it.
     */
    private OkHttpClient okHttpClient;
    /**
     * The same OkHttpConfig object the builder filled, kept after the client has been built.
     */
    private OkHttpConfig params;

    private HttpClientManager(OkHttpConfig params) {
        this.params = params;
        initClient();
    }

    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Keeps up to 5 idle connections and evicts each one after 60 idle seconds.
        ConnectionPool connectionPool = new ConnectionPool(
                5, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
        builder.connectionPool(connectionPool);
        // Config values are read as seconds, so a connect timeout of 15 means 15 seconds; the read
        // and write timeouts work the same way.
        builder.connectTimeout(params.getConnectTimeout(), TimeUnit.SECONDS);
        builder.readTimeout(params.getReadTimeout(), TimeUnit.SECONDS);
        builder.writeTimeout(params.getWriteTimeout(), TimeUnit.SECONDS);
        // Without a custom resolver, OkHttp's system DNS is used.
        if (params.getDns() != null) {
            builder.dns(params.getDns());
        }
        // With cookies disabled no jar is set, so OkHttp neither sends nor stores cookies.
        if (params.isCookieEnabled()) {
            builder.cookieJar(AppCookieJar.get());
        }
        if (params.getEventListenerFactory() != null) {
            builder.eventListenerFactory(params.getEventListenerFactory());
        }
        List<Interceptor> interceptors = params.getInterceptors();
        // Application interceptors run once per call in list order. The network interceptors below
        // run for each network request, including redirects and retries.
        if (interceptors != null && !interceptors.isEmpty()) {
            builder.interceptors().addAll(interceptors);
        }
        List<Interceptor> netInterceptors = params.getNetworkInterceptors();
        if (netInterceptors != null && !netInterceptors.isEmpty()) {
            builder.networkInterceptors().addAll(netInterceptors);
        }

        // Body-level logging depends on the compile-time NetBuildConfig.DEBUG constant. Added as a
        // network interceptor, it logs the headers actually sent on the wire.
        if (NetBuildConfig.DEBUG) {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addNetworkInterceptor(logInterceptor);
        }
        //设置域名验证
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String realHost, SSLSession session) {
                // If something has stored a non-empty "headerHost" value on the TLS session, the
                // certificate is checked against that host instead of the host connected to. For
                // example, a connection opened to a raw IP address with headerHost set to the
                // service domain must present a certificate for that domain. Otherwise the
                // standard OkHttp check runs on the real host.
                Object value = session.getValue("headerHost");
                String host_ = (value == null) ? "" : value.toString();
                if (StringUtils.isNotEmpty(host_)) {
                    if (!realHost.equals(host_)) {
                        realHost = host_;
                    }
                }
                return OkHostnameVerifier.INSTANCE.verify(realHost, session);
            }
        });

        // Every setting must be on the builder before this point; the built client ignores later
        // config changes.
        okHttpClient = builder.build();
    }

    /**
     * Each requester method returns a fresh builder wrapped around the shared client.
     */
    public <T> GetRequestBuilder<T> createRequester() {
        return new GetRequestBuilder<>(okHttpClient);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public <T> PostRequestBuilder<T> createObjectRequester() {
        return new PostRequestBuilder<>(okHttpClient);
    }

    public MultipartRequestBuilder createUploader() {
        return new MultipartRequestBuilder<>(okHttpClient);
    }

    /**
     * okHttpClient download
     *
     * @param url             文件下载连接
     * @param downloadCallback 下载回调
     */
    public Call download(String url, FileCallback downloadCallback) {
        // Sends a plain GET. The call comes from a factory that wraps the client together with the
        // callback, is enqueued asynchronously, and is returned so the caller can cancel it.
        Request request = new Request.Builder().url(url).build();
        Call call = ProgressCallFactory.create(okHttpClient, downloadCallback).newCall(request);
        call.enqueue(downloadCallback);
        return call;
    }

    /**
     * okHttpClient download
     *
     * @param url             文件下载连接
     * @param headers         请求头部所需要的内容
     * @param downloadCallback 下载回调
     */
    public Call download(String url, Map<String, String> headers, FileCallback downloadCallback) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Null header values are sent as empty strings, since OkHttp rejects null values.
                String value = (entry.getValue() == null) ? "" : entry.getValue();
                builder.addHeader(entry.getKey(), value);
            }
        }
        Call call = ProgressCallFactory.create(okHttpClient, downloadCallback).newCall(builder.build());
        call.enqueue(downloadCallback);
        return call;
    }

    /**
     * 根据Tag取消请求
     */
    public void cancelByTag(Object tag) {
        // Scans both waiting and in-flight calls. The tag is compared with equals, so it must be
        // non-null, and calls without a tag never match.
        Dispatcher dispatcher = okHttpClient.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    /**
     * Each fluent setter writes into one OkHttpConfig and returns this for chaining. Build passes
     * that same object to the new manager, so building twice yields managers that share one
     * config.
     */
    public static final class HttpClientBuilder {

        private final OkHttpConfig params = new OkHttpConfig();

        /**
         * 构造方法
         */
        public HttpClientBuilder() {

        }

        /**
         * addOkHttpInterceptor/添加拦截器
         *
         * @param interceptor interceptor对象
         * @return HttpClientBuilder
         */
        public HttpClientBuilder addOkHttpInterceptor(Interceptor interceptor) {
            this.params.addInterceptor(interceptor);
            return this;
        }

        /**
         * addOkHttpInterceptors/添加拦截器[集合]
         *
         * @param interceptors List<Interceptor>集合
         * @return HttpClientBuilder
         */
        public HttpClientBuilder addOkHttpInterceptors(Interceptor... interceptors) {
            // Varargs are copied into a modifiable ArrayList before they are handed to the config.
            this.params.addInterceptors(new ArrayList<>(Arrays.asList(interceptors)));
            return this;
        }

        /**
         * addOkHttpInterceptor/添加网络拦截器
         *
         * @param netInterceptor interceptor对象
         * @return HttpClientBuilder
         */
        public HttpClientBuilder addOkHttpNetInterceptor(Interceptor netInterceptor) {
            this.params.addNetworkInterceptor(netInterceptor);
            return this;
        }

        /**
         * addOkHttpInterceptors/添加网络拦截器[集合]
         *
         * @param netInterceptors List<Interceptor>集合
         * @return HttpClientBuilder
         */
        public HttpClientBuilder addOkHttpNetInterceptors(Interceptor... netInterceptors) {
            this.params.addNetworkInterceptors(new ArrayList<>(Arrays.asList(netInterceptors)));
            return this;
        }

        /**
         * build/创建HttpClientManager
         *
         * @return HttpClientManager
         */
        public HttpClientManager build() {
            OkHttpConfig params_ = this.params;
            return new HttpClientManager(params_);
        }

        /**
         * eventListenerFactory
         *
         * @return HttpClientBuilder
         */
        public HttpClientBuilder eventListenerFactory(EventListener.Factory factory) {
            // Applied at build time only when non-null.
            this.params.setEventListenerFactory(factory);
            return this;
        }

        /**
         * setConnectTimeout
         *
         * @param connectTimeout int
         * @return HttpClientBuilder
         */
        public HttpClientBuilder setConnectTimeout(int connectTimeout) {
            // Value is in seconds and takes effect only for managers built afterwards.
            this.params.setConnectTimeout(connectTimeout);
            return this;
        }

        /**
         * setCookie
         *
         * @param cookiesEnabled boolean
         * @return HttpClientBuilder
         */
        public HttpClientBuilder setCookie(boolean cookiesEnabled) {
            this.params.setCookieEnabled(cookiesEnabled);
            return this;
        }

        /**
         * setDebug
         *
         * @param debug boolean
         * @return HttpClientBuilder
         */
        public HttpClientBuilder setDebug(boolean debug) {
            this.params.setDebug(debug);
            return this;
        }

        /**
         * setDns
         *
         * @param dns Dns
         * @return HttpClientBuilder
         */
        public HttpClientBuilder setDns(Dns dns) {
            this.params.setDns(dns);
            return this;
        }

        /**
         * setOkHttpInterceptor/指定拦截器集合
         *
         * @param interceptors Interceptor
         * @return HttpClientBuilder
         */
        public HttpClientBuilder setOkHttpInterceptor(Interceptor... interceptors) {
            this.params.setInterceptors(new ArrayList<>(Arrays.asList(interceptors)));
            return this;
        }

        /**
         * setOkHttpNetInterceptor/指定网络拦截器集合
         *
         * @param netInterceptors Interceptor
         * @return HttpClientBuilder
         */
        public HttpClientBuilder setOkHttpNetInterceptor(Interceptor... netInterceptors) {
            this.params.setNetworkInterceptors(new ArrayList<>(Arrays.asList(netInterceptors)));
            return this;
        }

        /**
         * setReadTimeout
         *
         * @param readTimeout int
         * @return HttpClientBuilder
         */
        public HttpClientBuilder setReadTimeout(int readTimeout) {
            this.params.setReadTimeout(readTimeout);
            return this;
        }

        /**
         * setWriteTimeout
         *
         * @param writeTimeout int
         * @return HttpClientBuilder
         */
        public HttpClientBuilder setWriteTimeout(int writeTimeout) {
            this.params.setWriteTimeout(writeTimeout);
            return this;
        }
    }

}
