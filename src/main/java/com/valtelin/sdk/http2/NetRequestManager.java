/*
 * Queues network request messages, caps how many wait in the dispatch queue at once, runs them
 * through request handlers built from one shared OkHttp configuration, and retries failures.
 * Asynchronous callers go through enqueueRequest, which wraps the caller's callback in
 * ProxyNetCallback; dispatchQueue then polls messages on an executor task and hands each to
 * executeAsync. On each outcome the proxy does one of three things: it re-adds the message, parks
 * it in retryQueue until the next reconnect, or reports to the real callback, recycles the message
 * and dispatches again. Synchronous callers use executeSync from a worker thread and bypass the
 * queues entirely. The three queues and runningCount are shared between caller threads, executor
 * tasks and callbacks.
 */
package com.valtelin.sdk.http2;

import android.content.Context;

import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.monitor.net.NetEventListener;
import com.valtelin.sdk.core.net.NetRequestMessageQueue;
import com.valtelin.sdk.core.net.NetworkStateManager;
import com.valtelin.sdk.core.net.URLInfo;
import com.valtelin.sdk.encrypt.NativeNetEncryptServiceV3;
import com.valtelin.sdk.encrypt.NetDecryptService;
import com.valtelin.sdk.encrypt.NetEncryptService;
import com.valtelin.sdk.encrypt.NetEncryptServiceV3;
import com.valtelin.sdk.dns5.SdkDnsResolver;
import com.valtelin.sdk.hostdr.HostDROkHttpInterceptor;
import com.valtelin.sdk.http3.HttpClientManager;
import com.valtelin.sdk.interceptor.RequestRecordInterceptor;
import com.valtelin.sdk.network.async.AsyncRequest;
import com.valtelin.sdk.network.listener.NetworkStateAdapter;
import com.valtelin.sdk.network.log.LogInterceptor;
import com.valtelin.sdk.network.sync.SyncRequest;
import com.valtelin.sdk.http4.OkResponse;
import com.valtelin.sdk.obfuscation.DecryptInterceptor;
import com.valtelin.sdk.obfuscation.EncryptInterceptor;
import com.valtelin.sdk.obfuscation.EncryptInterceptorV3;
import com.valtelin.sdk.obfuscation.ObfuscationInterceptor;
import com.valtelin.sdk.request3.RequestFactory;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.StringUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;

/**
 * 网络请求管理器
 * 负责管理网络请求的队列、并发控制、重试机制和请求执行
 *
 * <p>使用说明：
 * <pre>
 * // 获取单例
 * NetRequestManager manager = NetRequestManager.getInstance();
 *
 * // 执行同步请求
 * HttpResponse response = manager.executeSync(netRequestMessage);
 *
 * // 将请求加入队列
 * manager.enqueueRequest(netRequestMessage);
 *
 * // 延迟执行请求
 * manager.enqueueDelayed(netRequestMessage, delayMillis);
 * </pre>
 *
 * @see NetRequestMessage
 * @see HttpClientManager
 */
public class NetRequestManager {

    /** 日志标签 */
    private static final String TAG = "NetRequestManager";

    /** 最大并发请求数 */
    private static final int MAX_CONCURRENT = 5;

    /** 单例实例 */
    private static volatile NetRequestManager instance;

    /** 当前运行的请求计数 */
    private final AtomicInteger runningCount;

    /** 主请求队列 */
    private final NetRequestMessageQueue queue;

    /** 等待队列 */
    private final NetRequestMessageQueue waitingQueue;

    /** 重试队列 */
    private final NetRequestMessageQueue retryQueue;

    /** HTTP客户端管理器 */
    private final HttpClientManager httpConfig;

