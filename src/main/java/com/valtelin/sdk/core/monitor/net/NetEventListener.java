/*
 * Measures each HTTP call made through OkHttp and writes the timings to the log. callStart,
 * dnsStart, connectStart and secureConnectStart record start times in nanoseconds; the matching
 * end callbacks turn them into milliseconds. callEnd logs every cost together with the total,
 * while connectFailed and callFailed log warnings. Nothing is reported as an event.
 */
package com.valtelin.sdk.core.monitor.net;

import com.valtelin.sdk.common.log.LogHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;

/**
 * 网络请求各阶段耗时监听：记录每个请求的 DNS、连接、TLS 握手与总耗时
 */
public class NetEventListener extends EventListener {

    private static final String TAG = "NetEventListener";

    /** 每个请求一个监听实例 */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            // The URL is captured once, when the listener is created, so every log line of the
            // call names the same request.
            return new NetEventListener(call.request().url().toString());
        }
    };

    private final String url;
    private long callStartNs;
    private long dnsStartNs;
    /**
     * -1 stays in the log when a phase never ran for this call. For example, a reused pooled
     * connection skips DNS and connect, and plain HTTP skips TLS.
     */
    private long dnsCostMs = -1;
    private long connectStartNs;
    private long connectCostMs = -1;
    private long secureStartNs;
    private long secureCostMs = -1;

    public NetEventListener(String url) {
        this.url = url;
    }

    /**
     * Integer division truncates: a gap of 2,700,000 ns gives 2 ms.
     */
    private static long sinceMs(long startNs) {
        return (System.nanoTime() - startNs) / 1000000L;
    }

    @Override
    public void callStart(Call call) {
        callStartNs = System.nanoTime();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        dnsStartNs = System.nanoTime();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        dnsCostMs = sinceMs(dnsStartNs);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        connectStartNs = System.nanoTime();
    }

    @Override
    public void secureConnectStart(Call call) {
        secureStartNs = System.nanoTime();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        secureCostMs = sinceMs(secureStartNs);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        // OkHttp ends the secure connection before connectEnd, so this connect cost includes the
        // TLS time.
        connectCostMs = sinceMs(connectStartNs);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        LogHelper.w(TAG, "connectFailed url=" + url + " address=" + inetSocketAddress + " error=" + ioe);
    }

    @Override
    public void callEnd(Call call) {
        LogHelper.d(TAG, "callEnd url=" + url + " dns=" + dnsCostMs + "ms connect=" + connectCostMs
                + "ms tls=" + secureCostMs + "ms total=" + sinceMs(callStartNs) + "ms");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        LogHelper.w(TAG, "callFailed url=" + url + " total=" + sinceMs(callStartNs) + "ms error=" + ioe);
    }
}
