/*
 * Schedules asynchronous HTTP requests onto one shared OkHttp-based client with a soft cap of five
 * slots, and runs blocking requests directly. enqueue wraps the caller's callback in a
 * ProxyNetCallback. It then puts the message in the running queue while runningCount is below the
 * cap, or in the waiting queue otherwise, and posts dispatch to TaskExecutor. dispatch refills the
 * running queue from the waiting queue when it is empty, then drains it into execute, which
 * resolves the URL and hands the message to an AsyncRequest. Every outcome comes back through
 * ProxyNetCallback, which re-queues retries, parks some failed messages in the pending queue until
 * drainPending is called, notifies the caller, recycles the message and dispatches again.
 */
package com.valtelin.sdk.http;

import android.content.Context;

import com.valtelin.sdk.async.AsyncRequest;
import com.valtelin.sdk.callback.JsonCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.monitor.net.NetEventListener;
import com.valtelin.sdk.core.net.NetRequestMessageQueue;
import com.valtelin.sdk.core.net.URLInfo;
import com.valtelin.sdk.dns.HttpDns;
import com.valtelin.sdk.factory.RequestFactory;
import com.valtelin.sdk.interceptor.HeaderInterceptor;
import com.valtelin.sdk.interceptor.JsonRequestInterceptor;
import com.valtelin.sdk.interceptor.JsonResponseInterceptor;
import com.valtelin.sdk.interceptor.ProcessorInterceptor;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.json.TaskExecutor;
import com.valtelin.sdk.net.OkHttpManager;
import com.valtelin.sdk.processor.CommonParamsProcessor;
import com.valtelin.sdk.processor.JsonRequestProcessor;
import com.valtelin.sdk.processor.JsonResponseProcessor;
import com.valtelin.sdk.processor.SignProcessor;
import com.valtelin.sdk.response.ErrorResponse;
import com.valtelin.sdk.sync.SyncRequest;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;

/**
 * 实际处理网络请求的类：并发控制、排队与分发
 */
public class NetRequestManager {
    private static final String LOG_TAG = "NetRequestManager";
    /**
     * 同时最大并发量
     */
    private static final int MAX_CONCURRENT = 5;
    /**
     * 实例对象
     */
    private static volatile NetRequestManager INSTANCE = null;
    /**
     * 已进入执行状态的数量
     */
    private final AtomicInteger runningCount = new AtomicInteger(0);
    /**
     * 执行队列
     */
    private final NetRequestMessageQueue runningQueue = new NetRequestMessageQueue();
    /**
     * 等待队列
     */
    private final NetRequestMessageQueue waitingQueue = new NetRequestMessageQueue();
    /**
     * 暂存失败后待重新处理的网络请求队列
     */
    private final NetRequestMessageQueue pendingQueue = new NetRequestMessageQueue();
    /**
     * 默认 OkHttpClient
     */
    private final OkHttpManager client;

    /**
     * 构造函数
     */
    private NetRequestManager() {
        // The client is built once per singleton, so every request shares the same cookie setting,
        // DNS resolver, interceptors and event listener.
        client = createClient();
    }

    private void addToPending(NetRequestMessage netRequestMessage) {
        // A message already held by the pending queue is not added a second time.
        if (netRequestMessage == null || pendingQueue.contains(netRequestMessage)) {
            return;
        }
        pendingQueue.add(netRequestMessage);
    }

