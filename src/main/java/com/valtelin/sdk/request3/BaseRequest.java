/*
 * Base for HTTP request handlers: it holds the HttpClientManager given to the constructor and
 * supplies shared progress-dialog and error-reporting steps. DefaultCallback is the listener for
 * one request. When the message asks for progress, onStart shows a dialog keyed by the request
 * URL. Each of onSuccess, onFailedResponse and onFailure dismisses it by the same key before
 * logging and reporting to the message's SimpleCallback. A success body is parsed as JSON before
 * callbackSuccess; if parsing or a cast fails, the handler turns this into onFailure and the
 * caller receives an error instead.
 */
package com.valtelin.sdk.request3;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.view.SDKProgressDialog;
import com.valtelin.sdk.http.callback.ParsedCallback;
import com.valtelin.sdk.http2.NetRequestManager;
import com.valtelin.sdk.http2.NetRequestMessage;
import com.valtelin.sdk.http3.HttpClientManager;
import com.valtelin.sdk.parser.StringResponseParser;
import com.valtelin.sdk.http4.OkResponse;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;

import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
    /**
     * Open progress dialogs by tag, shared by every request of every subclass. DefaultCallback
     * uses the request URL as the tag, so two concurrent requests to one URL share one entry. The
     * map is only read and written inside main-thread tasks.
     */
    private static final WeakHashMap<String, SDKProgressDialog> progressDialogs = new WeakHashMap<>();
    protected HttpClientManager proxy;

    public BaseRequest(HttpClientManager proxy) {
        this.proxy = proxy;
    }

    /**
     * 显示加载框
     *
     * @param context 上下文
     */
    protected void showProgressDialog(Context context, String tag) {
        // Only an Activity can host the dialog; any other Context, or an Activity that
        // CommonUtils.isValidActivity rejects, shows nothing and stores no entry.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (!CommonUtils.isValidActivity(activity)) {
                return;
            }
            ExecutorManager.getInstance().runOnMainThread(() -> {
                // An existing dialog under the same tag is removed and dismissed first, so a
                // repeated show for one URL leaves only the newest dialog tracked and none left on
                // screen untracked.
                if (progressDialogs.containsKey(tag)) {
                    SDKProgressDialog progressDialog = progressDialogs.remove(tag);
                    CommonUtils.dismissDialog(progressDialog);
                }
                SDKProgressDialog progressDialog = new SDKProgressDialog(activity);
                progressDialog.showDialog();
                progressDialogs.put(tag, progressDialog);
            });
        }
    }

    /**
     * Dismiss the progress window
     */
    protected void dismissProgressDialog(String tag) {
        // The check and the removal both happen on the main thread, after any show posted earlier.
        // An empty tag, or a tag with no entry when the main thread runs the task, does nothing.
        if (StringUtils.isNotEmpty(tag)) {
            ExecutorManager.getInstance().runOnMainThread(() -> {
                if (progressDialogs.containsKey(tag)) {
                    SDKProgressDialog progressDialog = progressDialogs.remove(tag);
                    CommonUtils.dismissDialog(progressDialog);
                }
            });
        }
    }

    /**
     *  The request information is legal and can be sent
     */
    protected boolean isRequestValid(NetRequestMessage message) {
        return message != null && message.isRequestValid();
    }

    /**
     * Handling request exceptions
     */
    protected void notifyException(NetRequestMessage message, Throwable throwable) {
        if (message != null && message.getCallback() != null) {
            SimpleCallback callback = message.getCallback();
            // Callbacks implementing ErrorAwareCallback get the Throwable itself; plain
            // SimpleCallbacks only get its message string, which may be null.
            if (callback instanceof NetRequestManager.ErrorAwareCallback) {
                ((NetRequestManager.ErrorAwareCallback) callback).callbackException(throwable);
            } else {
                callback.callbackError(throwable.getMessage());
            }
        }
    }

    /**
     * Handling error responses
     */
    protected void notifyErrorResponse(NetRequestMessage message, OkResponse res) {
        if (message != null && message.getCallback() != null) {
            SimpleCallback callback = message.getCallback();
            // Same split as notifyException: ErrorAwareCallback receives the whole OkResponse, and
            // other callbacks only get res.getMessage().
            if (callback instanceof NetRequestManager.ErrorAwareCallback) {
                ((NetRequestManager.ErrorAwareCallback) callback).callbackErrorResponse(res);
            } else {
                callback.callbackError(res.getMessage());
            }
        }
    }


    /**
     * Inner (non-static) class, so its callbacks can reach showProgressDialog,
     * dismissProgressDialog and the notify methods of the enclosing request; requestTag only
     * labels the log lines.
     */
    public class DefaultCallback extends ParsedCallback<String> {
        private final static String TAG = "DefaultOkCallback";
        final String requestTag;
        final NetRequestMessage message;

        public DefaultCallback(String requestTag, NetRequestMessage message) {
            // The StringResponseParser makes the body arrive in onSuccess as a String, which
            // onSuccess then parses into a JSONObject.
            super(new StringResponseParser());
            this.requestTag = requestTag;
            this.message = message;
        }

        @Override
        public void onStart() {
            if (message != null && message.isShowingProgress()) {
                // The URL is the progress-dialog key, so the three completion handlers must
                // dismiss with message.getUrl() to find it.
                showProgressDialog(message.getContext(), message.getUrl());
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            if (message != null && message.isShowingProgress()) {
                dismissProgressDialog(message.getUrl());
            }
            LogHelper.i(TAG, "<-------------" + requestTag + " onFailure------------");
            throwable.printStackTrace();
            LogHelper.exception(TAG, throwable);
            LogHelper.i(TAG, "url=" + message.getUrl());
            // With no callback there is nobody to notify, so the handler logs and returns after
            // dismissing the dialog.
            if (this.message.getCallback() == null) {
                LogHelper.e(TAG, "callback is null!!!!");
                LogHelper.i(TAG, "-------------" + requestTag + " onFailure------------>");
                return;
            }
            notifyException(message, throwable);
            LogHelper.i(TAG, "-------------" + requestTag + " onFailure------------>");
        }


        @Override
        public void onFailedResponse(OkResponse response) {
            if (message != null && message.isShowingProgress()) {
                dismissProgressDialog(message.getUrl());
            }
            LogHelper.i(TAG, "<-------------" + requestTag + " onFailedResponse------------");
            LogHelper.i(TAG, "url=" + message.getUrl());
            LogHelper.w(TAG, "onFailedResponse res:" + response.toString());
            if (this.message.getCallback() == null) {
                LogHelper.e(TAG, "callback is null!!!!");
                LogHelper.i(TAG, "-------------" + requestTag + " onFailedResponse------------>");
                return;
            }
            notifyErrorResponse(message, response);
            LogHelper.i(TAG, "-------------" + requestTag + " onFailedResponse------------>");
        }


        @Override
        public void onSuccess(int httpCode, String response) {
            if (message != null && message.isShowingProgress()) {
                dismissProgressDialog(message.getUrl());
            }
            LogHelper.i(TAG, "<-------------" + requestTag + " onSuccess------------");
            LogHelper.i(TAG, "url=" + message.getUrl());
            LogHelper.i(TAG, "code=" + httpCode);
            // Response bodies for URLs containing webview_op/pull are left out of the log; all
            // other bodies are logged in full.
            if (message.getUrl() != null && !message.getUrl().contains("webview_op/pull")) {
                LogHelper.i(TAG, "resultStr=" + response);
            }
            if (this.message.getCallback() == null) {
                LogHelper.e(TAG, "callback is null!!!!");
                LogHelper.i(TAG, "-------------" + requestTag + " onSuccess------------>");
                return;
            }
            try {
                // Example: a plain-text body that is not a JSON object throws JSONException here,
                // and a ClassCastException raised from callbackSuccess lands in the second catch.
                // Both reach onFailure, which calls dismissProgressDialog again; that is a no-op
                // once the entry is gone, and onFailure then reports through notifyException.
                JSONObject responseParsed = new JSONObject(response);
                this.message.getCallback().callbackSuccess(responseParsed);
                LogHelper.i(TAG, "-------------" + requestTag + " onSuccess------------>");
            } catch (JSONException e) {
                LogHelper.e(TAG, "return success but parse error!!!!");
                onFailure(e);
            } catch (ClassCastException e) {
                LogHelper.e(TAG, "callback error!!!!");
                onFailure(e);
            }
        }
    }

}
