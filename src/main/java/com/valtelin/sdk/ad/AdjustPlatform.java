/*
 * Bridges the plugin interface to the Adjust SDK. init builds an AdjustConfig from the SdkConfig,
 * wires the attribution and event-result listeners, and starts Adjust on the main looper after the
 * configured delay, then reads the Adjust device id into mAdid. Events go through the private
 * trackEvent, which tags each AdjustEvent with a numeric callback id. When a listener is supplied,
 * that id maps to it in callbackMap, so the success and failure listeners can route Adjust's
 * results back to it. Activity pause and resume are forwarded to Adjust, and the other lifecycle
 * hooks do nothing.
 */
package com.valtelin.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.valtelin.sdk.settings.EventTrackListener;
import com.valtelin.sdk.settings.SdkConfig;
import com.valtelin.sdk.settings.SdkPlugin;
import com.valtelin.sdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class AdjustPlatform implements SdkPlugin {

    public static final String TAG = "AdjustPlatform";

    public static final String SANDBOX = "sandbox";

    public static final String PRODUCTION = "production";

    /**
     * Key looked up in SdkConfig's extra config at init; its value goes unchanged to AdjustConfig
     * as the environment, and SANDBOX and PRODUCTION hold the two environment names.
     */
    public static final String ENVIRONMENT = "environment";

    /**
     * Each trackEvent call takes the next value, so ids run "100", "101", "102" and so on, and
     * stay unique for this instance; both overloads draw from it even when no listener is
     * registered.
     */
    private final AtomicLong nextCallbackId = new AtomicLong(100L);

    /**
     * Maps callback-id strings to the listener given for that event; the success and failure
     * listeners look results up by the callbackId that Adjust reports. Entries are added only for
     * non-null listeners.
     */
    private Map<String, EventTrackListener> callbackMap = new HashMap<>();

    private Context mContext;

    /**
     * Null until the delayed start has run and Adjust has answered getAdid; volatile because an
     * Adjust callback writes it and getUniqueId and the attribution map read it.
     */
    private volatile String mAdid;

    /**
     * One-to-one mapping onto Adjust's enum, with SUPRESS going to SUPPRESS; any value without a
     * case falls back to VERBOSE.
     */
    private com.adjust.sdk.LogLevel getRealLogLevel(LogLevel level) {
        switch (level) {
            case VERBOSE:
                return com.adjust.sdk.LogLevel.VERBOSE;
            case DEBUG:
                return com.adjust.sdk.LogLevel.DEBUG;
            case INFO:
                return com.adjust.sdk.LogLevel.INFO;
            case WARN:
                return com.adjust.sdk.LogLevel.WARN;
            case ERROR:
                return com.adjust.sdk.LogLevel.ERROR;
            case ASSERT:
                return com.adjust.sdk.LogLevel.ASSERT;
            case SUPRESS:
                return com.adjust.sdk.LogLevel.SUPPRESS;
            default:
                return com.adjust.sdk.LogLevel.VERBOSE;
        }
    }

    @Override
    public void addPublicData(String key, String value) {
        // Stored as an Adjust global callback parameter rather than on a single event.
        Adjust.addGlobalCallbackParameter(key, value);
    }

    @Override
    public String getSDKVersion() {
        return com.adjust.sdk.Constants.CLIENT_SDK;
    }

    @Override
    public String getUniqueId(Context context) {
        // The context is ignored. The id comes from Adjust itself (read back once init has run).
        return mAdid;
    }

    @Override
    public String getName() {
        return "Adjust";
    }

    @Override
    public void init(Context context, final SdkConfig config) {
        LogHelper.d(TAG, "AdjustPlatform init");
        mContext = context;
        // The dev key serves as the Adjust app token.
        String appToken = config.getDevKey();
        String environment = config.getExtraConfig().get(ENVIRONMENT);
        AdjustConfig adjustConfig = new AdjustConfig(context, appToken, environment);

        // Installed only when a conversion listener exists; the callback copies Adjust's
        // attribution fields into a string map under this class's key constants and adds mAdid,
        // which is still null if getAdid has not answered yet.
        if (config.getConversionListener() != null) {
            adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    Map<String, String> attributionMap = new HashMap<>();
                    attributionMap.put(TRACKER_TOKEN, attribution.trackerToken);
                    attributionMap.put(TRACKER_NAME, attribution.trackerName);
                    attributionMap.put(NETWORK, attribution.network);
                    attributionMap.put(CAMPAIGN, attribution.campaign);
                    attributionMap.put(ADGROUP, attribution.adgroup);
                    attributionMap.put(CREATIVE, attribution.creative);
                    attributionMap.put(CLICK_LABEL, attribution.clickLabel);
                    attributionMap.put(ADID, mAdid);
                    config.getConversionListener().onAppOpenAttribution(attributionMap);
                }
            });
        }
        adjustConfig.setLogLevel(getRealLogLevel(config.getLogLevel()));
        // Adjust 5 has no delayed start, so the start itself waits the configured seconds.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The delay is in seconds, so 1.5 becomes 1500 ms, and the long cast drops any
            // fractional millisecond. getAdid is called only after initSdk, so the id is stored
            // once Adjust reports it.
            Adjust.initSdk(adjustConfig);
            Adjust.getAdid(adid -> mAdid = adid);
        }, (long) (config.getDelayInitTime() * 1000));

        // Results are routed by the callbackId Adjust returns; an id with no registered listener
        // is ignored, and that includes every id from the listener-less trackEvent.
        adjustConfig.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                if (eventSuccessResponseData == null) {
                    return;
                }
                String callbackId = eventSuccessResponseData.callbackId;
                EventTrackListener eventTrackListener = callbackMap.get(callbackId);
                if (eventTrackListener != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put(ADID, eventSuccessResponseData.adid);
                    map.put(MSG, eventSuccessResponseData.message);
                    map.put(CALLBACK_ID, eventSuccessResponseData.callbackId);
                    map.put(JSON_RESPONSE, eventSuccessResponseData.jsonResponse.toString());
                    eventTrackListener.onEventTrackSuccess(map);
                }
            }
        });
        // Mirrors the success path and adds WILL_RETRY, set to "1" or "0" from Adjust's willRetry
        // flag.
        adjustConfig.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                if (eventFailureResponseData == null) {
                    return;
                }
                String callbackId = eventFailureResponseData.callbackId;
                EventTrackListener eventTrackListener = callbackMap.get(callbackId);
                if (eventTrackListener != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put(ADID, eventFailureResponseData.adid);
                    map.put(MSG, eventFailureResponseData.message);
                    map.put(CALLBACK_ID, eventFailureResponseData.callbackId);
                    map.put(JSON_RESPONSE, eventFailureResponseData.jsonResponse.toString());
                    map.put(WILL_RETRY, eventFailureResponseData.willRetry ? "1" : "0");
                    eventTrackListener.onEventTrackFailure(map);
                }
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
        // Pause and resume are forwarded so Adjust sees session boundaries.
        Adjust.onPause();
    }

    @Override
    public void onResume(Activity activity) {
        Adjust.onResume();
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> extras) {
        // No listener is registered here, so the result callbacks find nothing for this id.
        String callbackId = String.valueOf(nextCallbackId.getAndIncrement());
        trackEvent(callbackId, eventName, extras);
    }

    @Override
    public void updateServerUninstallToken(Context context, String refreshedToken) {
        Adjust.setPushToken(refreshedToken, context);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> extras, EventTrackListener eventTrackListener) {
        // The listener is registered before tracking starts, so a result that arrives quickly can
        // already find it.
        String callbackId = String.valueOf(nextCallbackId.getAndIncrement());
        if (eventTrackListener != null) {
            callbackMap.put(callbackId, eventTrackListener);
        }
        trackEvent(callbackId, eventName, extras);
    }

    /**
     * Each non-null extra becomes a callback parameter through toString, so {"level": 3, "x":
     * null} yields level=3 and drops x. extras must be non-null because keySet is called on it
     * directly.
     */
    private void trackEvent(String callbackId, String eventName, Map<String, Object> extras) {
        AdjustEvent adjustEvent = new AdjustEvent(eventName);
        Set<String> keys = extras.keySet();
        for (String key : keys) {
            Object object = extras.get(key);
            if (object != null) {
                adjustEvent.addCallbackParameter(key, object.toString());
            }
        }
        adjustEvent.setCallbackId(callbackId);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Keys of the maps handed to listeners: attribution maps use the first eight, and event-result
     * maps use ADID, MSG, CALLBACK_ID, JSON_RESPONSE and, on failure only, WILL_RETRY.
     */
    public static final String TRACKER_TOKEN = "trackerToken";
    public static final String TRACKER_NAME = "trackerName";
    public static final String NETWORK = "network";
    public static final String CAMPAIGN = "campaign";
    public static final String ADGROUP = "adGroup";
    public static final String CREATIVE = "creative";
    public static final String CLICK_LABEL = "clickLabel";
    public static final String ADID = "adid";
    public static final String MSG = "msg";
    public static final String CALLBACK_ID = "callbackId";
    public static final String JSON_RESPONSE = "jsonResponse";
    public static final String WILL_RETRY = "willRetry";
}
