/*
 * Holds one process-wide object of device, app and SDK configuration values that the rest of the
 * SDK reads through getters. loadConfig, reached through initialize or initOnce, stores the
 * application context and fills most fields at once. It then hands device type, ROM version,
 * environment flags and advertising IDs to background tasks on ExecutorManager, so those getters
 * can return empty or default values until the tasks finish. The static dataMap and dataBundle
 * hold SDK config and manifest metadata, are shared by every caller and are filled again when
 * found empty. getRiverSDKSettings builds and caches a cloud settings record with local fallbacks,
 * and onDataReceived merges later records into that cache.
 */
package com.valtelin.sdk.core.model;

import android.content.Context;

import com.valtelin.sdk.security.SignUtils;
import com.valtelin.sdk.cloudsettings.FacebookSettings;
import com.valtelin.sdk.cloudsettings.TwitterSettings;
import com.valtelin.sdk.settings.SettingsFactory;
import com.valtelin.sdk.settings.SettingsReceiver;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.json.DeviceIdGenerator;
import com.valtelin.sdk.json.DeviceInfo;
import com.valtelin.sdk.json.EnvChecker;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.util.DeviceInfoUtil;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.MacAddressUtil;
import com.valtelin.sdk.util.ManifestUtil;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.DeviceUtil;
import com.valtelin.sdk.common.utils.DisPlayUtil;
import com.valtelin.sdk.common.utils.NetworkUtil;
import com.valtelin.sdk.common.utils.PackageUtil;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.cloudsettings.LAASGlobalSettings;
import com.valtelin.sdk.fingerprint2.FingerprintManager;
import com.valtelin.sdk.store.PersistentStore;
import com.valtelin.sdk.prefs.PrefKeys;
import com.valtelin.sdk.config3.SdkParamsInitializer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives cloud settings records through SettingsReceiver, handled in onDataReceived, next to the
 * device and app values read by the getters.
 */
public class SDKInformation implements SettingsReceiver<LAASGlobalSettings> {

    public static final String TAG = "SDKInformation";

    /**
     * Written once under the class lock in getInstance; volatile so a thread that sees it non-null
     * also sees the fully constructed object.
     */
    private static volatile SDKInformation instance;

    /**
     * Set only at the end of loadConfig and cleared by resetInitialized; while it is true,
     * initialize does not load again.
     */
    private boolean initialized = false;

    private String deviceBrand = "";

    private String deviceModel = "";

    private String deviceUuid = "";

    private String deviceInfo = "";

    private String carrier = "";

    private String adId = "";

    private String adTrackingId = "";

    private String oaid = "";

    private String enabledFlag = "";

    private String appInstallTime = "";
    private String appInstallSource = "";

    private String networkType = "";

    private String channel = "";

    private String osVersion = "";

    private String screenResolution = "";

    private String clientIp = "";

    private String locale = "";

    private String userAgent = "";

    private String buildId = "";

    private String serialNumber = "";

    private String platformCode = "";

    private String region = "";

    /**
     * Written by the background task in loadDeviceInfoAsync and read on caller threads, hence
     * volatile; it stays empty until that task runs, which getDeviceType reports as Phone.
     */
    private volatile String deviceType = "";

    private String memorySize = "";

    private volatile String romVersion = "";

    private String versionCode = "";

    private String packageName = "";

    /**
     * These defaults stay in place until loadConfig reads the platform version resources.
     */
    private String platformVersionName = "1.0";

    private String platformVersionCode = "1";

    private String multiIds = "";

    /**
     * Holds the first non-empty result of getNetworkType; once set it is returned on every later
     * call, so later changes of network are not reflected there.
     */
    private String cachedConnection = "";

