/*
 * Does the SDK's process-level work for LAASGlobalApplication. At attachBaseContext it applies the
 * stored app language, caches the returned context and builds a DebugLogSetup from the PTCODE
 * string resource. At onCreate it registers activity tracking, starts router setup as a task and
 * configures RiverDataMonitor. An ActivityLifecycleCallbacks object counts started activities to
 * decide when the app enters foreground or background, and reports each switch to registered
 * AppStatusListeners. SDKLifecycleCallback listeners are kept apart and are told of SDK stages
 * only when dispatchSDKLifecycleCallbacks is called. The application, current activity and cached
 * context are static, so the static getters work without an instance.
 */
package com.valtelin.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.valtelin.sdk.api.DebugLogSetup;
import com.valtelin.sdk.deeplink3.DeeplinkParamsCollector;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.view.DebugTipDialog;
import com.valtelin.sdk.core.view.SDKProgressDialog;
import com.valtelin.sdk.core.view.SnackBar;
import com.valtelin.sdk.core.webveiew.WebViewPool;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.PackageUtil;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.deeplink.DeepLinkHandler;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.helper.SDKLocaleUtil;
import com.valtelin.sdk.holder.ServiceHolder;
import com.valtelin.sdk.routing.Router;
import com.valtelin.sdk.navigation.RiverRouter;
import com.valtelin.sdk.platform.AdPlatformManager;
import com.valtelin.sdk.task.PriorityTask;
import com.valtelin.sdk.util.ExecutorManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LAASGlobalApplicationProxy {
    public static final String TAG = LAASGlobalApplicationProxy.class.getSimpleName();
    /**
     * Static and copy-on-write, so listeners can register or unregister from any thread, even from
     * inside a callback, while notifyAppStatusListeners walks a snapshot; adding a listener twice
     * keeps one entry.
     */
    private final static CopyOnWriteArraySet<AppStatusListener> mAppStatusListeners = new CopyOnWriteArraySet<>();

    /**
     * Same set rules as mAppStatusListeners; filled by registerSDKLifecycleCallbacks and read only
     * by dispatchSDKLifecycleCallbacks.
     */
    private final static CopyOnWriteArraySet<SDKLifecycleCallback> sdkLifecycleCallbacks = new CopyOnWriteArraySet<>();

    //渠道包的LAASGlobalApplication 代理
    private DebugLogSetup mApplicationProxy;

    /**
     * Set in onCreate and null before it; getContext falls back to it only when no cached context
     * exists.
     */
    protected static Application application;
    /**
     * The last activity created or resumed; onActivityDestroyed clears it only when the destroyed
     * activity is this one, so a newer activity is never dropped by an older one's destruction.
     */
    private static Activity mCurrentActivity;
    private static boolean mCurrentActivityInForeground;
    /**
     * Static, so all proxy instances share it; setCacheContext can replace it, and any non-null
     * value is what getContext returns first.
     */
    private static Context sCachedBaseContext; // 缓存的 Context，从 attachBaseContext 中获取，更可靠
    /**
     * Started minus stopped activities, leaving out the stop/start pair of an activity recreated
     * for a configuration change; reaching 0 in onActivityStopped means the app went to
     * background.
     */
    private int foregroundActivityCount = 0; //记录激活的Activity数量，
    /**
     * Set when an activity stops only because it is being recreated, so the next onActivityStarted
     * skips its increment and the count stays balanced.
     */
    private boolean isChangingConfigActivity = false;
    /**
     * Armed in onActivityStarted while the app is not in foreground; the foreground notice waits
     * for an onActivityResumed on an interactive screen.
     */
    private boolean willSwitchToForeground = false;
    private boolean isForegroundNow = false;
    /**
     * True until the first foreground notice, so listeners can tell a cold launch from a return;
     * it is never set back, so every later return passes false.
     */
    private boolean isLaunch = true;

    public LAASGlobalApplicationProxy() {
    }

    /**
     * Runs before onCreate. The language string is read with the unwrapped base and must parse as
     * an integer, e.g. "3" calls setAppLocale(3); a non-numeric value is only logged and
     * setAppLocale is not called, and any other exception is likewise logged and swallowed so
     * attaching never fails here.
     */
    public Context attachBaseContext(Application application, Context base) {
        String language = SDKInformation.getInstance().getAppLanguage(base);
        if (!TextUtils.isEmpty(language)) {
            try {
                UserInformation.getInstance().setAppLocale(Integer.parseInt(language));
            } catch (NumberFormatException e) {
                LogHelper.e(TAG, "NumberFormatException language=" + language);
                LogHelper.e(TAG, e.toString());
            } catch (Exception e) {
                LogHelper.e(TAG, "setAppLocale exception!!!!");
                LogHelper.e(TAG, e.toString());
            }
        }

        // 使用用户选择的语言包装 Context
        Context wrappedContext = SDKLocaleUtil.wrapWithUserLocale(base);
        // 缓存这个 Context，这是最可靠的方式，因为它总是可用的
        sCachedBaseContext = wrappedContext;
        LogHelper.d(TAG, "Cached base context in attachBaseContext: " + wrappedContext);
        // Reads PTCODE through the wrapped context; the DebugLogSetup is kept for onCreate, which
        // skips its onCreate call when this is null.
        mApplicationProxy = SdkFactory.createApplication(ResourceUtils.getString(wrappedContext, "PTCODE"));
        return wrappedContext;
    }

    public Resources getResources(Application application, Resources originResource) {
        return ResourceUtils.forbidFontChange(application, originResource);
    }

    /**
     * Both return values are discarded, so any effect comes from what the two helpers change on
     * the resources or context they are given.
     */
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        // 检查字体是否发生变化
        getResources(application, application.getResources());
        // 重新应用用户选择的语言
        SDKLocaleUtil.wrapWithUserLocale(application.getApplicationContext());
    }

    /**
     * LAASGlobalApplication onCreate()中执行的代码。
     */
    public void onCreate(final Application app) {
        // Stored first so getApplication and getContext's application fallback work during the
        // rest of startup.
        application = app;
        // 注册Activity生命周期监听
        registerActivityListener(app);
        // Null if attachBaseContext was never called or SdkFactory returned nothing for the PTCODE
        // value.
        if (null != mApplicationProxy) {
            mApplicationProxy.onCreate(app.getApplicationContext());
        }
        // Inside the task the executor is set from ExecutorManager's thread pool before either
        // router is initialised, keeping that order for the routers that follow.
        PriorityTask task = new PriorityTask("RiverRouterInit", 3, true) {
            @Override
            public void execute() {
                com.valtelin.sdk.executor.ExecutorManager.getInstance().setExecutor(ExecutorManager.getInstance().getThreadPool());
                Router.getInstance().init(app.getApplicationContext());
                // The resource adapters and Postcard route through RiverRouter.
                RiverRouter.getInstance().init(app.getApplicationContext());
            }
        };
        // Standard background thread priority, below normal application threads, so router setup
        // competes less with the UI.
        task.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        ServiceHolder.getInstance().getService().addTask(task).start();

        // 初始化RiverDataMonitor
        RiverDataMonitor.getInstance().init(app.getApplicationContext());

        // 添加忽略的类，这些类代表了UI，其展示不需要进行记录
        Set<String> ignoreUIs = new HashSet<>();
        ignoreUIs.add(SDKProgressDialog.class.getName());
        ignoreUIs.add(SnackBar.class.getName());
        ignoreUIs.add(DebugTipDialog.class.getName());
        // This entry is a package name rather than a class name, so the list mixes both forms; how
        // they are matched is up to RiverDataMonitor.
        ignoreUIs.add("com.valtelin.sdk.demo");
        RiverDataMonitor.getInstance().addIgnoreUIShowList(ignoreUIs);

        // 添加如果UI展示则需要进行记录，这些UI普遍来自其它SDK
        Set<String> uiNames = new HashSet<>();
        // Mixes the SDK's own package with activity classes and packages of third-party sign-in,
        // billing and social-login libraries, some as full class names and some as package
        // prefixes.
        uiNames.add("com.valtelin.sdk");
        // Play Store Billing Library
        uiNames.add("com.android.billingclient.api.ProxyBillingActivity");
        // Google SignIn SDK
        uiNames.add("com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
        uiNames.add("com.google.android.gms.common.api.GoogleApiActivity");
        // Firebase Auth SDK
        uiNames.add("com.google.firebase.auth.internal.GenericIdpActivity");
        uiNames.add("com.google.firebase.auth.internal.RecaptchaActivity");
        // Facebook SDK
        uiNames.add("com.facebook.FacebookActivity");
        uiNames.add("com.facebook.CustomTabMainActivity");
        uiNames.add("com.facebook.CustomTabActivity");
        // ONE store SDK
        uiNames.add("com.gaa.sdk.auth.SignInActivity");
        uiNames.add("com.gaa.sdk.iap.ProxyActivity");
        // Twitter/X SDK
        uiNames.add("com.twitter.sdk.android");
        // VK SDK
        uiNames.add("com.vk.api.sdk.ui");
        RiverDataMonitor.getInstance().addUIShowList(uiNames);

        // 初始化DeeplinkParamsCollector
        DeeplinkParamsCollector.Companion.init();
    }

    public void onLowMemory(Application application) {
        // Same cleanup that onTrimMemory does at high levels, here run with no level check.
        WebViewPool.getInstance().trimMemory();
    }

    /**
     * 系统内存紧张时回调，level 越大表示内存越紧张。
     * level 达到 TRIM_MEMORY_RUNNING_LOW 及以上时清理 WebViewPool。
     */

    public void onTrimMemory(Application application, int level) {
        LogHelper.d(TAG, "onTrimMemory level=" + level);
        // 当系统内存不足时，清理WebViewPool
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            LogHelper.i(TAG, "Level " + level + " is >= TRIM_MEMORY_RUNNING_LOW (" + ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW + "). Calling WebViewPool.getInstance().trimMemory().");
            WebViewPool.getInstance().trimMemory();
        }
    }

    /**
     * Has no body, so the SDK does no teardown on this callback.
     */
    public void onTerminate(Application application) {
    }

    /**
     * The constants are the stage values dispatchSDKLifecycleCallbacks maps to each method, from 1
     * for onInit to 5 for onDestroy.
     */
    public interface SDKLifecycleCallback {
        int INIT_STAGE = 1;
        int LOGIN_STAGE = 2;
        int LOGOUT_STAGE = 3;
        int ENTER_SERVER_STAGE = 4;
        int ON_DESTROY = 5;

        void onInit();

        void onLogin();

        void onLogout();

        void onEnterServer();

        void onDestroy();
    }

    /**
     * onForeground gets isLaunch, true only for the first foreground switch seen by this proxy;
     * onBackground follows each drop of the started-activity count to zero.
     */
    public interface AppStatusListener {
        void onForeground(boolean isLaunch);

        void onBackground();
    }

    /**
     * Null is ignored and duplicates are kept once; a listener added after a switch is not told
     * the current state.
     */
    public static void registerAppStatusListener(AppStatusListener listener) {
        if (listener != null) {
            mAppStatusListeners.add(listener);
        }
    }

    public static void unregisterAppStatusListener(AppStatusListener listener) {
        if (listener != null) {
            mAppStatusListeners.remove(listener);
        }
    }

    public static void registerSDKLifecycleCallbacks(SDKLifecycleCallback callback) {
        if (callback != null) {
            sdkLifecycleCallbacks.add(callback);
        }
    }

    public static void unregisterSDKLifecycleCallbacks(SDKLifecycleCallback callback) {
        if (callback != null) {
            sdkLifecycleCallbacks.remove(callback);
        }
    }

    /**
     * Calls the matching method on every registered callback, e.g. stage 2 calls onLogin on each;
     * an unknown stage such as 0 matches no case, so nothing is called. The iterator walks a
     * snapshot, so a callback can unregister itself without disturbing the loop.
     */
    public static void dispatchSDKLifecycleCallbacks(int stage) {
        if (sdkLifecycleCallbacks.isEmpty()) {
            return;
        }
        Iterator<SDKLifecycleCallback> callbackIterator = sdkLifecycleCallbacks.iterator();
        while (callbackIterator.hasNext()) {
            SDKLifecycleCallback callback = callbackIterator.next();
            switch (stage) {
                case SDKLifecycleCallback.INIT_STAGE:
                    callback.onInit();
                    break;
                case SDKLifecycleCallback.LOGIN_STAGE:
                    callback.onLogin();
                    break;
                case SDKLifecycleCallback.LOGOUT_STAGE:
                    callback.onLogout();
                    break;
                case SDKLifecycleCallback.ENTER_SERVER_STAGE:
                    callback.onEnterServer();
                    break;
                case SDKLifecycleCallback.ON_DESTROY:
                    callback.onDestroy();
                    break;
            }
        }
    }

    /**
     * Registers the one callback object that keeps foreground state; it is called once from
     * onCreate, and a second registration would count each activity twice.
     */
    private void registerActivityListener(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LogHelper.i(TAG, "onActivityCreated activity=" + activity);
                // Only the launch activity's intent is handled as an inbound deep link, first by
                // DeepLinkHandler and then by DeeplinkParamsCollector.
                if (PackageUtil.isLaunchActivity(activity)) {
                    LogHelper.i(TAG, "onActivityCreated intent=" + activity.getIntent());
                    // 处理启动Intent
                    DeepLinkHandler.handleInboundIntent(activity, activity.getIntent());
                    // 收集DeepLink参数
                    DeeplinkParamsCollector.Companion.collectFromIntent(activity.getApplicationContext(), activity.getIntent(), true);
                }
                // Set at creation as well as at resume, so getCurrentActivity has a value before
                // the first resume.
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogHelper.i(TAG, "onActivityStarted activity=" + activity);
                // Examples: cold start, count 0, so it arms; return from another app, count 0, so
                // it arms; a second activity while already foreground, count 1 and isForegroundNow
                // true, so it does not.
                if (foregroundActivityCount == 0
                        || !isForegroundNow) {
                    willSwitchToForeground = true;
                }
                // A restart after a configuration change uses up the flag instead of incrementing,
                // because the matching stop did not decrement.
                if (isChangingConfigActivity) {
                    isChangingConfigActivity = false;
                } else {
                    foregroundActivityCount += 1;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogHelper.i(TAG, "onActivityResumed activity=" + activity);
                AdPlatformManager.getInstance().onResume(activity);
                mCurrentActivity = activity;
                mCurrentActivityInForeground = true;
                // Reported only when the screen is interactive; if an activity resumes with the
                // screen off, the flag stays armed and a later resume reports the switch.
                if (willSwitchToForeground && isInteractive(activity)) {
                    isForegroundNow = true;
                    LogHelper.d(TAG, "switch to foreground");
                    notifyAppStatusListeners(true, isLaunch);
                    isLaunch = false;
                }
                // Disarmed only once foreground is confirmed, which keeps a pending switch alive
                // across resumes on a non-interactive screen.
                if (isForegroundNow) {
                    willSwitchToForeground = false;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogHelper.i(TAG, "onActivityPaused activity=" + activity);
                AdPlatformManager.getInstance().onPause(activity);
                // Only the tracked activity clears the flag; any other activity pausing leaves it
                // as it is.
                if (activity.equals(mCurrentActivity)) {
                    mCurrentActivityInForeground = false;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                LogHelper.i(TAG, "onActivityStopped activity=" + activity);
                // Example: two activities started gives count 2; rotating one stops it with
                // isChangingConfigurations true, so the count stays 2 and the new instance's start
                // clears the flag; stopping both normally goes 2 to 1 to 0, and only the last stop
                // reports background.
                if (activity.isChangingConfigurations()) {
                    isChangingConfigActivity = true;
                } else {
                    foregroundActivityCount -= 1;
                    if (foregroundActivityCount == 0) {
                        isForegroundNow = false;
                        notifyAppStatusListeners(false, isLaunch);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                LogHelper.i(TAG, "onActivitySaveInstanceState activity=" + activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogHelper.i(TAG, "onActivityDestroyed activity=" + activity);
                if (activity.equals(mCurrentActivity)) {
                    mCurrentActivity = null;
                    mCurrentActivityInForeground = false;
                }
            }
        });
    }

    /**
     * For each listener, foreground calls onForeground with isLaunch and otherwise onBackground;
     * isLaunch is unused on the background path.
     */
    private static void notifyAppStatusListeners(boolean foreground, boolean isLaunch) {
        if (mAppStatusListeners.size() > 0) {
            Iterator<AppStatusListener> listenerIterator = mAppStatusListeners.iterator();
            while (listenerIterator.hasNext()) {
                AppStatusListener listener = listenerIterator.next();
                if (foreground) {
                    listener.onForeground(isLaunch);
                } else {
                    listener.onBackground();
                }
            }
        }
    }

    /**
     * The activity serves as the context for the power service; true when the device is in an
     * interactive state.
     */
    private boolean isInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    private String getActivityName(final Activity activity) {
        return activity.getClass().getCanonicalName();
    }

    /**
     * Follows the tracked activity only: true from its resume until its pause or destroy.
     */
    public static boolean currentActivityInForeground() {
        return mCurrentActivityInForeground;
    }

    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Replaces the cached context, the first one getContext hands out.
     */
    public static void setCacheContext(Context context) {
        // A null here makes getContext fall through to the application and activity steps.
        sCachedBaseContext = context;
    }

    /**
     * 获取全局 Context
     * <p>
     * 优先级顺序：
     * 1. 缓存的 Context（从 attachBaseContext 中获取）- 最可靠
     * 2. application.getApplicationContext() - 标准方式
     * 3. 当前 Activity 的 getApplicationContext() - fallback
     * 4. 当前 Activity 本身 - 最后的 fallback
     */
    public static Context getContext() {
        // 1. 优先使用缓存的 Context（最可靠的方式）
        if (sCachedBaseContext != null) {
            LogHelper.d(TAG, "Using cached base context (most reliable): " + sCachedBaseContext);
            return sCachedBaseContext;
        }

        // 2. 尝试从 application.getApplicationContext() 获取
        if (application != null) {
            try {
                Context appContext = application.getApplicationContext();
                if (appContext != null) {
                    LogHelper.d(TAG, "Successfully got context from application.getApplicationContext()");
                    return appContext;
                } else {
                    LogHelper.w(TAG, "application.getApplicationContext() returned null, application=" + application);
                }
            } catch (Exception e) {
                // Any exception is logged and treated like a null result, moving on to the
                // activity fallback.
                LogHelper.e(TAG, "Exception when calling application.getApplicationContext(), application=" + application, e);
            }
        } else {
            LogHelper.w(TAG, "application is null when getting context");
        }

        // 3. 尝试从 Activity 获取（fallback）
        Activity currentActivity = getCurrentActivity();
        // Reached only when no context is cached and the application step gave nothing.
        if (currentActivity != null) {
            try {
                // 优先使用 applicationContext
                Context appContext = currentActivity.getApplicationContext();
                if (appContext != null) {
                    LogHelper.w(TAG, "Using activity.getApplicationContext() as fallback, activity=" + currentActivity.getClass().getSimpleName());
                    return appContext;
                }

                LogHelper.w(TAG, "activity.getApplicationContext() returned null, activity=" + currentActivity.getClass().getSimpleName());
                // 返回 Activity 本身作为最后的 fallback
                LogHelper.w(TAG, "Using activity directly as context fallback, activity=" + currentActivity.getClass().getSimpleName());
                return currentActivity;
            } catch (Exception e) {
                // An exception here skips the direct-activity fallback as well and leads to null.
                LogHelper.e(TAG, "Exception when calling activity.getApplicationContext(), activity=" + currentActivity.getClass().getSimpleName(), e);
            }
        } else {
            LogHelper.w(TAG, "getCurrentActivity() returned null");
        }

        // 4. 所有方法都失败，返回 null
        LogHelper.e(TAG, "All context acquisition methods failed, returning null");
        // Callers must handle null, which comes only when no context is cached, the application
        // gives none and there is no current activity or its lookup threw.
        return null;
    }
}
