// Stand-in for the TikTok Business SDK (com.tiktok:tiktok-business-android-sdk, not served by
// Maven Central): a plain stand-in with only the members the app calls. It keeps the config and
// the events it is given and sends nothing anywhere.
package com.tiktok;

import android.content.Context;
import android.util.Log;

import com.tiktok.appevents.base.TTBaseEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TikTokBusinessSdk {

    private static final String TAG = "TikTokBusinessSdk";
    private static final String API_AVAILABLE_VERSION = "v1.3";

    private static volatile TTConfig sConfig;
    private static volatile boolean sTracking;
    private static final List<TTBaseEvent> sEvents = Collections.synchronizedList(new ArrayList<>());

    public enum LogLevel {
        NONE,
        INFO,
        WARN,
        DEBUG
    }

    public static class TTConfig {
        private final Context context;
        private String appId;
        private String ttAppId;
        private boolean autoIapTrack;
        private LogLevel logLevel = LogLevel.NONE;

        public TTConfig(Context context) {
            this.context = context;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig enableAutoIapTrack() {
            // Only the flag is set here, and nothing watches purchases as the TikTok SDK's
            // automatic purchase tracking does.
            this.autoIapTrack = true;
            return this;
        }

        public TTConfig setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static String getApiAvailableVersion() {
        return API_AVAILABLE_VERSION;
    }

    public static void initializeSdk(TTConfig config) {
        if (config == null || config.context == null) {
            throw new IllegalArgumentException("TTConfig with a context is required");
        }
        sConfig = config;
    }

    public static void startTrack() {
        if (sConfig == null) {
            throw new IllegalStateException("initializeSdk must be called first");
        }
        sTracking = true;
    }

    public static void trackTTEvent(TTBaseEvent event) {
        if (!sTracking || event == null) {
            return;
        }
        sEvents.add(event);
        if (sConfig.logLevel == LogLevel.DEBUG) {
            Log.d(TAG, "track " + event.getEventName() + " " + event.getProperties());
        }
    }
}
