/*
 * Holds everything one HTTP request needs: URL, method code, parameters, headers, file name and
 * path, priority, retry limits, the progress flag, a soft reference to the calling context and the
 * result callback. Instances come from constructors or from obtain, which reuses a static pool of
 * at most five entries guarded by POOL_LOCK and marks the instance in use. recycle2 resets every
 * field, assigns a new requestId, returns the instance to the pool if there is room and clears the
 * in-use flag. Equality rests on requestId alone. canRetry and canRetryMultiple express the retry
 * limits that the manager's proxy callback reads.
 */
package com.valtelin.sdk.http;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.callback.JsonCallback;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.util.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 统一格式化请求数据
 */
public class NetRequestMessage {
    /**
     * 发起请求的上下文（软引用）
     */
    private SoftReference<Context> contextRef;
    /**
     * 网络回调的结果处理
     */
    private JsonCallback callback;
    /**
     * 网络请求ID，用于 equals/hashCode 判断
     */
    private UUID requestId;
    /**
     * 请求链接
     */
    private String url;
    /**
     * 请求方式 {@link RequestMethod}
     */
    private int requestMethod = NetRequestMessage.RequestMethod.VALUE_4;
    /**
     * 网络请求优先级 默认 低优先级{@link NetRequestMessage.Priority#LEVEL_1}
     */
    private int priority = Priority.LEVEL_1;
    /**
     * 当前请求重试的次数
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * 最大重试次数
     */
    private int maxRetryTimes = 0;
    /**
     * 网络请求时是否显示进度框 默认不显示
     */
    private boolean showProgress = false;
    /**
     * 标志位
     */
    private volatile boolean inUse;

    /**
     * 请求参数 key value pairs
     */
    private Map<String, String> requestParams;
    /**
     * request headers
     */
    private Map<String, String> requestHeaders;

    /**
     * No constructor marks the instance in use, so recycle2 does nothing to it and it never enters
     * the pool unless markInUse is called first.
     */
    public NetRequestMessage() {
        // 用做构建使用
        requestId = UUID.randomUUID();
    }

    /**
     * The deque starts with capacity 8, but recycle2 keeps it at five entries or fewer.
     */
    private static final Deque<NetRequestMessage> pool = new ArrayDeque<>(8);
    private static final Object POOL_LOCK = new Object();
    private static final int MAX_POOL_SIZE = 5;

    /**
     * Runs with POOL_LOCK held, also when reached from obtain through the reentrant lock. Entries
     * still marked in use are dropped, and null is returned once the pool is empty.
     */
    private static NetRequestMessage pollFromPool() {
        synchronized (POOL_LOCK) {
            NetRequestMessage message;
            for (; ; ) {
                if (pool.isEmpty()) {
                    return null;
                }

                message = pool.poll();
                if (message != null && !message.isInUse()) {
                    return message;
                }
            }
        }
    }