    /**
     * Fallbacks used only when FingerprintManager has no stored token; refreshDeviceEnv writes
     * them on background threads, so they are volatile.
     */
    private volatile boolean defaultPrivacyFlag = false;
    private volatile boolean defaultRiskFlag = false;
    private volatile boolean appForegroundFlag = false;
    /**
     * Zero until the first refresh, so the first check in refreshDeviceEnvIfNeeded always
     * schedules one.
     */
    private volatile long lastRefreshTime = 0;
    /**
     * 5 * 60 * 1000 = 300000 ms: a getter called 301 seconds after the last refresh schedules a
     * new one, one called after 299 seconds does not.
     */
    private static final long REFRESH_INTERVAL_MS = 5 * 60 * 1000;
    /**
     * Keeps a second refresh task from being scheduled while one is still pending or running.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean(false);

    /**
     * Recomputes a default flag only when no token is stored, because a stored token takes
     * precedence in isPrivacyEnabled and isRiskFlagEnabled. With a null ctx only the privacy
     * default is refreshed, yet lastRefreshTime still advances.
     */
    private void refreshDeviceEnv(Context ctx) {
        if (readPrivacyFlag() == null) {
            defaultPrivacyFlag = EnvChecker.check();
        }
        if (ctx != null) {
            if (readRiskFlag() == null) {
                defaultRiskFlag = NetworkUtil.isRisky(ctx);
            }
            appForegroundFlag = DeviceInfo.isAppForeground(ctx);
        }
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * getSerialNumber first tries the in-memory and then the persisted value; only when both are
     * empty is a new ID generated and saved through setSerialNumber, so the number is kept across
     * restarts once stored.
     */
    private void ensureSerialNumber(Context ctx) {
        String sn = getSerialNumber();
        if (StringUtils.isEmpty(sn)) {
            DeviceIdGenerator gen = new DeviceIdGenerator(ctx);
            setSerialNumber(ctx, gen.generate().toString());
        } else {
            this.serialNumber = sn;
        }
    }

    /**
     * Runs on an executor thread; the fields it writes are volatile, so caller threads see them
     * once the task has finished.
     */
    private void loadDeviceInfoAsync(final Context ctx) {
        ExecutorManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                deviceType = DeviceInfo.getDeviceType(ctx);
                refreshDeviceEnv(ctx);
                romVersion = DeviceInfo.getRomVersion(ctx);
            }
        });
    }

    /**
     * A null token means nothing is stored, which lets callers fall back to defaultPrivacyFlag.
     */
    private String readPrivacyFlag() {
        return FingerprintManager.INSTANCE.getFpToken();
    }

    /**
     * Keeps the flag getters cheap: the refresh runs off the caller's thread and the getter
     * returns the current, possibly older, values right away.
     */
    private void refreshDeviceEnvIfNeeded() {
        if (System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL_MS) {
            // Only the thread that flips refreshing from false to true submits a task; the finally
            // block clears it even when refreshDeviceEnv throws, so a failure does not block later
            // refreshes.
            if (refreshing.compareAndSet(false, true)) {
                ExecutorManager.getInstance().executeTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // getAppContext can return null here, in which case only the privacy
                            // default is refreshed.
                            refreshDeviceEnv(getAppContext());
                        } catch (Exception ex) {
                            LogHelper.e(TAG, "scheduleDeviceEnvRefreshIfNeeded error:" + ex.getMessage());
                        } finally {
                            refreshing.set(false);
                        }
                    }
                });
            }
        }
    }

    private String readRiskFlag() {
        return FingerprintManager.INSTANCE.getCachedToken();
    }

    /**
     * Persists and reloads the ad ID and the serial number.
     */
    private final PersistentStore settingsLoader;

    /**
     * Static, so it is shared by the single instance; set by setAppContext or loadConfig, or taken
     * lazily from the current activity.
     */
    private static Context appContext;

    /**
     * Filled in the static initializer and shared by all callers; getDataMap fills it again if it
     * is found empty.
     */
    private static final DataMap dataMap;
    /**
     * Holds manifest metadata; starts empty and is filled by loadConfig or by the first
     * getDataBundle call.
     */
    private static final DataBundle dataBundle;

    /**
     * Serializes writes to dataBundle between loadConfig and the lazy fill in getDataBundle.
     */
    private static final Object lock = new Object();

    private static String configClassPath = "";

    private String deviceFingerprint = "";

    /**
     * Null until getRiverSDKSettings is called with a non-null context.
     */
    private volatile LAASGlobalSettings settings;

    /**
     * Double-checked locking: the unlocked check avoids synchronizing on every call, and the
     * locked check keeps two threads from both constructing an instance.
     */
    public static SDKInformation getInstance() {
        if (instance == null) {
            synchronized (SDKInformation.class) {
                if (instance == null) {
                    instance = new SDKInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Re-reads the IP on every call once a context is known; before that it returns the value
     * captured by loadConfig, or empty.
     */
    public String getClientIp() {
        if (appContext != null) {
            clientIp = DeviceInfo.getClientIp(appContext);
        }
        return clientIp;
    }

    private SDKInformation() {
        settingsLoader = new PersistentStore();
    }

    static {
        // Runs once when the class loads, before any instance exists, so getDataMap and loadConfig
        // can read config values such as PTCODE without initialize having run.
        dataBundle = new DataBundle();
        dataMap = new SDKConfigDataMap(32);
        SdkParamsInitializer.initSdkConfig(dataMap);
    }

    public Context getAppContext() {
        // Uses the current activity only while no context is stored; its application context is
        // cached, so later calls skip the activity lookup.
        if (appContext == null && LAASGlobalApplicationProxy.getCurrentActivity() != null) {
            appContext = LAASGlobalApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return appContext;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isRequestEnvRisk(Context ctx) {
        LAASGlobalSettings settings = getRiverSDKSettings(ctx);
        // Only a trimmed value of 1 enables the check: " 1" gives true, while "0", "true" or null
        // give false.
        String result = settings.getRequestEnvRisk();
        boolean enabled = result != null && "1".equals(result.trim());
        LogHelper.i(TAG, "requestEnvRisk: " + enabled);
        return enabled;
    }

    public void setAppContext(Context appContext) {
        // The parameter shadows the static field, so the application context is assigned to the
        // parameter first and then stored explicitly; a null argument leaves the stored context
        // unchanged.
        if (appContext != null){
            appContext = appContext.getApplicationContext();
            SDKInformation.appContext = appContext;
        }
    }

    public String getRiskFlag() {
        return readRiskFlag();
    }

    public String getRomVersion() {
        return romVersion;
    }

    public String getAdId() {
        // While the ad ID is empty, each call goes back to the store, until a non-empty value has
        // been loaded.
        if (StringUtils.isEmpty(adId)) {
            adId = settingsLoader.loadAdId(getAppContext());
        }
        return adId;
    }

    public String getAdTrackingId() {
        return adTrackingId;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getAppInstallSource() {
        return appInstallSource;
    }

    public String getLocale() {
        return locale;
    }

    public String getAppInstallTime() {
        return appInstallTime;
    }

    public String getNetworkType() {
        // Order of cases: a cached connection wins, then a missing context gives empty, then the
        // detail is picked by networkType, the value from loadConfig or from the last
        // readNetworkType call.
        if (!StringUtils.isEmpty(cachedConnection)) {
            return cachedConnection;
        }
        if (appContext == null) {
            return "";
        }
        String result;
        if ("WIFI".equals(networkType)) {
            result = DeviceUtil.getWifiConnectionInfo(appContext);
        } else {
            result = DeviceUtil.getMobileConnectionInfo();
        }
        // An empty result is stored too, but the emptiness check above means it is recomputed on
        // the next call.
        cachedConnection = result;
        return result;
    }

    public String getOaid() {
        return oaid;
    }

    public DataBundle getDataBundle() {
        // Double-checked under the lock so only one thread copies the manifest metadata; size zero
        // is the only signal, so metadata that adds no entries is read again on every call.
        if (dataBundle.size() == 0) {
            synchronized (lock) {
                if (dataBundle.size() == 0) {
                    dataBundle.putBundle(ManifestUtil.getAllMetaData(getAppContext()));
                }
            }
        }
        return dataBundle;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Unlike getNetworkType, this refreshes networkType, but it leaves cachedConnection as it is.
     */
    public String readNetworkType() {
        if (appContext != null) {
            networkType = DeviceUtil.getNetworkType(appContext);
        }
        return networkType;
    }

    public String getDeviceFingerprint() {
        return deviceFingerprint;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getDeviceType() {
        // Empty means the background lookup has not finished or found nothing; Phone is reported
        // in that case.
        return StringUtils.isEmpty(deviceType) ? "Phone" : deviceType;
    }

    public String getRegion() {
        return region;
    }

    public PlatformInfo.Platform getPublishPlatform() {
        // When the bundle has no publish-platform key, the default platform's publish name is used
        // before it is mapped back to an enum constant.
        final String pub = getInstance().getDataBundle().getStringData(PrefKeys.KEY_PUBLISH_PLATFORM, PlatformInfo.Platform.GOOGLEPLAY.publishPlatform());
        LogHelper.i(TAG, "getPublishPlatform publishPlatform=" + pub);
        return PlatformInfo.Platform.getPlatByPublishPlatName(pub);
    }

    public PlatformInfo.Platform getPublishStore() {
        // Same lookup as getPublishPlatform, but under the store key and with the same default.
        final String pub = getInstance().getDataBundle().getStringData(PrefKeys.KEY_PUBLISH_STORE, PlatformInfo.Platform.GOOGLEPLAY.publishPlatform());
        LogHelper.i(TAG, "getPublishStore store=" + pub);
        return PlatformInfo.Platform.getPlatByPublishPlatName(pub);
    }

    public boolean isPrivacyEnabled() {
        // The refresh is only scheduled, so this call can still return the flag from before it.
        refreshDeviceEnvIfNeeded();
        String flag = readPrivacyFlag();
        // A stored token decides: "1" gives true and any other non-null value gives false; only a
        // null token falls back to the computed default.
        if (flag != null) {
            return "1".equals(flag);
        }
        return defaultPrivacyFlag;
    }

    public String getPlatformVersionCode() {
        return platformVersionCode;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public String getPrivacyFlagValue() {
        return readPrivacyFlag();
    }

    public DataMap getDataMap() {
        // Fills the shared map again when it is empty, for example after it has been cleared.
        if (dataMap.size() == 0) {
            SdkParamsInitializer.initSdkConfig(dataMap);
        }
        return dataMap;
    }

    /**
     * The same map as getDataMap; callers name it the config map.
     */
    public DataMap getConfigMap() {
        return getDataMap();
    }

    /**
     * The signing certificate's key hash, which cloud and report requests sign with.
     */
    public String getClientKeyHash() {
        return PackageUtil.getKeyHash(getAppContext());
    }

    /**
     * Names callers use for the members above: the gpid is the ad ID, the push token is the
     * device ID, the orientation is the locale tag, the config is the data map.
     */
    public String getUuid() {
        return getAdId();
    }

    public void setUuid(Context context, String uuid) {
        setAdId(context, uuid);
    }

    public String getPushToken(Context context) {
        return getDeviceId(context);
    }

    public String getOrientation() {
        return getLocale();
    }

    public void setOrientation(String localeTag) {
        setLocale(localeTag);
    }

    public String getConnectionType() {
        return getNetworkType();
    }

    public DataMap getConfig() {
        return getDataMap();
    }

    public void reset() {
        // Only clears the initialized flag; the loaded values stay until the next initialize loads
        // them again.
        resetInitialized();
    }

    public void initOnce(Context context, String path) {
        initialize(context, path);
    }

    public String getAndroidId() {
        return DeviceInfoUtil.getAndroidId(getAppContext());
    }

    public String getTimeZone() {
        return DeviceInfoUtil.getTimeZoneName();
    }

    /**
     * The raw battery level extra, or "-1" when it cannot be read.
     */
    public String getBattery() {
        return DeviceInfoUtil.getBatteryLevel(getAppContext());
    }

    public String getDevicePlate() {
        return DeviceInfoUtil.getPlatformName();
    }

    public String getPlatformVersionName() {
        return platformVersionName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /** True when USB debugging is on or the app is debuggable. */
    public boolean isDebug() {
        return appContext != null && DeviceInfo.isDebugMode(appContext);
    }

    public boolean isEmulator() {
        // False without a context, like isDebug.
        return appContext != null && com.valtelin.sdk.common.utils.EmulatorDetector.isEmulator(appContext);
    }

    public String getMemorySize() {
        return memorySize;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isAppForeground() {
        // Returns the last computed foreground state, which is false until the first refresh has
        // completed.
        refreshDeviceEnvIfNeeded();
        return appForegroundFlag;
    }

    public boolean isRiskFlagEnabled() {
        refreshDeviceEnvIfNeeded();
        String flag = readRiskFlag();
        // Same precedence as isPrivacyEnabled: a stored token overrides defaultRiskFlag.
        if (flag != null) {
            return "1".equals(flag);
        }
        return defaultRiskFlag;
    }

    public String getEnabledFlag() {
        return enabledFlag;
    }

    // Fills every value the cloud settings leave empty from the local SDK config.
    public LAASGlobalSettings getRiverSDKSettings(Context ctx) {
        // Once cached, the record is returned as it is and ctx is ignored; onDataReceived is the
        // path that replaces it.
        if (settings != null) {
            return settings;
        }

        LAASGlobalSettings record = SettingsFactory.INSTANCE.loadSettings(ctx);
        // For this key and the six boolean keys after it, a true config value becomes "0" and a
        // false or absent one becomes "1"; for example, with KEY_SHOW_SDK_LOGO absent, getBoolData
        // returns false and ShowSDKLogo is set to "1".
        if (StringUtils.isEmpty(record.getAllowCloseLoginView())) {
            record.setAllowCloseLoginView(getDataBundle().getBoolData(PrefKeys.KEY_ALLOW_CLOSE_LOGIN_VIEW, false) ? "0" : "1");
        }
        if (StringUtils.isEmpty(record.getShowSDKLoginCloseBtn())) {
            record.setShowSDKLoginCloseBtn(getDataBundle().getBoolData(PrefKeys.KEY_SHOW_SDK_LOGIN_CLOSE_BTN, false) ? "0" : "1");
        }
        if (StringUtils.isEmpty(record.getOpenWebPreload())) {
            record.setOpenWebPreload(getDataBundle().getBoolData(PrefKeys.KEY_OPEN_WEB_PRELOAD, false) ? "0" : "1");
        }
        if (StringUtils.isEmpty(record.getShowSDKLogo())) {
            record.setShowSDKLogo(getDataBundle().getBoolData(PrefKeys.KEY_SHOW_SDK_LOGO, false) ? "0" : "1");
        }
        if (StringUtils.isEmpty(record.getShowBillingErrorDialog())) {
            record.setShowBillingErrorDialog(getDataBundle().getBoolData(PrefKeys.KEY_SHOW_BILLING_ERROR_DIALOG, false) ? "0" : "1");
        }
        if (StringUtils.isEmpty(record.getOpenSDKUpdate())) {
            record.setOpenSDKUpdate(getDataBundle().getBoolData(PrefKeys.KEY_OPEN_SDK_UPDATE, false) ? "0" : "1");
        }
        if (StringUtils.isEmpty(record.getShowNotificationDialog())) {
            record.setShowNotificationDialog(getDataBundle().getBoolData(PrefKeys.KEY_SHOW_NOTIFICATION_DIALOG, false) ? "0" : "1");
        }
        if (StringUtils.isEmpty(record.getAppLanguage())) {
            // The values from dataMap come from SdkParamsInitializer, with USER_MODE falling back
            // to "0" and PURCHASE_MODE to "1" when missing.
            record.setAppLanguage(getDataMap().getStringData("LANGUAGE"));
        }
        if (StringUtils.isEmpty(record.getUserMode())) {
            record.setUserMode(getDataMap().getStringData("USER_MODE","0"));
        }
        if (StringUtils.isEmpty(record.getBrandTLD())) {
            record.setBrandTLD(getDataBundle().getStringData(PrefKeys.KEY_BRAND_TLD,""));
        }
        if (StringUtils.isEmpty(record.getBrandSLD())) {
            record.setBrandSLD(getDataBundle().getStringData(PrefKeys.KEY_BRAND_SLD,""));
        }
        if (StringUtils.isEmpty(record.getPlayPointsProductIds())) {
            // Product ID lists come from the app's string resources named here rather than from
            // the bundle.
            record.setPlayPointsProductIds(ResourceUtils.getString(ctx, "r1_sdk_play_points_productids"));
        }
        if (StringUtils.isEmpty(record.getGiftCardProductIds())) {
            record.setGiftCardProductIds(ResourceUtils.getString(ctx, "r1_sdk_gift_card_productids"));
        }
        if (StringUtils.isEmpty(record.getPreRegisterProductId())) {
            // The bundle value is tried first, then the string resource, so either source can
            // supply the ID.
            final String val = getDataBundle().getStringData(PrefKeys.KEY_PRE_REGISTER_PRODUCT_ID);
            record.setPreRegisterProductId(StringUtils.isEmpty(val) ? ResourceUtils.getString(ctx, "gp_pre_register_product_id") : val);
        }
        if (StringUtils.isEmpty(record.getSecurityLevel())) {
            record.setSecurityLevel(getDataBundle().getStringData(PrefKeys.KEY_SECURITY_LEVEL, "1"));
        }
        if (StringUtils.isEmpty(record.getPurchaseMode())) {
            record.setPurchaseMode(getDataMap().getStringData("PURCHASE_MODE","1"));
        }
        if (StringUtils.isEmpty(record.getSdkFpConfig())) {
            record.setSdkFpConfig(String.valueOf(0));
        }
        if (StringUtils.isEmpty(record.getHttpsIPDirectTest())) {
            record.setHttpsIPDirectTest("0");
        }
        if (StringUtils.isEmpty(record.getSdkNetworkLatencyReport())) {
            record.setSdkNetworkLatencyReport("1");
        }
        if (StringUtils.isEmpty(record.getSdkNetworkLatencyStatistic())) {
            record.setSdkNetworkLatencyStatistic("0");
        }
        if (StringUtils.isEmpty(record.getEnableParamsObfuscation())) {
            // Unlike the boolean keys above, true maps to "1" here and false or absent to "0".
            record.setEnableParamsObfuscation(getDataBundle().getBoolData(PrefKeys.KEY_ENABLE_PARAMS_OBFUSCATION, false) ? "1" : "0");
        }
        if (StringUtils.isEmpty(record.getEnableThirdButton())) {
            record.setEnableThirdButton(getDataBundle().getStringData(PrefKeys.KEY_ENABLE_THIRD_BUTTON,"0"));
        }
        if (StringUtils.isEmpty(record.getEnableSelectRequest())) {
            record.setEnableSelectRequest("1");
        }
        // With a null ctx the record is returned but not kept.
        if(ctx != null){
            settings = record;
        }
        return record;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setAdId(Context context, String adid) {
        // Updates memory and the persistent store together, so getAdId returns the same value
        // after a restart.
        this.adId = adid;
        this.settingsLoader.saveAdId(context, adid);
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getMultiIds() {
        // A non-empty result is cached; with no context or no addresses the value stays empty and
        // is tried again on the next call.
        if (!StringUtils.isEmpty(multiIds)) {
            return multiIds;
        }

        if (this.appContext == null) {
            return multiIds;
        }

        final String[] ids = DeviceUtil.getAddresses(this.appContext);
        if (ids.length == 0) {
            return multiIds;
        }

        // At most the first two addresses are joined: {"a","b","c"} gives "a,b", and {"a"} gives
        // "a".
        StringBuilder sb = new StringBuilder(ids[0]);
        if (ids.length > 1) {
            sb.append(",").append(ids[1]);
        }
        multiIds = sb.toString();
        return multiIds;
    }

    public void initialize(Context context, final String path) {
        // Skipped once loadConfig has completed, until resetInitialized clears the flag;
        // initSdkConfig is applied to dataMap again after each load.
        if (!initialized) {
            loadConfig(context, path);
            SdkParamsInitializer.initSdkConfig(dataMap);
        }
    }

    private void loadAdIdAsync(final Context context) {
        // A cached ad ID is published at once, so getAdId has a value before the background task
        // finishes.
        String cachedAdId = settingsLoader.loadAdId(context);
        if (StringUtils.isNotEmpty(cachedAdId)) {
            adId = cachedAdId;
        }
        final String finalCachedAdId = cachedAdId;
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                // getDeviceId runs here, off the caller's thread.
                String adid = getDeviceId(context);
                // The stored ad ID is written only when none was cached, which keeps the first
                // persisted ID; the tracking ID is updated every time.
                if (StringUtils.isEmpty(finalCachedAdId)) {
                    setAdId(context, adid);
                }
                setAdTrackingId(context, adid);

                // The OAID is looked up only for the one publish platform checked here, and it is
                // kept only when non-empty.
                if (getPublishPlatform() == PlatformInfo.Platform.HUAWEI) {
                    String huaweiOaid = ActivityUtils.getOaid(context);
                    if (StringUtils.isNotEmpty(huaweiOaid)) {
                        setOaid(huaweiOaid);
                    }
                }

                boolean isLimitedTracking = ActivityUtils.isLimitAdTrackingEnabled(context);
                // enabledFlag is "1" when ad tracking is limited and "0" otherwise.
                String limitedFlag = isLimitedTracking ? "1" : "0";
                setEnabledFlag(limitedFlag);
            }
        });
    }

    public void loadConfig(final Context context, final String className) {
        // The context is stored first because later steps, such as ensureSerialNumber, read it
        // through getAppContext.
        appContext = context.getApplicationContext();
        configClassPath = className;
        carrier = DeviceInfo.getCarrier();
        deviceModel = DeviceInfo.getDeviceModel();
        deviceInfo = DeviceInfo.getDeviceInfo(context);
        // deviceUuid is derived by signing the device info string, so it stays the same as long as
        // that string does.
        deviceUuid = SignUtils.sign(deviceInfo);
        deviceBrand = DeviceInfo.getDeviceBrand(context);
        networkType = DeviceUtil.getNetworkType(context);
        channel = MacAddressUtil.getFallbackId(context);
        osVersion = DeviceInfo.getOsVersion();
        screenResolution = DisPlayUtil.getScreenResolution(context);
        clientIp = DeviceInfo.getClientIp(context);
        locale = DeviceInfo.getLocale();
        userAgent = DeviceInfo.getUserAgent();
        buildId = DeviceInfo.getBuildId();
        ensureSerialNumber(context);

        packageName = PackageUtil.getPackageName(context);
        // Writes to the shared bundle under the same lock that getDataBundle uses for its lazy
        // fill.
        synchronized (lock) {
            dataBundle.putBundle(ManifestUtil.getAllMetaData(context));
        }
        versionCode = PackageUtil.getVersionCode(context);

        // Read from dataMap, which the static initializer has already filled.
        platformCode = dataMap.getStringData("PTCODE");
        region = DeviceInfo.getRegion();
        memorySize = DeviceInfo.getMemorySize(context);
        // If the integer resource is missing, getInteger throws Resources.NotFoundException, the
        // rest of loadConfig is skipped and initialized stays false.
        platformVersionCode = String.valueOf(context.getResources().getInteger(ResourceUtils.getIntegerId(context,"laasglobal_platform_version_code")));
        platformVersionName = ResourceUtils.getString(context, "laasglobal_platform_version_name");

        // Background work starts only after the fields above are set; its results reach
        // deviceType, romVersion, the environment flags and the ad IDs later.
        loadDeviceInfoAsync(context);

        loadAdIdAsync(context);

        appInstallTime = PackageUtil.getAppInstallTime(context);
        appInstallSource = PackageUtil.getAppInstallSource(context);

        deviceFingerprint = DeviceInfo.getDeviceFingerprint(context);
        // Set last, so an exception in any earlier step leaves initialize free to run the load
        // again.
        initialized = true;
    }

    public void setSerialNumber(Context context, String serialNumber) {
        this.serialNumber = serialNumber;
        this.settingsLoader.saveSerialNumber(context, serialNumber);
    }

    public void setAdTrackingId(Context context, String adTrackingId) {
        this.adTrackingId = adTrackingId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setLocale(String land) {
        this.locale = land;
    }

    public TwitterSettings getTwitterConfig(Context ctx) {
        // Loaded values win; the string resources named after the library's manifest keys only
        // fill values that are empty.
        final TwitterSettings info = SettingsFactory.INSTANCE.loadTwitterConfig(ctx);
        if (StringUtils.isEmpty(info.getConsumerKey())) {
            info.setConsumerKey(ResourceUtils.getString(ctx, "com.twitter.sdk.android.CONSUMER_KEY"));
        }

        if (StringUtils.isEmpty(info.getConsumerSecret())) {
            info.setConsumerSecret(ResourceUtils.getString(ctx, "com.twitter.sdk.android.CONSUMER_SECRET"));
        }
        return info;
    }

    public String getAppLanguage(Context ctx) {
        // The configured value comes first, and the LANGUAGE string resource is used only when it
        // is empty.
        final String cfg = SettingsFactory.INSTANCE.getString(ctx, "LAASGLOBAL_APP_LANGUAGE", "");
        String result = cfg;
        if (StringUtils.isEmpty(cfg)) {
            result = ResourceUtils.getString(ctx, "LANGUAGE");
        }

        // A language chosen at login overrides the configured one.
        int locale = UserInformation.getInstance().getLoginDao().getAppLocale(ctx);
        // Zero means no language was chosen at login, so the configured language is returned.
        if (locale == 0) {
            return result;
        }

        // Both branches give the login locale as a string: with result "3" and locale 3 the answer
        // is "3", and with result "en" and locale 3 it is also "3".
        return result.equals(String.valueOf(locale)) ? result : String.valueOf(locale);
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getSerialNumber() {
        // Each empty read goes back to the store, so an empty stored value is read again on every
        // call.
        if (StringUtils.isEmpty(serialNumber)) {
            serialNumber = settingsLoader.loadSerialNumber(getAppContext());
        }
        return serialNumber;
    }

    public FacebookSettings getFacebookConfig(Context ctx) {
        // Unlike the other config loaders, this one always overwrites the app ID and client token
        // from local config, even when the loaded settings already had values.
        FacebookSettings config = SettingsFactory.INSTANCE.loadFacebookConfig(ctx);
        final String facebookAppId = getDataMap().getStringData("FACEBOOK_APP_ID");
        config.setFbAppId(facebookAppId);
        final String facebookClientToken = getDataBundle().getStringData(PrefKeys.KEY_FACEBOOK_CLIENT_TOKEN);
        config.setClientToken(facebookClientToken);
        return config;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setEnabledFlag(String flag) {
        this.enabledFlag = flag;
    }

    public void resetInitialized() {
        this.initialized = false;
    }

    public String getDeviceId(Context context) {
        // For the one checked platform, an empty advertising ID falls back to the serial number,
        // which is generated if needed; for every other platform the advertising ID is returned as
        // it is.
        if (getPublishPlatform() == PlatformInfo.Platform.HUAWEI) {
            String oaid = ActivityUtils.getAdvertisingId(context);
            String result;
            if (StringUtils.isNotEmpty(oaid)){
                result = oaid;
            }else {
                ensureSerialNumber(context);
                result = getSerialNumber();
            }
            return result;
        }
        return ActivityUtils.getAdvertisingId(context);
    }

    // Keeps the previous values for fields the new settings leave empty.
    @Override
    public void onDataReceived(final LAASGlobalSettings record) {
        // Merging happens only against a cached record; when none is cached yet, the received
        // record is not stored and getRiverSDKSettings builds one later.
        if (settings != null) {
            // The fields merged here are a subset of those getRiverSDKSettings fills; the others,
            // such as web preload and select request, are taken from the new record even when
            // empty.
            if (StringUtils.isEmpty(record.getAllowCloseLoginView())) {
                record.setAllowCloseLoginView(settings.getAllowCloseLoginView());
            }
            if (StringUtils.isEmpty(record.getShowSDKLoginCloseBtn())) {
                record.setShowSDKLoginCloseBtn(settings.getShowSDKLoginCloseBtn());
            }
            if (StringUtils.isEmpty(record.getShowSDKLogo())) {
                record.setShowSDKLogo(settings.getShowSDKLogo());
            }
            if (StringUtils.isEmpty(record.getShowBillingErrorDialog())) {
                record.setShowBillingErrorDialog(settings.getShowBillingErrorDialog());
            }
            if (StringUtils.isEmpty(record.getOpenSDKUpdate())) {
                record.setOpenSDKUpdate(settings.getOpenSDKUpdate());
            }
            if (StringUtils.isEmpty(record.getShowNotificationDialog())) {
                record.setShowNotificationDialog(settings.getShowNotificationDialog());
            }
            if (StringUtils.isEmpty(record.getAppLanguage())) {
                record.setAppLanguage(settings.getAppLanguage());
            }
            if (StringUtils.isEmpty(record.getUserMode())) {
                record.setUserMode(settings.getUserMode());
            }
            if (StringUtils.isEmpty(record.getBrandTLD())) {
                record.setBrandTLD(settings.getBrandTLD());
            }
            if (StringUtils.isEmpty(record.getBrandSLD())) {
                record.setBrandSLD(settings.getBrandSLD());
            }
            if (StringUtils.isEmpty(record.getPlayPointsProductIds())) {
                record.setPlayPointsProductIds(settings.getPlayPointsProductIds());
            }
            if (StringUtils.isEmpty(record.getGiftCardProductIds())) {
                record.setGiftCardProductIds(settings.getGiftCardProductIds());
            }
            if (StringUtils.isEmpty(record.getPreRegisterProductId())) {
                record.setPreRegisterProductId(settings.getPreRegisterProductId());
            }
            if (StringUtils.isEmpty(record.getSecurityLevel())) {
                record.setSecurityLevel(settings.getSecurityLevel());
            }
            if (StringUtils.isEmpty(record.getPurchaseMode())) {
                record.setPurchaseMode(settings.getPurchaseMode());
            }
            if (StringUtils.isEmpty(record.getSdkFpConfig())) {
                record.setSdkFpConfig(settings.getSdkFpConfig());
            }
            if (StringUtils.isEmpty(record.getEnableParamsObfuscation())) {
                record.setEnableParamsObfuscation(settings.getEnableParamsObfuscation());
            }
            // Assigned only after merging, so readers of settings move from the old record
            // straight to the fully merged one.
            settings = record;
        }
    }
}
