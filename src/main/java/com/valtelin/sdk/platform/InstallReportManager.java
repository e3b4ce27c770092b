/*
 * Sends an install report to a list of URLs and keeps retrying until a server answers with result
 * 1. initTracker caches the URL list and bundle in static fields, records first-run or active-day
 * data, and on a background task fills the UUID before calling startReport. If that first attempt
 * fails, it registers a network listener and schedules one delayed retry. Network recovery and
 * retryInstallReport reuse the cached list and bundle. The `reporting` flag keeps at most one send
 * chain in flight, and `installReported` stops every retry path after a success, which also
 * unregisters the listener.
 */
package com.valtelin.sdk.platform;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.datastore2.DatastorePlugin;
import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.net.NetworkStateManager;
import com.valtelin.sdk.http2.NetRequestManager;
import com.valtelin.sdk.http2.NetRequestMessage;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.PrefUtils;
import com.valtelin.sdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class InstallReportManager {

    public static final String TAG = "SDKTrackerManager";
    
    /**
     * Values for the "retryFrom" entry added to a retry bundle; NETWORK_RECOVER_TYPE is the one
     * the network listener writes.
     */
    public static final String LOGIN_TYPE = "login";
    public static final String ENTER_SERVER_TYPE = "enterServer";
    public static final String NETWORK_RECOVER_TYPE = "networkRecover";

    /**
     * True while a send chain runs, and every completion callback resets it to false. startReport
     * sets it directly; the other entry points claim it with compareAndSet and skip if it is
     * taken.
     */
    private static final AtomicBoolean reporting = new AtomicBoolean(false);

    /**
     * Set only in sendRequest when the server answers result 1, and never reset in this class.
     */
    private static volatile boolean installReported = false;

    /**
     * First element of the cached list, or null when the list is empty.
     */
    private static volatile String firstUrl;

    /**
     * Several private methods take a parameter with this same name that shadows the field, so
     * inside them urlList means the argument.
     */
    private static volatile List<String> urlList;

    /**
     * Cached by reference from initTracker; retries copy it before adding "retryFrom", so the
     * cached bundle itself is not changed by them.
     */
    private static volatile Bundle requestBundle;

    /**
     * Guards registration and removal so that at most one listener is added to
     * NetworkStateManager.
     */
    private static final Object lock = new Object();
    private static volatile NetworkRecoverListener networkListener;

    /**
     * Safe to call repeatedly: it does nothing once the listener is gone.
     */
    private static void unregisterNetworkListener() {
        synchronized (lock) {
            if (networkListener != null) {
                NetworkStateManager.getInstance().removeListener(networkListener);
                networkListener = null;
                LogHelper.i(TAG, "unregisterNetworkListener: unregistered");
            }
        }
    }

    /**
     * A single retry after a 10 * 1000 delay on the main thread. It skips if a success happened
     * during the delay or another chain holds the flag. On failure it saves the request entity
     * through DatastorePlugin under "startup" and schedules nothing more, though the network
     * listener may still be registered.
     */
    private static void delayRetry(final Context context, final List<String> urlList, final Bundle requestBundle) {
        ExecutorManager.getInstance().runDelayedOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (installReported) {
                    LogHelper.i(TAG, "delayRetry: already reported during delay, skip");
                    return;
                }
                if (!reporting.compareAndSet(false, true)) {
                    LogHelper.i(TAG, "delayRetry: already reporting, skip");
                    return;
                }
                sendUrlList(context, urlList, requestBundle, "delayRetry", new InstallCallback() {
                    @Override
                    public void onSuccess() {
                        reporting.set(false);
                        unregisterNetworkListener();
                    }

                    @Override
                    public void onError(String error, RequestEntity requestEntity) {
                        reporting.set(false);
                        DatastorePlugin.getInstance().saveBizData("startup", requestEntity);
                    }
                });
            }
        }, 10 * 1000);
    }

    /**
     * Claims the flag without compareAndSet. Example: a one-URL list uses sendRequest with
     * maxRetryTimes 3; two URLs use sendUrlList, which tries each once; an empty list goes to
     * sendUrlList, which fails at once and arms both retry paths.
     */
    private static void startReport(final Context context, final List<String> urlList, final Bundle requestBundle) {
        reporting.set(true);
        InstallCallback callback = new InstallCallback() {
            @Override
            public void onSuccess() {
                reporting.set(false);
                unregisterNetworkListener();
            }

            @Override
            public void onError(String error, RequestEntity requestEntity) {
                reporting.set(false);
                // Both retry paths are armed, and whichever runs first claims `reporting`, so the
                // other one skips.
                registerNetworkListener(context);
                delayRetry(context, urlList, requestBundle);
            }
        };
        if (urlList.size() == 1) {
            sendRequest(context, urlList.get(0), requestBundle, "startGMTracker", 3, 0, callback);
        } else {
            sendUrlList(context, urlList, requestBundle, "startGMTracker", callback);
        }
    }

    /**
     * A second call while a listener exists only logs; the first context given is the one kept.
     */
    private static void registerNetworkListener(Context context) {
        synchronized (lock) {
            if (networkListener != null) {
                LogHelper.i(TAG, "registerNetworkListener: already registered");
                return;
            }
            networkListener = new NetworkRecoverListener(context);
            NetworkStateManager.getInstance().addListener(networkListener);
            LogHelper.i(TAG, "registerNetworkListener: registered");
        }
    }

    /**
     * 网络恢复后重试安装上报（SDK 初始化时联网失败的场景）
     */
    private static class NetworkRecoverListener implements NetworkStateManager.NetworkStateListener {
        /**
         * Holds the application context weakly, so the listener does not keep a context alive.
         */
        private final WeakReference<Context> contextRef;

        NetworkRecoverListener(Context context) {
            this.contextRef = new WeakReference<>(context.getApplicationContext());
        }

        @Override
        public void onConnected() {
            LogHelper.i(TAG, "InstallReportNetworkListener: network connected, retry install report");
            Context context = contextRef.get();
            if (context == null) {
                LogHelper.w(TAG, "InstallReportNetworkListener: context is null, skip");
                unregisterNetworkListener();
                return;
            }
            if (installReported) {
                LogHelper.i(TAG, "InstallReportNetworkListener: already reported, unregister");
                unregisterNetworkListener();
                return;
            }
            // The static fields are read once into locals, so the background task sends a matching
            // list and bundle even if initTracker replaces them meanwhile.
            final List<String> cachedUrls = urlList;
            final Bundle cachedBundle = requestBundle;
            if (cachedUrls == null || cachedUrls.isEmpty() || cachedBundle == null) {
                LogHelper.w(TAG, "InstallReportNetworkListener: no cached params, unregister");
                unregisterNetworkListener();
                return;
            }
            // The flag is claimed before the task is submitted, so two quick connect events cannot
            // both send.
            if (!reporting.compareAndSet(false, true)) {
                LogHelper.i(TAG, "InstallReportNetworkListener: already reporting, skip");
                return;
            }
            ExecutorManager.getInstance().submitTask(new Runnable() {
                @Override
                public void run() {
                    // Bundle's copy constructor makes a new mapping, so adding "retryFrom" leaves
                    // the cached bundle unchanged.
                    Bundle retryBundle = new Bundle(cachedBundle);
                    retryBundle.putString("retryFrom", NETWORK_RECOVER_TYPE);
                    sendUrlList(context, cachedUrls, retryBundle, "networkRecoverRetry", new InstallCallback() {
                        @Override
                        public void onSuccess() {
                            reporting.set(false);
                            unregisterNetworkListener();
                        }

                        @Override
                        public void onError(String error, RequestEntity requestEntity) {
                            reporting.set(false);
                            LogHelper.w(TAG, "networkRecoverRetry failed, keep listening");
                        }
                    });
                }
            });
        }

        @Override
        public void onDisconnected() {
        }
    }

    /**
     * Turns the bundle's "url" entry into a one-element list and removes it from the bundle that
     * later becomes the request parameters.
     */
    public static void reportInstall(Context context, Bundle bundle) {
        String trackingUrl = bundle.getString("url");
        bundle.remove("url");
        List<String> urls = new ArrayList<>(1);
        urls.add(trackingUrl);
        initTracker(context, bundle, urls);
    }

    /**
     * 初始化安装跟踪（带多URL支持）
     *
     * @param context     上下文
     * @param bundle      请求参数
     * @param urlList     URL列表，按顺序依次尝试
     */
    public static void initTracker(final Context context, final Bundle bundle, List<String> urlList) {
        // Removed here too, so callers that pass a list directly also get no "url" entry in the
        // parameters.
        bundle.remove("url");

        // The list is copied so later changes by the caller do not affect retries; a null argument
        // gives an empty list.
        InstallReportManager.urlList = (urlList != null) ? new ArrayList<>(urlList) : new ArrayList<String>();
        InstallReportManager.firstUrl = InstallReportManager.urlList.isEmpty() ? null : InstallReportManager.urlList.get(0);
        InstallReportManager.requestBundle = bundle;

        // The pref becomes true only after a successful report in sendRequest. Until then every
        // call counts as a first run and rewrites install_time.
        if (!PrefUtils.getBoolean(context, "FirstRunFlag", false)) {
            UserInformation.getInstance().setFirstRunFlag(1);
            PrefUtils.putLong(context, "ADPlugin", "install_time", System.currentTimeMillis());
        } else {
            UserInformation.getInstance().setFirstRunFlag(0);
            // A missing install_time reads as 0.
            long install_time = PrefUtils.getLong(context, "ADPlugin", "install_time", 0L);
            int activeDays = 0;
            try {
                activeDays = CommonUtils.daysSince(install_time);
                LogHelper.i(TAG, "activeDays:" + activeDays);
                RiverDataMonitor.getInstance().trackUserActiveDays(activeDays);
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, Object> properties = new HashMap<>();
                properties.put("install_time", install_time);
                properties.put("current_time", System.currentTimeMillis());
                properties.put("activeDays", activeDays);
                properties.put("errorMsg", e.toString());
                RiverDataMonitor.getInstance().trackEvent("reportActiveError", properties);
            }
        }
        // Captures this call's list, so the task uses it even if a later initTracker replaces the
        // field.
        final List<String> urls = InstallReportManager.urlList;
        ExecutorManager.getInstance().submitTask(
                new Runnable() {
                    @Override
                    public void run() {
                        // The advertising id becomes the UUID only when none is set; this runs on
                        // the background task before the report starts.
                        if (StringUtils.isEmpty(SDKInformation.getInstance().getUuid())) {
                            String uuid = CommonUtils.getAdvertisingId(context);
                            SDKInformation.getInstance().setUuid(context, uuid);
                        }
                        startReport(context, urls, bundle);
                    }
                }
        );
    }

    /**
     * A null or empty list fails at once with a null request entity; otherwise the walk starts at
     * index 0.
     */
    private static void sendUrlList(final Context context, final List<String> urlList, final Bundle bundle,
                                     final String identifier, final InstallCallback callback) {
        if (urlList == null || urlList.isEmpty()) {
            LogHelper.e(TAG, identifier + ": urlList is empty");
            if (callback != null) {
                callback.onError("urlList is empty", null);
            }
            return;
        }
        LogHelper.i(TAG, identifier + ": start request with " + urlList.size() + " URLs");
        sendToUrl(context, urlList, bundle, identifier, 0, callback);
    }

    /**
     * Recursive walk: each failure starts the next index. After the last URL the caller gets
     * onError with the last request's entity. Tag example with 3 URLs, second try: "startGMTracker[2/3]".
     */
    private static void sendToUrl(final Context context, final List<String> urlList, final Bundle bundle,
                                  final String identifier, final int index, final InstallCallback callback) {
        // Reached only when a call starts past the end, for example after the last URL fails with
        // a null callback. Example: 2 URLs, index 1 fails with callback null, the recursion comes
        // here with index 2 and just logs.
        if (index >= urlList.size()) {
            LogHelper.e(TAG, identifier + ": all " + urlList.size() + " URLs failed");
            if (callback != null) {
                callback.onError("All URLs failed", null);
            }
            return;
        }

        String url = urlList.get(index);
        String tag = identifier + "[" + (index + 1) + "/" + urlList.size() + "]";
        LogHelper.i(TAG, tag + ": trying URL=" + url);

        // Each URL gets a single attempt: maxRetryTimes 0 leaves the request's retry setting
        // untouched, and delay 0 queues it at once.
        sendRequest(context, url, bundle, tag, 0, 0, new InstallCallback() {
            @Override
            public void onSuccess() {
                LogHelper.i(TAG, tag + ": success!");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(String error, RequestEntity requestEntity) {
                // With a callback present, the last URL's failure ends the walk here and passes on
                // that request's entity.
                if (index + 1 >= urlList.size() && callback != null) {
                    LogHelper.e(TAG, identifier + ": all " + urlList.size() + " URLs failed");
                    callback.onError("All URLs failed", requestEntity);
                    return;
                }
                LogHelper.w(TAG, tag + ": failed, error=" + error + ", try next URL");
                sendToUrl(context, urlList, bundle, identifier, index + 1, callback);
            }
        });
    }

    /**
     * Builds one queued request from the bundle. maxRetryTimes is applied only when positive, and
     * a positive sentTimeDelay uses delayed queueing. Success requires a "result" of 1 in the JSON
     * reply.
     */
    private static void sendRequest(final Context context, final String url, final Bundle bundle,
                                    final String identifier, final int maxRetryTimes, final long sentTimeDelay,
                                    final InstallCallback callback) {
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        // Built at send time from the bundle, and handed to onError so callers such as delayRetry
        // can store it.
        final RequestEntity requestParams = RequestEntity.obtain(bundle);
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(4);
        netRequestMessage.setRequestParams(requestParams);
        netRequestMessage.setPriority(3);
        if (maxRetryTimes > 0) {
            netRequestMessage.setMaxRetryTimes(maxRetryTimes);
        }
        netRequestMessage.setCallback(new SimpleCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                // optInt returns 0 for a missing key, so a reply without "result" counts as a
                // server error.
                int resCode = jsonObject.optInt("result");
                if (resCode == 1) {
                    LogHelper.i(TAG, identifier + " success!");
                    // The flag and pref are written before the callback, so the callback's
                    // listener removal and any later check already see the success.
                    installReported = true;
                    PrefUtils.putBoolean(context, "FirstRunFlag", true);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    String errorMsg = "server error, result=" + resCode;
                    LogHelper.e(TAG, identifier + " " + errorMsg);
                    if (callback != null) {
                        callback.onError(errorMsg, requestParams);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, identifier + " callbackError:" + errorMsg);
                if (callback != null) {
                    callback.onError(errorMsg, requestParams);
                }
            }
        });
        if (sentTimeDelay > 0) {
            NetRequestManager.getInstance().enqueueDelayed(netRequestMessage, sentTimeDelay);
        } else {
            NetRequestManager.getInstance().enqueueRequest(netRequestMessage);
        }
    }

    /**
     * onError's entity is null when no request was made, as with an empty URL list.
     */
    private interface InstallCallback {
        void onSuccess();

        void onError(String error, RequestEntity requestEntity);
    }

    /**
     * Public entry for retrying with a tag. Example: retryInstallReport(ctx, LOGIN_TYPE) sends a
     * copy of the cached bundle plus retryFrom="login" to each cached URL in turn. A failure only
     * clears the flag; it arms no listener or delayed retry.
     */
    public static void retryInstallReport(final Context context, final String retryFrom) {
        if (installReported) {
            LogHelper.i(TAG, "retryInstallReport: already reported, skip. retryFrom=" + retryFrom);
            return;
        }
        final List<String> cachedUrls = urlList;
        final Bundle cachedBundle = requestBundle;
        if (cachedUrls == null || cachedUrls.isEmpty() || cachedBundle == null) {
            LogHelper.w(TAG, "retryInstallReport: no cached params, skip. retryFrom=" + retryFrom);
            return;
        }
        if (!reporting.compareAndSet(false, true)) {
            LogHelper.i(TAG, "retryInstallReport: already reporting, skip. retryFrom=" + retryFrom);
            return;
        }
        LogHelper.i(TAG, "retryInstallReport: start retry. retryFrom=" + retryFrom);
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                Bundle retryBundle = new Bundle(cachedBundle);
                retryBundle.putString("retryFrom", retryFrom);
                sendUrlList(context, cachedUrls, retryBundle, "retryInstallReport", new InstallCallback() {
                    @Override
                    public void onSuccess() {
                        reporting.set(false);
                        unregisterNetworkListener();
                    }

                    @Override
                    public void onError(String error, RequestEntity requestEntity) {
                        reporting.set(false);
                    }
                });
            }
        });
    }
}