    /**
     * Any instance returned here is marked in use, so a later recycle2 will reset it and offer it
     * back to the pool.
     */
    public static NetRequestMessage obtain() {
        synchronized (POOL_LOCK) {
            NetRequestMessage instance = pollFromPool();
            if (instance == null) {
                instance = new NetRequestMessage();
            }
            instance.markInUse();
            return instance;
        }
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public JsonCallback getCallback() {
        return callback;
    }

    public Context getContext() {
        // Null when no context was set, after recycle2, or when the softly held context has been
        // reclaimed.
        return contextRef == null ? null : contextRef.get();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getPriority() {
        return priority;
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public String getRequestId() {
        // Returns the text "null" rather than throwing when no id is set.
        return requestId == null ? "null" : requestId.toString();
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public int getRetryCount() {
        return retryCount.get();
    }

    public String getUrl() {
        return url;
    }

    /**
     * 重试次数+1
     */
    public void incrementRetryCount() {
        retryCount.incrementAndGet();
    }

    /**
     * 失败后是否加入暂存队列等待重新处理
     */
    public boolean canRetryMultiple() {
        // Example: maxRetryTimes 1 gives false and 2 gives true. The manager parks the message in
        // its pending queue only when this is true.
        return maxRetryTimes > 1;
    }

    public boolean isInUse() {
        return inUse;
    }

    public boolean isValid() {
        // Requires a non-empty URL and a method code from VALUE_1 to VALUE_6 inclusive.
        return StringUtils.isNotEmpty(url)
                && requestMethod >= RequestMethod.VALUE_1
                && requestMethod <= RequestMethod.VALUE_6;
    }

    /**
     * Calling this changes state. With the flag on and a live Activity as context, priority rises
     * to LEVEL_4; otherwise the flag is switched off for good.
     */
    public boolean shouldShowProgress() {
        /*
            是Activity 则提高网络请求优先级
         */
        if (showProgress) {
            if (getContext() instanceof Activity && ActivityUtils.isActivityAlive(getContext())) {
                priority = Priority.LEVEL_4;
            } else {
                showProgress = false;
            }
        }
        return showProgress;
    }

    public void markInUse() {
        inUse = true;
    }

    /**
     * 是否可以重试
     */
    public boolean canRetry() {
        // Example: maxRetryTimes 3 allows retries at counts 0, 1 and 2 but not at 3. A limit of 0
        // or below never retries.
        return maxRetryTimes > 0 && retryCount.get() < maxRetryTimes;
    }

    /**
     * 清理此对象 向外暴露的Api. 保证 callback 和 contex 被释放即可
     */
    public void recycle2() {
        // A second call, or a call on an instance never marked in use, returns here without
        // changing anything.
        if (!inUse) {
            return;
        }
        priority = Priority.LEVEL_1;
        callback = null;
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
        // A fresh id gives the next use its own identity for equals, hashCode and getRequestId.
        requestId = UUID.randomUUID();
        maxRetryTimes = 0;
        retryCount.set(0);
        showProgress = false;
        url = null;
        // A RequestEntity recycles itself. Any other parameter map is emptied in place, so the
        // caller's own map is cleared too. The header map is only dropped, not cleared.
        if (requestParams instanceof RequestEntity) {
            // 复用优化
            ((RequestEntity) requestParams).recycle();
        } else if (requestParams != null) {
            requestParams.clear();
        }

        requestMethod = RequestMethod.VALUE_4;
        requestParams = null;
        requestHeaders = null;
        filePath = null;
        fileName = null;
        synchronized (POOL_LOCK) {
            // When the pool already holds five instances, this one is simply released.
            if (pool.size() < MAX_POOL_SIZE) {
                pool.add(this);
            }
        }
        inUse = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NetRequestMessage that = (NetRequestMessage) o;
        // Only requestId is compared, so two messages with the same URL and parameters are still
        // different.
        return Objects.equals(requestId, that.requestId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(requestId);
    }

    @Override
    public String toString() {
        return "NetRequestMessage{" +
                "contextWF=" + contextRef +
                ", callback=" + callback +
                ", requestId=" + requestId +
                ", url=" + url +
                ", requestMethod=" + requestMethod +
                ", priority=" + priority +
                ", retryTimes=" + retryCount.get() +
                ", maxRetryTimes=" + maxRetryTimes +
                ", showProgress=" + showProgress +
                ", fileName=" + fileName +
                ", filePath=" + filePath +
                ", flags=" + inUse +
                '}';
    }

    public void setContext(Context context) {
        // A null context is accepted; getContext then returns null.
        this.contextRef = new SoftReference<>(context);
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getFileName() {
        return fileName;
    }

    public void setCallback(JsonCallback callback) {
        this.callback = callback;
    }

    private String filePath;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    private String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * @param context       创建这个NetRequestMessage的Activity (可以为null)
     * @param url           请求的URI
     * @param requestMethod {@link RequestMethod}
     * @param requestParams 请求参数 (可以为null)
     * @param callback      请求回调
     */
    public <T> NetRequestMessage(Context context, String url, int requestMethod, Map<String, String> requestParams,
                                 NetRequestManager.NetCallback<T> callback) {
        // The context is held softly, so the message does not keep it alive.
        this.contextRef = new SoftReference<>(context);
        this.url = url;
        this.requestMethod = requestMethod;
        this.requestParams = requestParams;
        this.callback = callback;
        this.requestId = UUID.randomUUID();
    }

    /**
     * 可以携带请求头
     *
     * @param context        创建这个NetRequestMessage的Activity (可以为null)
     * @param url            请求的URI
     * @param requestMethod  {@link RequestMethod}
     * @param requestHeaders 自定义请求头参数 (可以为null)
     * @param requestParams  请求参数 (可以为null)
     * @param callback       请求回调
     */
    public <T> NetRequestMessage(Context context, String url, int requestMethod, Map<String, String> requestHeaders,
                                 Map<String, String> requestParams, NetRequestManager.NetCallback<T> callback) {
        this.contextRef = new SoftReference<>(context);
        this.url = url;
        this.requestMethod = requestMethod;
        this.requestHeaders = requestHeaders;
        this.requestParams = requestParams;
        this.callback = callback;
        this.requestId = UUID.randomUUID();
    }

    //******************************常量 及 枚举*******************************

    /**
     * 优先级
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {
        /**
         * LEVEL_1 is the default and the value recycle2 restores; LEVEL_4 is set by
         * shouldShowProgress.
         */
        int LEVEL_1 = 1;
        int LEVEL_2 = 2;
        int LEVEL_3 = 3;
        /**
         * 需要展示请求结果的Activity
         */
        int LEVEL_4 = 4;
    }

    /**
     * 请求方式
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestMethod {
        /**
         * VALUE_4 is the default and the value recycle2 restores; isValid accepts VALUE_1 through
         * VALUE_6.
         */
        int VALUE_1 = 1;
        int VALUE_2 = 2;
        int VALUE_3 = 3;
        int VALUE_4 = 4;
        int VALUE_5 = 5;
        int VALUE_6 = 6;
    }
}
