/*
 * Keeps the latest deeplink data and sign in process memory, and mirrors them to the shared file
 * through DeeplinkDataStore. An incoming Intent URI updates memory at once and queues a file
 * write. A receiver registered at class load reacts to event code 1 by loading the file into
 * memory if the record is under 10 minutes old, then deleting the file. All file work runs on one
 * background thread, so within a process the writes, reads and clears run in the order they were
 * queued.
 */
package com.valtelin.sdk.deeplink3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.eventbus.model.ThreadMode;
import com.valtelin.sdk.event2.SDKEvent;
import com.valtelin.sdk.eventbus.EventBus;
import com.valtelin.sdk.eventbus.EventSubscriber;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Triple;

/**
 * Collects deeplink parameters. This is a singleton object that initializes automatically
 * when the class is loaded, making it available to the entire process.
 */
public final class DeeplinkParamsCollector {

    /**
     * These are both the URI query parameter names and the Bundle keys handed to callers.
     */
    public static final String DATA_KEY = "deep_link_data";
    public static final String SIGN_KEY = "deep_link_sign";
    private static final String TAG = "DeeplinkParamsCollector";
    /**
     * 10 × 60 × 1000 = 600,000 ms.
     */
    private static final int CACHE_VALIDITY_MS = 10 * 60 * 1000; // 10 minutes
    public static final DeeplinkParamsCollector INSTANCE = new DeeplinkParamsCollector();
    /** Same instance, under the name Kotlin-style callers use. */
    public static final DeeplinkParamsCollector Companion = INSTANCE;
    /**
     * A single thread runs tasks one at a time in submission order; for example, a save queued
     * before a clear completes before the clear starts.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Written from the caller's thread in collectFromIntent and clearCache, and from the executor
     * in preCacheFromFile; null means no params are held.
     */
    private static final AtomicReference<Bundle> cachedParams = new AtomicReference<>(null);

    static {
        // Runs once per process, at class initialisation, which any access such as INSTANCE.init()
        // triggers; the receiver listens for the "LOGIN" event type.
        EventBus.INSTANCE.register(new LoginEventReceiver("LOGIN"));
    }

    private DeeplinkParamsCollector() {
    }

    /**
     * The receiver has no Context of its own, so the global one is used; if it is null, nothing is
     * loaded.
     */
    private void preCache() {
        Context appContext = LAASGlobalApplicationProxy.getContext();
        if (appContext == null) {
            LogHelper.w(TAG, "Failed to pre-caching, context is null!");
            return;
        }
        LogHelper.i(TAG, "Initializing and pre-caching deeplink data...");
        // 在后台线程执行预加载操作，避免主线程耗时
        EXECUTOR.execute(() -> preCacheFromFile(appContext));
    }

    public void init() {
        LogHelper.i(TAG, "DeeplinkParamsCollector initialized in process.");
    }

    /**
     * activityCreated is only logged. A URI carrying neither parameter leaves any earlier cached
     * params untouched.
     */
    public void collectFromIntent(Context context, Intent intent, boolean activityCreated) {
        LogHelper.i(TAG, "collect context: " + context + " intent: " + intent + " activityCreated: " + activityCreated);
        if (intent == null || context == null) {
            LogHelper.w(TAG, "Failed to collect deeplink, intent or context is null!");
            return;
        }
        Context appContext = context.getApplicationContext();
        Uri uri = intent.getData();
        if (uri != null) {
            // getQueryParameter throws on opaque URIs such as "mailto:x"; the catch below logs
            // that and stores nothing.
            try {
                String deepLinkData = uri.getQueryParameter(DATA_KEY);
                String deepLinkSign = uri.getQueryParameter(SIGN_KEY);
                LogHelper.i(TAG, "collect() - URI: " + uri);
                LogHelper.i(TAG, "collect() - extracted data: " + deepLinkData + ", sign: " + deepLinkSign);

                // One parameter is enough; for example, "?deep_link_data=abc" caches data "abc"
                // with a null sign.
                if (deepLinkData != null || deepLinkSign != null) {
                    Bundle currParams = new Bundle(2);
                    currParams.putString(DATA_KEY, deepLinkData);
                    currParams.putString(SIGN_KEY, deepLinkSign);
                    // Memory is updated before the file write is queued, so getCurrentParams2 in
                    // this process sees the new values immediately.
                    cachedParams.set(currParams);
                    LogHelper.i(TAG, "Updated in-memory cache.");
                    EXECUTOR.execute(() -> saveToFile(appContext, deepLinkData, deepLinkSign));
                } else {
                    LogHelper.i(TAG, "collect() - No deeplink params found in URI");
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "Failed to collect deeplink params: " + e.getMessage());
            }
        }
    }

