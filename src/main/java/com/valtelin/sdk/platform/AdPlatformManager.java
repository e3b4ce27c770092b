/*
 * Keeps one plugin and one config per factory class and forwards app lifecycle calls, uninstall
 * tokens and events to the plugins whose config is enabled. register builds a plugin, wraps its
 * config's conversion listener, makes it current and unlocks addPlatform, which until then stores
 * nothing. init stores the application context and initializes each enabled plugin, so
 * registrations must come before it. Conversion results reaching a registered config are turned
 * into string maps and passed to the callbacks in the set and to the single callback from
 * setCallback.
 */
package com.valtelin.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valtelin.sdk.settings.SdkConfig;
import com.valtelin.sdk.settings.ConversionListener;
import com.valtelin.sdk.settings.EventTrackListener;
import com.valtelin.sdk.settings.SdkPlugin;
import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.config3.LaasGlobalKeys;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 多平台广告管理器.
 */
public class AdPlatformManager {

    public static final String LOG_TAG = "ADPlatformManager";

    /**
     * Both maps are keyed by the factory's runtime class, so adding the same factory class again
     * replaces its plugin and config; the loops below skip entries whose config is missing or
     * disabled.
     */
    private Map<Class<? extends PlatformFactory>, SdkPlugin> platforms = new HashMap<>();
    private Map<Class<? extends PlatformFactory>, SdkConfig> configs = new HashMap<>();
    /**
     * As a set, an equal callback added twice is kept once, and copy-on-write lets notifyCallbacks
     * iterate while another thread adds.
     */
    private Set<RequestCallback<Map<String, String>>> callbacks = new CopyOnWriteArraySet<>();
    private boolean initialized;
    /**
     * The most recently registered plugin; getPlatformUniqueId reads its id, whichever plugin is
     * being initialized.
     */
    private SdkPlugin currentPlatform;
    private Context appContext;
    public static final String ORIGINAL_CAMPAIGN_KEY = "originalCampaign";
    public static final String CAMPAIGN_KEY = "campaign";

    /**
     * Unlike the set, this callback gets the result after the optional campaign rewrite, and the
     * first-launch report depends on it being set.
     */
    private RequestCallback<Map<String, String>> callback;

    public void setCallback(RequestCallback<Map<String, String>> callback) {
        this.callback = callback;
    }

    public void onResume(Activity activity) {
        Iterator<Class<? extends PlatformFactory>> iterator = platforms.keySet().iterator();
        while (iterator.hasNext()) {
            Class<? extends PlatformFactory> platfromClass = iterator.next();
            SdkConfig config = configs.get(platfromClass);
            SdkPlugin platform = platforms.get(platfromClass);
            if (config != null && config.isEnabled()) {
                platform.onResume(activity);
            }
        }
    }

    private AdPlatformManager() {
    }

    public void onPause(Activity mContext) {
        Iterator<Class<? extends PlatformFactory>> iterator = platforms.keySet().iterator();
        while (iterator.hasNext()) {
            Class<? extends PlatformFactory> platfromClass = iterator.next();
            SdkConfig config = configs.get(platfromClass);
            SdkPlugin platform = platforms.get(platfromClass);
            if (config != null && config.isEnabled()) {
                platform.onPause(mContext);
            }
        }
    }

    /**
     * appContext is stored before the loop because addAppsData calls getPlatformUniqueId, which
     * hands it to the current plugin; addAppsData runs before each plugin's init so the data is
     * present when init starts.
     */
    public void init(Context context) {
        LogHelper.d(LOG_TAG, "initADSDK context=" + context);
        this.appContext = context.getApplicationContext();
        Iterator<Class<? extends PlatformFactory>> iterator = platforms.keySet().iterator();
        while (iterator.hasNext()) {
            Class<? extends PlatformFactory> platfromClass = iterator.next();
            SdkConfig config = configs.get(platfromClass);
            SdkPlugin platform = platforms.get(platfromClass);
            if (config != null && config.isEnabled()) {
                addAppsData(platfromClass, config, platform);
                platform.init(context, config);
            }
        }
    }