    /**
     * 私有构造函数
     *
     * <p>初始化请求管理器，创建队列和HTTP客户端
     */
    private NetRequestManager() {
        // Counts messages added to queue and not yet polled by dispatchQueue; MAX_CONCURRENT caps
        // this count, not the number of requests already handed to handlers.
        this.runningCount = new AtomicInteger(0);
        this.queue = new NetRequestMessageQueue();
        // Holds messages that arrived while the count was at MAX_CONCURRENT; they move to queue
        // only when a dispatch pass finds queue empty.
        this.waitingQueue = new NetRequestMessageQueue();
        // Holds failed messages that have no immediate retries left but report hasMultipleRetries;
        // they stay unrecycled here until flushRetryQueue re-adds them.
        this.retryQueue = new NetRequestMessageQueue();
        // Built once, so every async and sync request shares the same client, interceptors, cookie
        // setting and DNS resolver.
        this.httpConfig = buildHttpConfig();
        // Messages parked in retryQueue are sent again once the network is back.
        NetworkStateManager.getInstance().addListener(new NetworkStateAdapter() {
            @Override
            public void onConnected() {
                flushRetryQueue();
            }
        });
    }

    /**
     * 添加到重试队列
     *
     * @param message 请求消息对象
     */
    private void addToRetryQueue(NetRequestMessage message) {
        // Skips null and messages already parked, so a message that is reported failed twice is
        // still sent only once on reconnect.
        if (message != null && !this.retryQueue.contains(message)) {
            this.retryQueue.add(message);
        }
    }

    /**
     * 构建HTTP客户端配置
     *
     * <p>配置Cookie、DNS解析器、加密拦截器、解密拦截器、混淆拦截器和Host DR拦截器
     *
     * @return HttpClientManager对象
     */
    private HttpClientManager buildHttpConfig() {
        // Every request on both the async and sync paths passes through what this builder
        // installs, so adding or reordering calls here changes all traffic.
        HttpClientManager.HttpClientBuilder builder = new HttpClientManager.HttpClientBuilder();
        builder.setCookie(true);
        builder.setDns(new SdkDnsResolver());
        builder.addOkHttpInterceptors(new EncryptInterceptorV3(new NativeNetEncryptServiceV3()));
        builder.addOkHttpInterceptors(new EncryptInterceptorV3(new NetEncryptServiceV3()));
        builder.addOkHttpInterceptors(new EncryptInterceptor(new NetEncryptService()), new DecryptInterceptor(new NetDecryptService()));
        builder.addOkHttpInterceptors(new ObfuscationInterceptor());
        builder.addOkHttpNetInterceptor(new RequestRecordInterceptor());
        builder.addOkHttpInterceptor(new HostDROkHttpInterceptor());
        builder.eventListenerFactory(NetEventListener.FACTORY);
        // 日志拦截器，仅在日志输出到控制台时添加
        if (LogHelper.logToConsole()) {
            builder.addOkHttpNetInterceptor(new LogInterceptor());
        }
        return builder.build();
    }

    /**
     * 获取OkHttpClient实例
     *
     * @return OkHttpClient对象
     */
    public OkHttpClient getOkHttpClient() {
        return this.httpConfig.getOkHttpClient();
    }