    /**
     * Returns the cached Bundle itself rather than a copy, so a caller that changes it changes the
     * cache. When nothing is cached, the result is a new empty Bundle.
     */
    public Bundle getCurrentParams2() {
        Bundle bundle = cachedParams.get();
        if (bundle != null) {
            return bundle;
        }
        LogHelper.i(TAG, "getCurrentParams() - Not found data in cache.");
        return new Bundle(0);
    }

    public void clearCache(Context context) {
        // 清除内存缓存
        cachedParams.set(null);
        LogHelper.i(TAG, "Cleared in-memory cache.");

        // 异步清除文件缓存
        Context applicationContext = context != null ? context.getApplicationContext() : null;
        // If both contexts are null, the store's clearCache fails inside its own try while
        // building the path, and the failure is only logged.
        final Context appContext = applicationContext != null ? applicationContext : LAASGlobalApplicationProxy.getContext();
        EXECUTOR.execute(() -> {
            try {
                DeeplinkDataStore.INSTANCE.clearCache(appContext);
                LogHelper.i(TAG, "Cleared deeplink params file asynchronously.");
            } catch (Exception e) {
                LogHelper.e(TAG, "Failed to clear deeplink params file: " + e.getMessage(), e);
            }
        });
    }

    /**
     * Runs on the executor. Params already in memory, for example from an Intent collected in this
     * process, take priority: the file is deleted without being read.
     */
    private void preCacheFromFile(Context appContext) {
        Bundle bundle = cachedParams.get();
        if (null != bundle) {
            LogHelper.w(TAG, "Failed to preCaching, params is exists! Cleared file cache. params:" + bundle);
            DeeplinkDataStore.INSTANCE.clearCache(appContext);
            return;
        }
        DeeplinkDataStore dataSharer = DeeplinkDataStore.INSTANCE;
        Triple<String, String, Long> result = dataSharer.readDeeplinkData(appContext);
        String data = result.component1();
        String sign = result.component2();
        Long currTimestamp = result.component3();
        if (data != null || sign != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // Example: a record written at T and read at T+9 min gives an interval of 540,000 <
            // 600,000, so it is valid; at T+11 min it is expired. A record exactly 10 minutes old
            // counts as expired, and a future timestamp counts as valid.
            long cacheTimestamp = currTimestamp != null ? currTimestamp : currentTimeMillis;
            long interval = currentTimeMillis - cacheTimestamp;
            boolean isValid = interval < CACHE_VALIDITY_MS;
            LogHelper.i(TAG, "Pre-caching found data in cache. currTimestamp: "
                    + currentTimeMillis + " cacheTs: " + currTimestamp + "interval: " + (interval / 1000)
                    + "s valid: " + isValid + " data: " + data + " sign: " + sign);
            if (isValid) {
                Bundle params = new Bundle(2);
                params.putString(DATA_KEY, data);
                params.putString(SIGN_KEY, sign);
                cachedParams.set(params);
                LogHelper.i(TAG, "Pre-caching successful.");
            } else {
                LogHelper.w(TAG, "Pre-caching Cache data is expired！");
            }
        } else {
            LogHelper.i(TAG, "No deeplink data found in file to pre-cache.");
        }
        LogHelper.i(TAG, "Cleared file cache.");
        // Every path that reaches here deletes the file, whether the record was loaded, expired or
        // absent, so a file record is consumed at most once by this method.
        dataSharer.clearCache(appContext);
    }

    private void saveToFile(Context appContext, String data, String sign) {
        // The timestamp is taken when the task runs on the executor, not when the Intent was
        // collected.
        DeeplinkDataStore.INSTANCE.writeDeeplinkData(appContext, data, sign, System.currentTimeMillis());
        LogHelper.i(TAG, "Scheduled deeplink data write.");
    }

    public static final class LoginEventReceiver extends EventSubscriber<SDKEvent> {

        public LoginEventReceiver(Object eventType) {
            super(ThreadMode.POSTING, eventType, true, false, 0L, false);
        }

        @Override
        public void onReceive(SDKEvent loginEvent) {
            int code = loginEvent.getCode();
            // Only code 1 starts pre-caching; every other code is ignored.
            if (code == 1) {
                DeeplinkParamsCollector.INSTANCE.preCache();
            }
        }
    }
}