    /**
     * Interceptors are registered in this order: common parameters, signing, JSON request and
     * response, headers, then the monitoring network interceptor, the pinning interceptor and the
     * event listener factory.
     */
    private OkHttpManager createClient() {
        OkHttpManager.Builder builder = new OkHttpManager.Builder();
        builder.setCookie(true);
        builder.setDns(new HttpDns());
        builder.addOkHttpInterceptors(new ProcessorInterceptor(new CommonParamsProcessor()));
        builder.addOkHttpInterceptors(new ProcessorInterceptor(new SignProcessor()));
        builder.addOkHttpInterceptors(
                new JsonRequestInterceptor(new JsonRequestProcessor()),
                new JsonResponseInterceptor(new JsonResponseProcessor()));

        builder.addOkHttpInterceptors(new HeaderInterceptor());
        builder.addOkHttpNetInterceptor(new com.valtelin.sdk.netmonitor.NetMonitorInterceptor());
        builder.addOkHttpInterceptor(new com.valtelin.sdk.pinning.CertificatePinInterceptor());
        builder.eventListenerFactory(NetEventListener.FACTORY);
        // 是否使用 console 打印 http 日志
        if (LogHelper.logToConsole()) {
            // The HTTP log interceptor is registered last, and only when console logging is
            // enabled.
            builder.addOkHttpNetInterceptor(new com.valtelin.sdk.httplog.HttpLogInterceptor());
        }

        return builder.build();
    }

    public OkHttpClient getClient() {
        return client.getClient();
    }

