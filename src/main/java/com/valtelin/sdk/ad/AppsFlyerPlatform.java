/*
 * Bridges the plugin interface to the AppsFlyer SDK. init stores the application context and dev
 * key, wraps the optional ConversionListener in an AppsFlyer listener, sets the log level, calls
 * AppsFlyerLib.init and then applies GDPR consent from the extra config. onCreate later starts the
 * SDK with the stored key and sets a customer user id, so init must run before onCreate. Events
 * are logged through the shared AppsFlyerLib instance; if init has not stored a context, they are
 * dropped with an error log.
 */
package com.valtelin.sdk.ad;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.valtelin.sdk.settings.ConversionListener;
import com.valtelin.sdk.settings.EventTrackListener;
import com.valtelin.sdk.settings.SdkConfig;
import com.valtelin.sdk.settings.SdkPlugin;
import com.valtelin.sdk.settings.UniqueIdStore;
import com.valtelin.sdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppsFlyerPlatform implements SdkPlugin {

    public static final String TAG = "AppsFlyerPlatform";

    /**
     * Set by the first conversion success that reaches a listener, so later conversion successes
     * for this instance are not forwarded.
     */
    private AtomicBoolean onceCallback = new AtomicBoolean(false);

    private Context mContext;

    private String mKey;

    /**
     * WARN maps to WARNING, and any level without a case, such as ASSERT or SUPRESS, maps to NONE.
     */
    private AFLogger.LogLevel getRealLogLevel(LogLevel level) {
        switch (level) {
            case VERBOSE:
                return AFLogger.LogLevel.VERBOSE;
            case DEBUG:
                return AFLogger.LogLevel.DEBUG;
            case INFO:
                return AFLogger.LogLevel.INFO;
            case WARN:
                return AFLogger.LogLevel.WARNING;
            case ERROR:
                return AFLogger.LogLevel.ERROR;
            default:
                return AFLogger.LogLevel.NONE;
        }
    }

    /**
     * Has no effect; nothing is passed to AppsFlyer.
     */
    @Override
    public void addPublicData(String key, String value) {
    }

    @Override
    public String getSDKVersion() {
        return AppsFlyerLib.getInstance().getSdkVersion();
    }

    @Override
    public String getUniqueId(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    @Override
    public String getName() {
        return "AppsFlyer";
    }

    @Override
    public void init(Context context, SdkConfig config) {
        // A non-null mContext is what both trackEvent overloads treat as proof that init has run.
        mContext = context.getApplicationContext();
        mKey = config.getDevKey();
        final ConversionListener eventListener = config.getConversionListener();
        // Each callback forwards only when a conversion listener was configured; with none,
        // AppsFlyer's results are ignored.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                if (eventListener != null) {
                    eventListener.onAppOpenAttribution(conversionData);
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                if (eventListener != null) {
                    eventListener.onAttributionFailure(errorMessage);
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                if (eventListener != null) {
                    eventListener.onConversionDataFail(errorMessage);
                }
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // The data is copied into a new map and TYPE=CONVERSION is added, so
                // {"media_source": "x"} arrives as {media_source=x, type=conversion}. A null map
                // yields just {type=conversion}, and a "type" key in the data is overwritten.
                if (eventListener != null && onceCallback.compareAndSet(false, true)) {
                    Map<String, Object> newMap = new HashMap<>();
                    if (conversionData != null) {
                        Set<String> keys = conversionData.keySet();
                        for (String key : keys) {
                            newMap.put(key, conversionData.get(key));
                        }
                    }
                    newMap.put(TYPE, CONVERSION);
                    eventListener.onConversionDataSuccess(newMap);
                }
            }
        };
        // setDebugLog runs first, so the configured level from setLogLevel is the last one
        // applied.
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setLogLevel(getRealLogLevel(config.getLogLevel()));
        AppsFlyerLib.getInstance().init(mKey, conversionListener, context);

        Map<String, String> extraConfig = config.getExtraConfig();
        LogHelper.i(TAG, "extraConfig: " + extraConfig);

        AppsFlyerConsent appsFlyerConsent = null;

        // 欧盟隐私合规开关
        if (extraConfig != null && extraConfig.containsKey(CONSENT_ADS)) {
            // Only the exact string "1" counts as consent, and the same flag is passed for both
            // consent arguments; any other value, such as "0" or "true", means no consent.
            boolean consentAdsStatus = "1".equals((String) config.getExtraConfig().get(CONSENT_ADS));
            LogHelper.i(TAG, "extraConfig has key[" + CONSENT_ADS + "],consentAdsStatus:" + consentAdsStatus);

            appsFlyerConsent = AppsFlyerConsent.forGDPRUser(consentAdsStatus, consentAdsStatus);
        } else {
            // Reached when the key is absent or there is no extra config at all.
            appsFlyerConsent = AppsFlyerConsent.forNonGDPRUser();
        }

        AppsFlyerLib.getInstance().setConsentData(appsFlyerConsent);
    }

    @Override
    public void onCreate(Activity activity) {
        // Uses the key stored by init, which is null if init has not run.
        AppsFlyerLib.getInstance().start(activity.getApplication(), mKey);
        // The customer user id comes from UniqueIdStore for this activity and is set after start;
        // Android ID collection is enabled and IMEI collection is disabled.
        UniqueIdStore uniqueIdStore = new UniqueIdStore(activity);
        String uniqId = uniqueIdStore.getUserId().toString();
        LogHelper.i(TAG, uniqId);
        AppsFlyerLib.getInstance().setCustomerUserId(uniqId);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setCollectIMEI(false);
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
        // The event is not sent, and it is not kept for later.
        if (mContext == null) {
            LogHelper.e(TAG, eventName + " event tracked before init!");
        } else {
            AppsFlyerLib.getInstance().logEvent(mContext, eventName, extras);
        }
    }

    @Override
    public void updateServerUninstallToken(Context context, String refreshedToken) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, refreshedToken);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> extras, final EventTrackListener eventTrackListener) {
        // Same init guard as the two-argument overload; when it trips, eventTrackListener gets
        // neither callback.
        if (mContext == null) {
            LogHelper.e(TAG, eventName + " evnet tracked before init!");
        } else {
            // Success yields an empty map, and an error yields a map holding only MSG, without the
            // numeric code. With a null listener the event is still logged and the results are
            // ignored.
            AppsFlyerLib.getInstance().logEvent(mContext, eventName, extras, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    if (eventTrackListener != null) {
                        eventTrackListener.onEventTrackSuccess(new HashMap<String, String>());
                    }
                }

                @Override
                public void onError(final int code, final String msg) {
                    if (eventTrackListener != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put(MSG, msg);
                        eventTrackListener.onEventTrackFailure(map);
                    }
                }
            });
        }
    }

    /**
     * TYPE and CONVERSION tag the conversion-success map, MSG keys the error message and
     * CONSENT_ADS is the extra-config key read by init.
     */
    public static final String TYPE = "type";
    public static final String CONVERSION = "conversion";
    public static final String DEEPLINK = "deeplink";
    public static final String CONSENT_ADS = "consentAds";
    public static final String MSG = "msg";
}
