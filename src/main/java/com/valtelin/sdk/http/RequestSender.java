/*
 * A lazily created singleton that wraps each JsonCallback in a CallbackAdapter and hands the
 * request to DoRequestUtil, either with a progress flag or with a retry count. The adapter
 * forwards both success and error to the wrapped callback. It drops them when that callback is
 * null, so a caller may pass null to fire a request and ignore its result.
 */
package com.valtelin.sdk.http;

import android.content.Context;

import com.valtelin.sdk.callback.JsonCallback;
import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.http2.DoRequestUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 以 POST 方式把参数发往服务端，结果交给 JsonCallback；请求经 {@link DoRequestUtil} 进入统一的请求队列
 */
public class RequestSender {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile RequestSender instance;

    private RequestSender() {
    }

    public static RequestSender getInstance() {
        if (instance == null) {
            synchronized (RequestSender.class) {
                // This second check runs inside the lock because two threads can both pass the
                // first check; only the first thread to enter creates the instance.
                if (instance == null) {
                    instance = new RequestSender();
                }
            }
        }
        return instance;
    }

    /**
     * @param showProgress 是否显示进度框(context 需为 Activity)
     */
    public void send(Context context, String url, Map<String, String> params, boolean showProgress,
                     JsonCallback<JSONObject> callback) {
        DoRequestUtil.getInstance().postRequest(context, url, params, showProgress, new CallbackAdapter(callback));
    }

    public void sendRequest(Context context, String url, Map<String, String> params, JsonCallback<JSONObject> callback) {
        // Same as send but without a progress dialog, so any Context works here, not only an
        // Activity.
        send(context, url, params, false, callback);
    }

    /**
     * @param maxRetryTimes 失败后的最大重试次数
     */
    public void sendRequest(Context context, String url, Map<String, String> params, int maxRetryTimes,
                            JsonCallback<JSONObject> callback) {
        DoRequestUtil.getInstance().postRequest(context, url, params, maxRetryTimes, new CallbackAdapter(callback));
    }

    private static final class CallbackAdapter implements SimpleCallback<JSONObject> {
        private final JsonCallback<JSONObject> callback;

        CallbackAdapter(JsonCallback<JSONObject> callback) {
            this.callback = callback;
        }

        @Override
        public void callbackError(String errorMessage) {
            if (callback != null) {
                callback.callbackError(errorMessage);
            }
        }

        @Override
        public void callbackSuccess(JSONObject data) {
            if (callback != null) {
                callback.callbackSuccess(data);
            }
        }
    }
}