    /**
     * Double-checked locking; INSTANCE is volatile, so a thread that reads it outside the lock
     * sees a fully constructed manager.
     */
    public static NetRequestManager getInstance() {
        if (INSTANCE == null) {
            synchronized (NetRequestManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetRequestManager();
                }
            }
        }
        return INSTANCE;
    }

    private void execute(NetRequestMessage netRequestMessage) {
        // The callback here is normally the ProxyNetCallback installed by enqueue, so an invalid
        // URL is reported through the same retry path as a network failure.
        if (!prepareUrl(netRequestMessage)) {
            LogHelper.w(LOG_TAG, "request failed, invalid url =" + netRequestMessage.getUrl());
            if (netRequestMessage.getCallback() != null) {
                netRequestMessage.getCallback().callbackError("URL is invalid!");
            }
            return;
        }

        // RequestFactory chooses the request type. A null result means no request can be built,
        // and the failure goes to the callback as "UNKNOWN ERROR".
        AsyncRequest request = RequestFactory.createAsync(client, netRequestMessage);
        if (request != null) {
            request.execute(netRequestMessage);
        } else {
            LogHelper.e(LOG_TAG, "can't create async request!!! unknown error!!");

            if (netRequestMessage.getCallback() != null) {
                netRequestMessage.getCallback().callbackError("UNKNOWN ERROR");
            }
        }
    }

    /**
     * Each pending message goes back through addAndDispatch with its proxy callback and retry
     * count unchanged, and each call posts its own dispatch.
     */
    public void drainPending() {
        while (!pendingQueue.isEmpty()) {
            NetRequestMessage message = pendingQueue.poll();
            addAndDispatch(message);
        }
    }

    public void enqueue(NetRequestMessage netRequestMessage) {
        if (netRequestMessage != null) {
            JsonCallback callback = netRequestMessage.getCallback();
            // The wrapping happens before queueing so that every outcome, including retries,
            // passes through ProxyNetCallback first.
            netRequestMessage.setCallback(new ProxyNetCallback(netRequestMessage, callback));

            int count = runningCount.get();
            // Example: with runningCount at 5, the message waits; at 3, the counter becomes 4 and
            // the message goes straight to the running queue.
            if (count < MAX_CONCURRENT) {
                runningCount.incrementAndGet();
                runningQueue.add(netRequestMessage);
            } else {
                waitingQueue.add(netRequestMessage);
            }

            dispatch();
        }
    }

    /**
     * The message is wrapped and queued only when the delayed task runs, not at call time.
     */
    public void enqueueDelayed(final NetRequestMessage message, long delay) {
        TaskExecutor execution = TaskExecutor.getInstance();
        execution.postDelayed(new Runnable() {
            @Override
            public void run() {
                enqueue(message);
            }
        }, delay);
    }

    /**
     * 校验 url 是否合法，非 http 开头时按 URLInfo 解析并设置 Host 请求头
     *
     * @return true 合法 false 不合法
     */
    private boolean prepareUrl(NetRequestMessage netRequestMessage) {
        // The URL must be non-null, because startsWith runs outside the try. Text that does not
        // start with "http" is parsed as a JSON URLInfo, whose url replaces the message URL and
        // whose host becomes the Host header.
        if (!netRequestMessage.getUrl().startsWith("http")) {
            try {
                // A parse failure, or a null parse result that then throws on getUrl, ends in the
                // catch and makes the URL invalid.
                URLInfo urlInfo = GsonProvider.getGson().fromJson(netRequestMessage.getUrl(), URLInfo.class);
                netRequestMessage.setUrl(urlInfo.getUrl());
                Map<String, String> headers = netRequestMessage.getRequestHeaders();
                if (headers == null) {
                    headers = new HashMap<>(4);
                }
                // The existing header map is changed in place, and any Host entry already in it is
                // overwritten.
                headers.put("Host", urlInfo.getHost());
                netRequestMessage.setRequestHeaders(headers);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 同步执行网络请求，应当在子线程执行
     */
    public HttpResponse executeSync(NetRequestMessage netRequestMessage) {
        // Request is not called on worker thread
        if (TaskExecutor.isMainThread()) {
            return new HttpResponse("syncRequest must run in work thread!");
        }

        if (!prepareUrl(netRequestMessage)) {
            return new HttpResponse("URL is invalid!");
        }

        // The blocking path skips the queues, the counter and ProxyNetCallback, so it has no
        // retries. The message is recycled on both branches and must not be reused by the caller
        // afterwards.
        SyncRequest request = RequestFactory.createSync(client, netRequestMessage);
        if (request != null) {
            HttpResponse response = request.execute(netRequestMessage);
            netRequestMessage.recycle2();
            return response;
        } else {
            netRequestMessage.recycle2();
            return new HttpResponse("UNKNOWN ERROR");
        }
    }

    /**
     * 执行队列中的网络请求
     */
    private void dispatch() {
        // The queue work runs on TaskExecutor, not on the caller's thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Refilling happens only when the running queue is empty. Example: runningCount 2
                // and six waiting messages move three across, bring the counter to 5 and leave
                // three waiting.
                if (runningQueue.isEmpty()) {
                    if (waitingQueue.isEmpty()) {
                        LogHelper.i(LOG_TAG, "dispatch the queue is empty!!");
                        return;
                    }
                    try {
                        while (runningCount.get() < MAX_CONCURRENT) {
                            if (waitingQueue.isEmpty()) {
                                break;
                            }
                            runningCount.incrementAndGet();
                            runningQueue.add(waitingQueue.poll());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                while (!runningQueue.isEmpty()) {
                    final NetRequestMessage message = runningQueue.poll();
                    // The counter drops as each message is taken out, before execute starts it. It
                    // therefore counts queued slots, not requests still on the network.
                    runningCount.decrementAndGet();
                    LogHelper.i(LOG_TAG, "dispatch message:" + message.getUrl());
                    execute(message);
                }
            }
        });
    }

    /**
     * Same slot rule as enqueue but without wrapping, because retried and pending messages already
     * carry their proxy callback.
     */
    private void addAndDispatch(NetRequestMessage message) {
        if (message != null) {
            int count = runningCount.get();
            if (count < MAX_CONCURRENT) {
                runningCount.incrementAndGet();
                runningQueue.add(message);
            } else {
                waitingQueue.add(message);
            }
            dispatch();
        }
    }

    /**
     * Sits between the request and the caller's callback, and decides whether each failure is
     * retried, parked or delivered.
     */
    private class ProxyNetCallback implements NetCallback {
        private static final String LOG_TAG = "ProxyNetCallback";
        JsonCallback callback;
        NetRequestMessage message;

        public ProxyNetCallback(NetRequestMessage netRequestMessage, JsonCallback callback) {
            this.message = netRequestMessage;
            this.callback = callback;
        }

        /**
         * Without a context the raw exception message is used. A timeout or SSL handshake failure
         * gets a fixed bracketed code plus text looked up through ResourceUtils. A failed lookup
         * is logged and falls back to the raw message.
         */
        private String getErrorMessage(Context context, Throwable throwable) {
            if (context == null) {
                return throwable.getMessage();
            }
            try {
                if (throwable instanceof SocketTimeoutException) {
                    String timeOutMsg = ResourceUtils.getString(context, "r1_sdk_request_timeout");
                    return "[100011]" + timeOutMsg;
                }
                if (throwable instanceof SSLHandshakeException) {
                    String networkErrorMsg = ResourceUtils.getString(context, "r1_network_error");
                    return "[100012]" + networkErrorMsg;
                }
            } catch (Exception e) {
                LogHelper.exception(LOG_TAG, e);
            }
            return throwable.getMessage();
        }

        @Override
        public void callbackError(String errorMsg) {
            LogHelper.d(LOG_TAG, "callbackError retryTimes=" + message.getRetryCount() + " error:" + errorMsg);
            // Example with maxRetryTimes 2: failures at count 0 and 1 are re-queued silently, and
            // the count reaches 2. The third failure takes the else branch, parks the message
            // because 2 is above 1, and tells the caller.
            if (message != null && message.canRetry()) {
                message.incrementRetryCount();
                addAndDispatch(message);
            } else {
                if (message != null && message.canRetryMultiple()) {
                    // The retry count is not reset here, so after drainPending the next failure
                    // skips retries and parks the message again.
                    addToPending(message);
                }
                if (callback != null) {
                    callback.callbackError(errorMsg);
                }

                // 有些网络请求失败之后会重新加入队列，所以不能直接回收
                if (message != null && !pendingQueue.contains(message)) {
                    // A parked message keeps its fields for drainPending. Any other finished
                    // message is reset and may go back to the pool.
                    message.recycle2();
                }
                // A dispatch is posted so that waiting requests can take the freed slots.
                dispatch();
            }
        }

        @Override
        public void callbackErrorResponse(ErrorResponse response) {
            LogHelper.d(LOG_TAG, "callbackErrorResponse retryTimes=" + message.getRetryCount() + " response:" + response.toString());
            // Same retry and parking policy as callbackError.
            if (message != null && message.canRetry()) {
                message.incrementRetryCount();
                addAndDispatch(message);
            } else {
                if (message != null && message.canRetryMultiple()) {
                    addToPending(message);
                }
                if (callback != null) {
                    // Callers that implement NetCallback receive the full ErrorResponse; plain
                    // JsonCallbacks receive only its message.
                    if (callback instanceof NetCallback) {
                        ((NetCallback) callback).callbackErrorResponse(response);
                    } else {
                        callback.callbackError(response.getMessage());
                    }
                }

                // 有些网络请求失败之后会重新加入队列，所以不能直接回收
                if (message != null && !pendingQueue.contains(message)) {
                    message.recycle2();
                }
                dispatch();
            }
        }

        @Override
        public void callbackException(Throwable throwable) {
            if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
            }
            // Exceptions become text and go through callbackError, so they share its retry policy.
            callbackError(getErrorMessage(message.getContext(), throwable));
        }

        @Override
        public void callbackSuccess(Object response) {
            LogHelper.d(LOG_TAG, "callbackSuccess result:" + StringUtils.objectToString(response));
            try {
                if (callback != null) {
                    callback.callbackSuccess(response);
                }
            } catch (ClassCastException e) {
                // A ClassCastException thrown by the caller's success handler is reported as an
                // error through the caller's callbackError.
                e.printStackTrace();
                // This calls the caller's callback directly, not the proxy, so the error is not
                // retried.
                callback.callbackError(e.toString());
            }

            if (message != null) {
                // Successful messages are recycled at once, so the caller must not keep using the
                // message after its success handler returns.
                message.recycle2();
            }

            // 检查队列中是否有等待执行的网络请求任务.
            dispatch();
        }
    }

    /**
     * Extends JsonCallback with the error-response and exception hooks that the proxy receives
     * from requests.
     */
    public interface NetCallback<T> extends JsonCallback<T> {
        void callbackErrorResponse(ErrorResponse response);

        void callbackException(Throwable throwable);
    }
}