    /**
     * 获取单例实例
     *
     * <p>使用双重检查锁定实现单例
     *
     * @return NetRequestManager单例实例
     */
    public static NetRequestManager getInstance() {
        // The volatile field makes the fully constructed manager visible to threads that skip the
        // lock; construction also registers the reconnect listener, so it happens once.
        if (instance == null) {
            synchronized (NetRequestManager.class) {
                if (instance == null) {
                    instance = new NetRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * 异步执行网络请求
     *
     * @param message 请求消息对象
     */
    private void executeAsync(NetRequestMessage message) {
        // 判断 url 格式
        if (!resolveUrl(message)) {
            // When reached through dispatch, the callback here is the ProxyNetCallback, so an
            // invalid URL goes through the same retry decision as a network failure.
            LogHelper.w(TAG, "request failed, invalid url =" + message.getUrl());
            if (message.getCallback() != null) {
                message.getCallback().callbackError("URL is invalid!");
            }
            return;
        }
        AsyncRequest asyncRequest = RequestFactory.createHandler(this.httpConfig, message);
        if (asyncRequest != null) {
            asyncRequest.process(message);
        } else {
            // A null handler is reported as an error through the same callback, which again lets
            // the proxy choose between retrying and finishing.
            LogHelper.e(TAG, "can't create async request!!! unknown error!!");
            if (message.getCallback() != null) {
                message.getCallback().callbackError("UNKNOWN ERROR");
            }
        }
    }

    /**
     * 刷新重试队列
     *
     * <p>将重试队列中的所有请求移至主队列并重新执行
     */
    public void flushRetryQueue() {
        // Each parked message goes through addToQueue rather than enqueueRequest, so its callback
        // keeps the single proxy wrapper it already has; messages beyond the cap land in
        // waitingQueue.
        while (!this.retryQueue.isEmpty()) {
            NetRequestMessage message = this.retryQueue.poll();
            addToQueue(message);
        }
    }

    /**
     * 将请求加入队列
     *
     * <p>根据当前并发数决定加入主队列还是等待队列，并触发队列调度
     *
     * @param message 请求消息对象
     */
    public void enqueueRequest(NetRequestMessage message) {
        if (message != null) {
            // 用代理回调包装原回调，完成队列的调度
            SimpleCallback callback = message.getCallback();
            // Wrapping happens only here; retries and flushes re-add through addToQueue, so a
            // message never ends up with a proxy around a proxy. A null original callback is
            // allowed because the proxy checks it before each call.
            message.setCallback(new ProxyNetCallback(message, callback));
            // Example: with five messages already queued and not yet dispatched, a sixth goes to
            // waitingQueue and waits for a later dispatch pass.
            if (this.runningCount.get() < MAX_CONCURRENT) {
                this.runningCount.incrementAndGet();
                this.queue.add(message);
            } else {
                this.waitingQueue.add(message);
            }
            dispatchQueue();
        }
    }

    /**
     * 延迟执行请求
     *
     * @param message 请求消息对象
     * @param delayMs 延迟时间（毫秒）
     */
    public void enqueueDelayed(final NetRequestMessage message, long delayMs) {
        // The message is wrapped and counted only when the delay fires on the main thread, so a
        // delayed message takes no slot while it waits.
        ExecutorManager.getInstance().runDelayedOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 准备把请求添加到请求队列
                enqueueRequest(message);
            }
        }, delayMs);
    }

    /**
     * 解析URL
     *
     * <p>如果URL不是以http开头，则尝试从JSON中获取URL
     *
     * @param message 请求消息对象
     * @return 解析成功返回true，否则返回false
     */
    private boolean resolveUrl(NetRequestMessage message) {
        // Any URL starting with "http", including "https", is used as is; anything else must be
        // JSON that URLInfo can read, carrying the real URL and a host.
        if (!message.getUrl().startsWith("http")) {
            try {
                URLInfo urlInfo = GsonProvider.getGson().fromJson(message.getUrl(), URLInfo.class);
                message.setUrl(urlInfo.getUrl());

                // 设置 Host
                Map<String, String> requestHeaders = message.getRequestHeaders();
                if (requestHeaders == null) {
                    requestHeaders = new HashMap<>(4);
                }
                // Overwrites any Host header the caller set; the header map is created first if
                // the message had none.
                requestHeaders.put("Host", urlInfo.getHost());
                message.setRequestHeaders(requestHeaders);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 同步执行网络请求
     *
     * <p>不能在主线程调用，必须在工作线程调用
     *
     * @param message 请求消息对象
     * @return HttpResponse对象
     */
    public HttpResponse executeSync(NetRequestMessage message) {
        // Refuses on the main thread by returning a failed HttpResponse with this message instead
        // of throwing, so callers must check isSuccess.
        if (ExecutorManager.isMainThread()) {
            return new HttpResponse("syncRequest must run in work thread!");
        }
        // 判断 url 格式
        if (!resolveUrl(message)) {
            return new HttpResponse("URL is invalid!");
        }
        // Sync requests never touch the queues or runningCount and get no proxy, so nothing is
        // retried here; the message is recycled once the handler returns.
        SyncRequest syncRequest = RequestFactory.createUploadHandler(this.httpConfig, message);
        if (syncRequest != null) {
            HttpResponse httpResponse = syncRequest.execute(message);
            message.recycle2();
            return httpResponse;
        }
        message.recycle2();
        return new HttpResponse("UNKNOWN ERROR");
    }

    /**
     * 调度队列
     *
     * <p>从队列中取出请求并执行
     */
    private void dispatchQueue() {
        // Runs on the executor, so dispatch happens off the caller's thread and several passes can
        // run at the same time over the shared queues.
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                // Waiting messages are promoted only when queue is empty, and only up to the cap.
                // Example: with queue empty, a count of 0 and seven waiting, five move to queue
                // (count 5) and two stay for the next pass.
                if (NetRequestManager.this.queue.isEmpty()) {
                    if (NetRequestManager.this.waitingQueue.isEmpty()) {
                        LogHelper.i(TAG, "dispatch the queue is empty!!");
                        return;
                    }
                    try {
                        while (NetRequestManager.this.runningCount.get() < MAX_CONCURRENT) {
                            if (NetRequestManager.this.waitingQueue.isEmpty()) {
                                break;
                            }
                            NetRequestManager.this.runningCount.incrementAndGet();
                            NetRequestManager.this.queue.add(NetRequestManager.this.waitingQueue.poll());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                while (true) {
                    if (NetRequestManager.this.queue.isEmpty()) {
                        break;
                    }
                    NetRequestMessage message = NetRequestManager.this.queue.poll();
                    // The slot is released when the message is polled, before its request starts,
                    // so the count drops as soon as a message leaves queue.
                    NetRequestManager.this.runningCount.decrementAndGet();
                    LogHelper.i(TAG, "dispatch message:" + message.getUrl());
                    NetRequestManager.this.executeAsync(message);
                }
            }
        });
    }

    /**
     * 添加到队列
     *
     * <p>根据当前并发数决定加入主队列还是等待队列，并触发队列调度
     *
     * @param message 请求消息对象
     */
    private void addToQueue(NetRequestMessage message) {
        if (message != null) {
            if (this.runningCount.get() < MAX_CONCURRENT) {
                this.runningCount.incrementAndGet();
                this.queue.add(message);
            } else {
                this.waitingQueue.add(message);
            }
            dispatchQueue();
        }
    }

    /**
     * 代理网络回调类
     *
     * <p>封装原始回调并处理重试逻辑和队列调度
     */
    private class ProxyNetCallback implements ErrorAwareCallback {

        /** 日志标签 */
        private static final String TAG = "ProxyNetCallback";

        /**
         * The message this proxy belongs to; the outcome methods below re-queue, park or recycle
         * it.
         */
        NetRequestMessage request;
        /**
         * The caller's original callback, possibly null; it is called only once the proxy stops
         * retrying.
         */
        SimpleCallback callback;

        /**
         * 构造函数
         *
         * @param netRequestMessage 请求消息对象
         * @param realCallback 真实回调接口
         */
        public ProxyNetCallback(NetRequestMessage netRequestMessage, SimpleCallback realCallback) {
            this.request = netRequestMessage;
            this.callback = realCallback;
        }

        /**
         * 构建错误消息
         *
         * @param context 上下文对象
         * @param error 异常对象
         * @return 错误消息字符串
         */
        private String buildErrorMessage(Context context, Throwable error) {
            // Two exception types map to a coded, localized text when a context exists; any other
            // exception, a null context or a failed resource lookup falls back to the exception's
            // own message.
            if (context != null) {
                try {
                    if (error instanceof SocketTimeoutException) {
                        return "[100011]" + ResourceUtils.getString(context, "r1_sdk_request_timeout");
                    } else if (error instanceof SSLHandshakeException) {
                        return "[100012]" + ResourceUtils.getString(context, "r1_network_error");
                    }
                } catch (Exception e) {
                    LogHelper.exception(TAG, e);
                }
            }
            return error.getMessage();
        }

        @Override
        public void callbackError(String error) {
            LogHelper.d(TAG, "callbackError retryTimes=" + this.request.getRetryCount() + " error:" + error);
            // While canRetry holds, the failure is hidden from the caller: the retry count goes up
            // and addToQueue dispatches again, so this branch needs no recycle or extra dispatch.
            if (this.request != null && this.request.canRetry()) {
                // 允许重试的请求
                this.request.incrementRetryCount(); // 增加重试次数
                addToQueue(this.request); // 再次添加到队列中
            } else {
                // With no immediate retries left, a message with hasMultipleRetries is parked for
                // the next reconnect, and the caller is still told of the error now.
                if (this.request != null && this.request.hasMultipleRetries()) {
                    // 放入重试队列，等待 flushRetryQueue 重新发送
                    addToRetryQueue(this.request);
                }
                if (this.callback != null) {
                    // 回调错误消息给外部请求对象
                    this.callback.callbackError(error);
                }
                // A parked message must stay usable for flushRetryQueue, so only messages that are
                // not in retryQueue are recycled.
                if (this.request != null && !NetRequestManager.this.retryQueue.contains(this.request)) {
                    this.request.recycle2();
                }
                // A finished request lets another pass run, which can promote waiting messages
                // once queue is empty.
                dispatchQueue();
            }
        }

        @Override
        public void callbackErrorResponse(OkResponse okResponse) {
            LogHelper.d(TAG, "callbackErrorResponse retryTimes=" + this.request.getRetryCount() + " response:" + okResponse.toString());
            // Follows the same retry, park and recycle rules as callbackError, but callers that
            // implement ErrorAwareCallback receive the full OkResponse; other callers get only its
            // message.
            if (this.request != null && this.request.canRetry()) {
                // 允许重试的请求
                this.request.incrementRetryCount(); // 增加重试次数
                addToQueue(this.request); // 再次添加到队列中
            } else {
                if (this.request != null && this.request.hasMultipleRetries()) {
                    // 放入重试队列，等待 flushRetryQueue 重新发送
                    addToRetryQueue(this.request);
                }
                if (this.callback != null) {
                    // 回调错误消息给外部请求对象
                    if (this.callback instanceof ErrorAwareCallback) {
                        ((ErrorAwareCallback) this.callback).callbackErrorResponse(okResponse);
                    } else {
                        this.callback.callbackError(okResponse.getMessage());
                    }
                }
                if (this.request != null && !NetRequestManager.this.retryQueue.contains(this.request)) {
                    this.request.recycle2();
                }
                dispatchQueue();
            }
        }

        @Override
        public void callbackException(Throwable error) {
            if (error instanceof SocketTimeoutException) {
            } else if (error instanceof ConnectException) {
            }
            // The exception is turned into text and sent through callbackError, so it follows the
            // same retry path; the context for the localized text comes from the message.
            callbackError(buildErrorMessage(request.getContext(), error));
        }

        @Override
        public void callbackSuccess(Object data) {
            LogHelper.d(TAG, "callbackSuccess result:" + StringUtils.toJson(data));
            // A ClassCastException thrown by the caller's callback, such as when the data is of a
            // type it does not expect, is turned into an error and may trigger a retry. Returning
            // early skips the recycle here, since callbackError has already re-queued, parked or
            // recycled the message.
            try {
                if (this.callback != null) {
                    this.callback.callbackSuccess(data);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
                callbackError(e.toString());
                return;
            }
            if (this.request != null) {
                this.request.recycle2();
            }
            dispatchQueue();
        }
    }

    /**
     * 支持失败信息的回调接口
     *
     * @param <T> 数据类型
     */
    public interface ErrorAwareCallback<T> extends SimpleCallback<T> {

        /**
         * 错误响应回调
         *
         * @param okResponse OkHttp响应对象
         */
        void callbackErrorResponse(OkResponse okResponse);

        /**
         * 异常回调
         *
         * @param error 异常对象
         */
        void callbackException(Throwable error);
    }
}