    /**
     * Returns "" when nothing is registered; before init, the context passed to getUniqueId is
     * still null.
     */
    public String getPlatformUniqueId() {
        String uniqueId = "";
        if (currentPlatform != null) {
            uniqueId = currentPlatform.getUniqueId(appContext);
        }
        return uniqueId;
    }

    public static final AdPlatformManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The config is always created enabled and gets the callback wrapper; configs added through
     * addPlatform are not wrapped, so their conversion results reach no callbacks.
     */
    public void register(String appToken, PlatformFactory factory) {
        SdkPlugin platform = factory.build();
        SdkConfig config = factory.createConfig(appToken, true);
        setupConfigListener(config);
        currentPlatform = platform;
        platforms.put(factory.getClass(), platform);
        configs.put(factory.getClass(), config);
        initialized = true;
    }

    public SdkPlugin getCurrentPlatform() {
        return currentPlatform;
    }

    /**
     * Ignored before register, for an empty token or a null factory; a plugin or config that comes
     * back null is logged and not stored.
     */
    public void addPlatform(String appToken, boolean enabled, PlatformFactory factory) {
        if (!initialized) {
            return;
        }
        if (TextUtils.isEmpty(appToken) || factory == null) {
            return;
        }
        SdkPlugin platform = factory.build();
        SdkConfig config = factory.createConfig(appToken, enabled);
        if (platform == null || config == null) {
            LogHelper.w("add ADPlatftorm failed!");
        } else {
            configs.put(factory.getClass(), config);
            platforms.put(factory.getClass(), platform);
        }
    }

    /**
     * Only the AdjustPlatformFactory entry gets the apps key, set to the current plugin's unique
     * id, which may belong to another platform registered last.
     */
    private void addAppsData(Class<? extends PlatformFactory> platfromClass,
                             SdkConfig config, SdkPlugin platform) {
        if (platfromClass == AdjustPlatformFactory.class) {
            platform.addPublicData(PlatformConstants.APPS_KEY,
                    AdPlatformManager.this.getPlatformUniqueId());
        }
    }

    /**
     * INSTANCE is created when getInstance first touches this class, and class initialization runs
     * only once.
     */
    private static class SingletonHolder {
        private static final AdPlatformManager INSTANCE = new AdPlatformManager();
    }

