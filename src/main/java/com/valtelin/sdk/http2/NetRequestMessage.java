/*
 * Holds the settings of one network request: url, method code, priority, headers, parameters,
 * callback, a softly held context, retry limits and a file name and path. Instances can be reused.
 * obtain() takes a free one from a static pool capped at five, or builds a new one, and marks it
 * in use. recycle2() wipes every field, assigns a new id and offers the instance back to the pool.
 * Equality and hashing rest only on the random UUID, and all pool access goes through poolLock.
 */
package com.valtelin.sdk.http2;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.util.CommonUtils;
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

public class NetRequestMessage {

    private static final int MAX_POOL_SIZE = 5;
    private static final Deque<NetRequestMessage> pool = new ArrayDeque<>(MAX_POOL_SIZE + 3);
    private static final Object poolLock = new Object();

    /**
     * Request method codes run from 1 to 6, with METHOD_DEFAULT as 4. isRequestValid accepts
     * exactly this range, and the annotation is checked only at compile time because it has source
     * retention.
     */
    @IntDef(
            {
                    RequestMethod.METHOD_FIRST,
                    RequestMethod.METHOD_SECOND,
                    RequestMethod.METHOD_THIRD,
                    RequestMethod.METHOD_DEFAULT,
                    RequestMethod.METHOD_FIFTH,
                    RequestMethod.METHOD_SIXTH
            }
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestMethod {
        int METHOD_FIRST = 1;
        int METHOD_SECOND = 2;
        int METHOD_THIRD = 3;
        int METHOD_DEFAULT = 4;
        int METHOD_FIFTH = 5;
        int METHOD_SIXTH = 6;

    }

    @IntDef(
            {
                    Priority.PRIORITY_LOW,
                    Priority.PRIORITY_MEDIUM,
                    Priority.PRIORITY_HIGH,
                    Priority.PRIORITY_URGENT
            }
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {
        int PRIORITY_LOW = 1;
        int PRIORITY_MEDIUM = 2;
        int PRIORITY_HIGH = 3;
        int PRIORITY_URGENT = 4;
    }

    private SimpleCallback callback;
    private UUID requestId;
    private String url;
    @RequestMethod
    private int requestMethod = RequestMethod.METHOD_DEFAULT;
    @Priority
    private int priority = Priority.PRIORITY_LOW;
    /**
     * Atomic so that retries counted from different threads are not lost. canRetry compares it
     * with maxRetryTimes, and recycle2 sets it back to zero.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);
    private int maxRetryTimes = 0;
    private String fileName;
    private String filePath;
    private Map<String, String> requestParams;
    private Map<String, String> requestHeaders;
    /**
     * Held softly so the message does not by itself keep a context alive. getContext returns null
     * both when no context was set and after the referent was collected.
     */
    private SoftReference<Context> contextRef;
    private boolean showProgress = false;
    /**
     * Set by obtain and cleared at the end of recycle2. recycle2 does nothing while it is false,
     * so recycling the same message twice enqueues it only once.
     */
    private volatile boolean inUse;

    /**
     * Only assigns a fresh id and leaves inUse false, so recycle2 ignores a message built with new
     * unless markInUse is called first.
     */
    public NetRequestMessage() {
        this.requestId = UUID.randomUUID();
    }

    /**
     * 请求方法
     *
     * @param context       上下文
     * @param url           url
     * @param requestMethod 请求方法
     * @param requestParams 请求参数
     * @param callback      回调
     * @param <T>           回调返回的类型
     */
    public <T> NetRequestMessage(Context context,
                                 String url, int requestMethod,
                                 @Nullable Map<String, String> requestParams,
                                 NetRequestManager.ErrorAwareCallback<T> callback) {
        this.contextRef = new SoftReference<>(context);
        this.url = url;
        this.requestMethod = requestMethod;
        this.requestParams = requestParams;
        this.callback = callback;
        this.requestId = UUID.randomUUID();
    }

    /**
     * 请求方法
     *
     * @param context          上下文
     * @param url              url
     * @param requestMethod    请求方法
     * @param requestHeaders   请求头
     * @param requestParams    请求参数
     * @param callback         回调
     * @param <T>              回调返回的类型
     */
    public <T> NetRequestMessage(Context context,
                                 String url, int requestMethod,
                                 Map<String, String> requestHeaders, Map<String, String> requestParams,
                                 NetRequestManager.ErrorAwareCallback<T> callback) {
        this.contextRef = new SoftReference<>(context);
        this.url = url;
        this.requestMethod = requestMethod;
        this.requestHeaders = requestHeaders;
        this.requestParams = requestParams;
        this.callback = callback;
        this.requestId = UUID.randomUUID();
    }

    /**
     * Removes entries from the head until it finds one not marked in use, and returns null once
     * the pool is empty. Any in-use entry met on the way is dropped from the pool. obtain calls it
     * while already holding poolLock, which works because Java monitors are reentrant.
     */
    @Nullable
    private static NetRequestMessage pollFromPool() {
        synchronized (poolLock) {
            while (!pool.isEmpty()) {
                NetRequestMessage msg = pool.poll();
                if (msg != null && !msg.isInUse()) {
                    return msg;
                }
            }
            return null;
        }
    }

    @NonNull
    public static NetRequestMessage obtain() {
        // Reuses a free pooled instance when there is one and otherwise allocates. Either way the
        // result is marked in use, so a later recycle2 takes effect.
        synchronized (poolLock) {
            NetRequestMessage msg = pollFromPool();
            if (msg == null) {
                msg = new NetRequestMessage();
            }
            msg.markInUse();
            return msg;
        }
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    @Nullable
    public SimpleCallback getCallback() {
        return this.callback;
    }

    @Nullable
    public Context getContext() {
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
        if (requestId == null) {
            return "null";
        }
        return requestId.toString();
    }

    @Nullable
    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public int getRetryCount() {
        return retryCount.get();
    }

    public String getUrl() {
        return url;
    }

    public void incrementRetryCount() {
        this.retryCount.incrementAndGet();
    }

    /**
     * 是否有多次重试机会
     *
     * @return 是否有多次重试机会
     */
    public boolean hasMultipleRetries() {
        // True only for a limit of two or more; a limit of 1 still lets canRetry allow one retry.
        return maxRetryTimes > 1;
    }

    public boolean isInUse() {
        return inUse;
    }

    public boolean isRequestValid() {
        // Valid when the url is non-empty and the method code lies in 1..6. For example, a
        // recycled message fails because its url is null, even though its method was reset to 4.
        return StringUtils.isNotEmpty(url) && requestMethod >= RequestMethod.METHOD_FIRST && requestMethod <= RequestMethod.METHOD_SIXTH;
    }

    /**
     * Not a plain getter. If progress was requested and CommonUtils.isValidActivityContext accepts
     * the Activity context, it raises priority to PRIORITY_URGENT. Otherwise it switches
     * showProgress off for good, so later calls return false.
     */
    public boolean isShowingProgress() {
        if (showProgress) {
            if (getContext() instanceof Activity && CommonUtils.isValidActivityContext(getContext())) {
                priority = Priority.PRIORITY_URGENT;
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
     * Needs a positive limit and fewer retries than that limit. With maxRetryTimes 3, counts 0, 1
     * and 2 allow a retry and 3 does not; a limit of 0 never allows one.
     */
    public boolean canRetry() {
        return maxRetryTimes > 0 && retryCount.get() < maxRetryTimes;
    }

    public void recycle2() {
        if (!inUse) {
            return;
        }
        // Resets every field to the defaults a fresh message has, so a message handed out again by
        // obtain carries nothing over from its previous request.
        priority = Priority.PRIORITY_LOW;
        callback = null;
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
        // A new id keeps the reused instance from being equal to, or hashing like, any message
        // still held under its old id.
        this.requestId = UUID.randomUUID();
        maxRetryTimes = 0;
        retryCount.set(0);
        showProgress = false;
        url = null;
        fileName = null;
        filePath = null;
        // The parameter map is emptied in place, through RequestEntity.recycle when it is one. A
        // caller must therefore not keep using a map it passed in through a constructor or
        // setRequestParams once the message is recycled.
        if (requestParams instanceof RequestEntity) {
            ((RequestEntity) requestParams).recycle();
        } else if (requestParams != null) {
            requestParams.clear();
        }
        requestMethod = RequestMethod.METHOD_DEFAULT;
        requestParams = null;
        requestHeaders = null;
        // Added only while the pool holds fewer than MAX_POOL_SIZE entries. For example, a fourth
        // message joins a pool of three, while one arriving at a pool of five is simply dropped.
        synchronized (poolLock) {
            if (pool.size() < MAX_POOL_SIZE) {
                pool.add(this);
            }
        }
        inUse = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetRequestMessage that = (NetRequestMessage) o;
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
        contextRef = new SoftReference<>(context);
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public void setRequestMethod(@NetRequestMessage.RequestMethod int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setPriority(@NetRequestMessage.Priority int priority) {
        this.priority = priority;
    }

    public String getFileName() {
        return fileName;
    }

    public void setCallback(SimpleCallback callback) {
        this.callback = callback;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
