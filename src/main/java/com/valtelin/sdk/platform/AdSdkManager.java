/*
 * Sets up the SDK's ad-attribution platforms and starts the install report, as one process-wide
 * instance. initAdSdk checks its inputs, caches the request bundle and optional URL list in static
 * fields, registers three platform factories with AdPlatformManager and then initializes it.
 * startInstallReport must come after initAdSdk, because it hands the cached bundle and URLs to
 * InstallReportManager. The static `apps` caches AdPlatformManager's platform unique id, and
 * getApps falls back from memory to LoginDao storage to AdPlatformManager. onApplicationCreate
 * uses reflection to replay onActivityResumed on a lifecycle callback from an "appsflyer" package,
 * then resumes AdPlatformManager.
 */
package com.valtelin.sdk.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.firebase.api.FirebaseWrapper;
import com.valtelin.sdk.core.login.dao.LoginDao;
import com.valtelin.sdk.core.model.DataMap;
import com.valtelin.sdk.core.model.SDKConfigKey;
import com.valtelin.sdk.appinstance.InstanceIdCallback;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdSdkManager {

    /**
     * Volatile is needed by the double-checked locking in getInstance; without it another thread
     * could see a non-null reference to an object whose construction has not finished.
     */
    private static volatile AdSdkManager instance;

    /**
     * Written only by the four-argument initAdSdk and read by startInstallReport; it stays null
     * until initAdSdk succeeds.
     */
    private static Bundle initBundle;

    /**
     * Cached platform unique id. Several methods overwrite it from AdPlatformManager, and getApps
     * treats null or empty as "not cached".
     */
    private static String apps;

    /**
     * A null or empty list makes startInstallReport use reportInstall, which reads a single URL
     * from the bundle's "url" entry; a non-empty list goes to initTracker as is.
     */
    private static List<String> installInfoUrls;

    private LoginDao loginDao = new LoginDao();

    private DataMap sdkConfig;

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the second check inside the lock stops two racing threads from each constructing
     * one.
     */
    public static AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }


    private AdSdkManager() {
    }

    public void initAdSdk(Context context, DataMap sdkConfigMap, Bundle requestBundle) {
        LogHelper.d(AD_PLUGIN_PREF, "initAdSdk context=" + context + " sdkConfigMap=" + sdkConfigMap + " requestBundle=" + requestBundle);
        // Passing a null URL list means startInstallReport will take the reportInstall path, so
        // the bundle must carry a "url" entry.
        initAdSdk(context, sdkConfigMap, requestBundle, null);
    }

    public void loadApps(Context context) {
        if (context == null) {
            LAASGlobalApplicationProxy.getCurrentActivity();
        }

        // The id is always refreshed from AdPlatformManager, whatever context was passed.
        apps = AdPlatformManager.getInstance().getPlatformUniqueId();
    }

    public void refreshAppsOnResume(Context context) {

        apps = AdPlatformManager.getInstance().getPlatformUniqueId();

        if(loginDao != null) {
            // Persisting the fresh id keeps getApps' stored fallback in step with memory; getApps
            // returns the in-memory value here whenever it is non-empty.
            loginDao.saveApps(context.getApplicationContext(), getApps());
        }
    }

    /**
     * A non-null context is cast to Activity, so callers must pass an Activity; null selects the
     * proxy's current activity.
     */
    public void startInstallReport(Context context) {
        Activity activity;
        if (context == null) {
            activity = LAASGlobalApplicationProxy.getCurrentActivity();
        } else {
            activity = (Activity) context;
        }

        // Platforms receive the activity before the unique id is read and before the report
        // starts.
        AdPlatformManager.getInstance().onCreate(activity);

        apps = AdPlatformManager.getInstance().getPlatformUniqueId();
        // Example: after initAdSdk(ctx, map, bundle), installInfoUrls is null, so reportInstall
        // sends to the bundle's "url"; with the list ["a", "b"], initTracker tries "a" and then
        // "b".
        if (installInfoUrls == null || installInfoUrls.isEmpty()) {
            InstallReportManager.reportInstall(activity.getApplicationContext(), initBundle);
        } else {
            InstallReportManager.initTracker(activity.getApplicationContext(), initBundle, installInfoUrls);
        }
    }


    public void onApplicationCreate(Application application) {
        resumeAppsFlyerLifecycle(application);

        // Posted to the main thread; the current activity is looked up when the runnable runs, not
        // when it is posted.
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdPlatformManager.getInstance().onResume(LAASGlobalApplicationProxy.getCurrentActivity());
            }
        });
    }


    /**
     * Lookup order is memory, then LoginDao storage, then AdPlatformManager. Example: memory empty
     * and stored value "x" returns "x" and caches it. Without a context, the raw field is returned
     * as is, even if it is null or empty.
     */
    public String getApps() {
        if (StringUtils.isNotEmpty(apps)) {
            LogHelper.i(AD_PLUGIN_PREF, "getApps use memory mApps=" + apps);
            return apps;
        }

        Context context = LAASGlobalApplicationProxy.getContext();
        if(context == null) {
            return apps;
        }

        // The assignment inside the condition caches whatever storage returned, even an empty
        // value, before the next step replaces it.
        if (loginDao != null && StringUtils.isNotEmpty((this.apps = loginDao.getApps(context)))) {
            LogHelper.i(AD_PLUGIN_PREF, "getApps use sp mApps=" + apps);
            return apps;
        }


        apps = AdPlatformManager.getInstance().getPlatformUniqueId();

        LogHelper.i(AD_PLUGIN_PREF, "getApps use api mApps=" + apps);

        // Only this last path maps null to an empty string.
        return apps == null ? "" : apps;
    }

    /**
     * Reads Application's private mActivityLifecycleCallbacks list by reflection. Any exception,
     * such as a missing field or a failed cast, is caught and printed, so onApplicationCreate
     * still goes on to resume AdPlatformManager.
     */
    private void resumeAppsFlyerLifecycle(Application application) {
        if (application != null) {
            try {
                Field mActivityLifecycleCallbacksfield;
                mActivityLifecycleCallbacksfield = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
                mActivityLifecycleCallbacksfield.setAccessible(true);
                Object callbackList = mActivityLifecycleCallbacksfield.get(application);
                if (callbackList != null) {
                    ArrayList ac = (ArrayList) callbackList;
                    // Iterating over a copy keeps the loop off the live framework list, which may
                    // change while the loop runs.
                    CopyOnWriteArrayList callbacks = new CopyOnWriteArrayList();
                    callbacks.addAll(ac);
                    if(!callbacks.isEmpty()) {
                        for (Object item : callbacks) {

                            // Every entry is cast to ActivityLifecycleCallbacks; a
                            // ClassCastException would end the scan in the catch block.
                            Application.ActivityLifecycleCallbacks callback = (Application.ActivityLifecycleCallbacks) item;
                            Class aclass = callback.getClass();
                            Package apackage = aclass.getPackage();

                            // Class.getPackage can return null when no package information is
                            // available; such callbacks are only logged.
                            if (apackage == null) {
                                LogHelper.d(AD_PLUGIN_PREF, "Current Package Class:" + aclass);
                            } else {
                                String packageName = apackage.getName();

                                LogHelper.d(AD_PLUGIN_PREF, "ActivityLifecycleCallbacks packageName:" + packageName);

                                // A substring match on the package name; the break means only the
                                // first matching callback is replayed.
                                if (packageName.contains("appsflyer")) {
                                    runOnActivityResumed(callback);

                                    break;
                                }
                            }
                        }
                    } else {
                        return;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void runOnActivityResumed(final Application.ActivityLifecycleCallbacks callback) {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The activity is read when the runnable runs on the main thread, and may be null
                // if no activity is current yet.
                callback.onActivityResumed(LAASGlobalApplicationProxy.getCurrentActivity());
            }
        });
    }

    public void onActivityCreated(Activity activity) {

    }

    public void onActivityStarted(Activity activity) {

    }

    public void onActivityPaused(Activity activity) {

    }

    public void onActivityStopped(Activity activity) {

    }

    /**
     * "ADPlugin", "FirstRunFlag", "install_time" and "current_time" are also written as literals
     * in InstallReportManager's preference and event code; changing a value here does not change
     * those uses.
     */
    public static final String AF_STATUS_KEY = "af_status";
    public static final String AD_PLUGIN_PREF = "ADPlugin";
    public static final String FIRST_RUN_FLAG_KEY = "FirstRunFlag";
    public static final String NON_ORGANIC_VALUE = "Non-organic";
    public static final String IS_FIRST_LAUNCH_KEY = "is_first_launch";

    public static final String CURRENT_TIME_KEY = "current_time";
    public static final String INSTALL_TIME_KEY = "install_time";

    /**
     * Asynchronous: on success the token is forwarded to AdPlatformManager.updateUninstallToken.
     * onFailed has an empty body, so a failure leaves the uninstall token unchanged.
     */
    public void initFirebaseToken(final Context context) {
        FirebaseWrapper.getInstance().getInstanceId(context,
                new InstanceIdCallback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        LogHelper.d(AD_PLUGIN_PREF, "Firebase token=" + token);
                        AdPlatformManager.getInstance().updateUninstallToken(context, token);
                    }

                    @Override
                    public void onFailed(int reason, String errMsg) {
                    }
                });
    }

    /**
     * Both checks throw before any field is written, so a rejected call leaves earlier cached
     * values in place. An empty map or empty bundle counts the same as null.
     */
    public void initAdSdk(Context context,
                          DataMap sdkConfigMap,
                          Bundle requestBundle,
                          List<String> installInfoUrlList) {
        LogHelper.d(AD_PLUGIN_PREF, "initAdSdk context=" + context + " sdkConfigMap=" + sdkConfigMap + " requestBundle=" + requestBundle + " installInfoUrlList=" + installInfoUrlList);
        
        // 检查参数，如果参数为空，则抛出异常
        if (sdkConfigMap == null || sdkConfigMap.size() == 0) {
            throw new IllegalArgumentException("the sdk config map is null!");
        }
        if (requestBundle == null || requestBundle.size() == 0) {
            throw new IllegalArgumentException("the request bundle is null!");
        }

        // set cache data
        AdSdkManager.initBundle = requestBundle;
        this.sdkConfig = sdkConfigMap;
        
        // The list is stored by reference; initTracker copies it later, when startInstallReport
        // passes it on.
        AdSdkManager.installInfoUrls = installInfoUrlList;
        String appsFlyerKey = sdkConfigMap.getStringData("APPFLYER_KEY");
        // The key read from "APPFLYER_KEY" goes through register, while the other two platforms go
        // through addPlatform with an explicit enabled flag.
        AdPlatformManager.getInstance().register(appsFlyerKey, new AppsFlyerConfigFactory());


        String appId = sdkConfigMap.getStringData("TIKTOK_APP_ID");
        boolean isEnable = false;
        if(StringUtils.isNotEmpty(appId)) {
            isEnable = true;
        }

        // The platform is added even when the "TIKTOK_APP_ID" value is empty; in that case it is
        // added with isEnable false.
        AdPlatformManager.getInstance().addPlatform(appId, isEnable, new AppsFlyerConfigFactory2());
        // Adjust is added the same way, under its app token; without a token it is not added.
        String adjustToken = sdkConfigMap.getStringData(SDKConfigKey.ADJUST_APP_TOKEN);
        // The token is passed even when empty; the enabled flag is then false.
        AdPlatformManager.getInstance().addPlatform(adjustToken, StringUtils.isNotEmpty(adjustToken), new AdjustPlatformFactory());
        // init runs after all three platforms are registered, so it sees the full set.
        AdPlatformManager.getInstance().init(context);
    }

}