    public void addCallback(RequestCallback<Map<String, String>> callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    /**
     * The wrapper calls the factory's listener first for all four events, then delivers the two
     * conversion-data events to callbacks with status 0 for failure and 1 for success.
     */
    private void setupConfigListener(SdkConfig config) {
        final ConversionListener oldListener = config.getConversionListener();
        config.setConversionListener(new ConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                oldListener.onAppOpenAttribution(map);
            }

            @Override
            public void onAttributionFailure(String s) {
                oldListener.onAttributionFailure(s);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                oldListener.onConversionDataFail(errorMessage);
                notifyCallbacks(0, errorMessage, null);
                if (callback != null) {
                    callback.onFailure(0, errorMessage);
                }
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                oldListener.onConversionDataSuccess(map);
                // Each value becomes its toString text and null becomes "", so
                // {is_first_launch=true} becomes {is_first_launch="true"}.
                Map<String, String> result = new HashMap<>();
                for (String key : map.keySet()) {
                    Object object = map.get(key);
                    String v = (object != null ? object.toString() : "");
                    result.put(key, v);
                }

                // The set is notified before the campaign rewrite below, but with this same map
                // instance, which those steps may then change.
                notifyCallbacks(1, "success", result);
                if (callback != null) {
                    // Read from the SDK data bundle, defaulting to false, which leaves the
                    // campaign value as it is.
                    boolean unzipAdCampaign = SDKInformation.getInstance()
                            .getDataBundle().getBoolData(LaasGlobalKeys.AD_CAMPAIGN_CB, false);
                    if (unzipAdCampaign
                            && result.containsKey(CAMPAIGN_KEY) && result.get(CAMPAIGN_KEY) != null) {
                        String value = result.get(CAMPAIGN_KEY);
                        if (value.contains("_")) {
                            // Keeps the part after the last underscore: in "spring_sale_42" it is
                            // at index 11, so campaign becomes "42" and originalCampaign keeps
                            // "spring_sale_42"; an underscore at index 0 or at the end changes
                            // nothing.
                            int underscoreIndex = value.lastIndexOf("_");
                            if (underscoreIndex > 0) {
                                int pos = underscoreIndex + 1;
                                if (pos < value.length()) {
                                    String newValue = value.substring(pos);
                                    result.put(CAMPAIGN_KEY, newValue);
                                    result.put(ORIGINAL_CAMPAIGN_KEY, value);
                                }
                            }
                        }
                    }
                    callback.onSuccess(1, result);
                    // Checked on the raw map by its string form "true", and only reached when the
                    // single callback is set.
                    Object isFirstLaunch = map.get("is_first_launch");
                    if (isFirstLaunch != null && "true".equals(isFirstLaunch.toString())) {
                        // first launch app: report the conversion data
                        LogHelper.d(LOG_TAG, "AppsFlyer:首次启动app");
                        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func",
                                "conversion", map);
                    }
                }
            }
        });
    }

    /**
     * Status 1 calls onSuccess with the params; any other status calls onFailure with the message.
     */
    private void notifyCallbacks(int stateCode, String stateMsg,
                                 Map<String, String> params) {
        if (!callbacks.isEmpty()) {
            for (RequestCallback<Map<String, String>> callback : callbacks) {
                if (stateCode == 1) {
                    callback.onSuccess(stateCode, params);
                } else {
                    callback.onFailure(stateCode, stateMsg);
                }
            }
        }
    }

    public void onCreate(Activity activity) {
        Iterator<Class<? extends PlatformFactory>> iterator = platforms.keySet().iterator();
        while (iterator.hasNext()) {
            Class<? extends PlatformFactory> platfromClass = iterator.next();
            SdkConfig config = configs.get(platfromClass);
            SdkPlugin platform = platforms.get(platfromClass);
            if (config != null && config.isEnabled()) {
                platform.onCreate(activity);
            }
        }
    }

    /**
     * With a null context nothing is forwarded; the push token is passed on as given.
     */
    public void updateUninstallToken(Context context, String pushToken) {
        Iterator<Class<? extends PlatformFactory>> iterator = platforms.keySet().iterator();
        while (iterator.hasNext()) {
            Class<? extends PlatformFactory> platfromClass = iterator.next();
            SdkConfig config = configs.get(platfromClass);
            SdkPlugin platform = platforms.get(platfromClass);
            if (config != null && config.isEnabled()) {
                if (context != null) {
                    platform.updateServerUninstallToken(context, pushToken);
                }
            }
        }
    }

    public void trackEvent3(Class<? extends PlatformFactory> platformClass,
                            String eventName, Map<String, Object> values) {
        trackEvent2(platformClass, eventName, values, null);
    }

    /**
     * Dropped without logging when the class has no plugin or config or the config is disabled;
     * callback may be null, as trackEvent3 passes.
     */
    public void trackEvent2(Class<? extends PlatformFactory> platformClass,
                            String eventName, Map<String, Object> values,
                            EventTrackListener callback) {
        SdkPlugin platform = platforms.get(platformClass);
        SdkConfig config = configs.get(platformClass);
        if (platform != null && config != null && config.isEnabled()) {
            LogHelper.i(LOG_TAG, platform.getClass().getSimpleName()
                    + " eventName=" + eventName + " data="
                    + (values == null ? "" : values.toString()));
            platform.trackEvent(eventName, values, callback);
        }
    }
}
