/*
 * Bridges the plugin interface to the TikTok Business SDK in two steps: init only builds a
 * TTConfig, and onCreate initializes the SDK with it on the UI thread and starts tracking. Events
 * become TTBaseEvent objects whose properties are the non-null extras as strings, and exceptions
 * are caught and logged. Public data, uninstall tokens and the other lifecycle hooks have no
 * effect, and getUniqueId returns null.
 */
package com.valtelin.sdk.ad;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.settings.EventTrackListener;
import com.valtelin.sdk.settings.SdkConfig;
import com.valtelin.sdk.settings.SdkPlugin;
import com.valtelin.sdk.common.log.LogHelper;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;

import java.util.Map;
import java.util.Set;

public class TiktokPlatform implements SdkPlugin {

    public static final String TAG = "TiktokPlatform";

    private TikTokBusinessSdk.TTConfig mTTConfig;

    private Context mContext;

    @Override
    public void addPublicData(String key, String value) {
    }

    @Override
    public String getSDKVersion() {
        return TikTokBusinessSdk.getApiAvailableVersion();
    }

    @Override
    public String getUniqueId(Context context) {
        return null;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void updateServerUninstallToken(Context context, String refreshedToken) {
    }

    @Override
    public void init(Context context, SdkConfig config) {
        mContext = context.getApplicationContext();
        // The dev key goes to setTTAppId and the package name to setAppId. Auto in-app-purchase
        // tracking is enabled, and SDK logging is fixed at DEBUG whatever the configured level.
        String appId = config.getDevKey();
        String ttAppId = context.getPackageName();

        mTTConfig = new TikTokBusinessSdk.TTConfig(context.getApplicationContext())
                .setAppId(ttAppId)
                .setTTAppId(appId)
                .enableAutoIapTrack()
                .setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG);
    }

    @Override
    public void onCreate(Activity activity) {
        LogHelper.i(TAG, " onCreate ----TikTokBusinessSdk initializeSdk");
        // If init never ran, mTTConfig is null and the posted task does nothing. Every onCreate
        // posts another initializeSdk call with the same config, and any exception is logged with
        // its message only.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTTConfig == null) {
                    return;
                }
                try {
                    TikTokBusinessSdk.initializeSdk(mTTConfig);
                    TikTokBusinessSdk.startTrack();
                } catch (Exception exception) {
                    LogHelper.e(TAG, "TikTokBusinessSdk.initializeSdk failed  message:", exception.getMessage());
                }
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> extras) {
        // Null values are skipped, so {"price": 9.9, "sku": null} becomes price="9.9". A null or
        // empty map sends the bare event, and any exception is logged at info level without
        // reaching the caller.
        LogHelper.i(TAG, "trackEvent:" + eventName + " data:" + extras);
        try {
            TTBaseEvent.Builder builder = TTBaseEvent.newBuilder(eventName);
            if (extras == null || extras.isEmpty()) {
                TikTokBusinessSdk.trackTTEvent(builder.build());
                return;
            }
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                Object object = extras.get(key);
                if (object != null) {
                    builder.addProperty(key, object.toString());
                }
            }
            TikTokBusinessSdk.trackTTEvent(builder.build());
        } catch (Exception e) {
            LogHelper.i(TAG, "trackEvent exception:" + e.getMessage());
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> extras, final EventTrackListener eventTrackListener) {
        // Takes the same path as the two-argument overload.
        trackEvent(eventName, extras);
    }
}
