/*
 * Serves as the single entry point for SDK event tracking. Each public track method checks that
 * init has run, then forwards its arguments to a TrackEventHandler. That handler is given an
 * analytics core that asks the registered EventInterceptors about each event before passing it to
 * RiverUnionAnalytics. init must run once, before any tracking: it builds the handler, the
 * AppsFlyer and Firebase channels, the app status listener and a background HandlerThread, and
 * calls made before it are dropped silently. While the app is in the foreground, that thread
 * reports play time every 180 seconds, and the background and foreground callbacks save and
 * restore the part of a period already played. Login and purchase calls also open and close named
 * flow tracks in FlowTrackManager, and UI shows and network load times are filtered through static
 * name lists and interceptors before being forwarded.
 */
package com.valtelin.sdk.core.monitor;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.valtelin.sdk.events.EventTrackCallback;
import com.valtelin.sdk.events.AnalyticsCore;
import com.valtelin.sdk.events.AnalyticsChannel;
import com.valtelin.sdk.events.TrackedEventListener;
import com.valtelin.sdk.events.EventInterceptor2;
import com.valtelin.sdk.events.EventFilter;
import com.valtelin.sdk.security.SignUtils;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.analytics.RiverUnionAnalytics;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.firebase.remoteconfig.ConditionEvent;
import com.valtelin.sdk.core.firebase.remoteconfig.DollarEvent;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.monitor.analytics.AnalyticsProvider;
import com.valtelin.sdk.core.monitor.constants.EventType;
import com.valtelin.sdk.core.monitor.dao.EventDao;
import com.valtelin.sdk.core.monitor.dao.WebOperationsDao;
import com.valtelin.sdk.core.monitor.filters.InvalidValueDataFilter;
import com.valtelin.sdk.core.monitor.flow.FlowTrack;
import com.valtelin.sdk.core.monitor.flow.FlowTrackManager;
import com.valtelin.sdk.core.monitor.flow.LoginFlowTrack;
import com.valtelin.sdk.core.monitor.flow.PurchaseFlowTrack;
import com.valtelin.sdk.core.monitor.flow.stage.StageIdFinder;
import com.valtelin.sdk.core.monitor.handler.TrackEventHandler;
import com.valtelin.sdk.core.monitor.interceptor.EventInterceptor;
import com.valtelin.sdk.core.monitor.interceptor.SDKEventLogInterceptor;
import com.valtelin.sdk.core.monitor.interceptor.SDKInvalidEventInterceptor;
import com.valtelin.sdk.core.monitor.interceptor.SDKTrackNetWorkInterceptor;
import com.valtelin.sdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.valtelin.sdk.core.monitor.listener.FirebaseConditionEventListener;
import com.valtelin.sdk.core.monitor.listener.RecordEventListener;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.share.SocialType;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.remoteconfig.RemoteConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Singleton obtained through getInstance. The constructor is private, and the static collections
 * below are shared by every caller, including the static nested DelegatingAnalytics, which reads
 * mEventInterceptors without a reference to the instance.
 */
public final class RiverDataMonitor implements IRiverDataMonitor {
    public static final String TAG = "RiverDataMonitor";

    /**
     * Consulted in insertion order by trackNetWorkLoadTime; the first interceptor returning true
     * for a URL and host header drops that load-time event. Copy-on-write lets add calls from any
     * thread proceed while a report is iterating. Because the list is static, entries added before
     * init are kept and run ahead of the one init appends.
     */
    private static final List<TrackNetworkInterceptor> mTrackNetworkInterceptors = new CopyOnWriteArrayList<>();
    /**
     * Checked by DelegatingAnalytics before each trackEvent overload reaches the wrapped
     * analytics. init appends an SDKInvalidEventInterceptor built from EventType.SDK_EVENT_TYPES
     * after any interceptors callers added earlier.
     */
    private static final List<EventInterceptor> mEventInterceptors = new CopyOnWriteArrayList<>();
    /**
     * Class-name fragments from addIgnoreUIShowList. trackUIShow drops a UI whose class name
     * contains any of them, even when the white list matched.
     */
    private static final Set<String> mShowUINameBlackList = new CopyOnWriteArraySet<>();
    /**
     * Class-name fragments from addUIShowList. trackUIShow reports a UI only if its class name
     * contains at least one of them, so while this set is empty no UI show is reported at all.
     */
    private static final Set<String> mShowUINameWhiteList = new CopyOnWriteArraySet<>();
    /**
     * Message code of the repeating play-time tick posted to mTrackPlayTimeHandler; onBackground
     * cancels the pending tick by removing messages with this code.
     */
    private static final int MSG_TRACK_PLAY_TIME = 55;
    /**
     * Length of one play-time period in milliseconds: 180 * 1000 = 180000, three minutes.
     */
    private static final long TRACK_PLAY_TIME_INTERVAL = 180 * 1000;
    /**
     * Upper bound of the range 1..7 accepted by trackUserActiveDays.
     */
    private static final int MAX_REPORT_ACTIVE_DAYS = 7;

    public static final String DATA_VERSION = "3.2";

    public static final String EVENTTYPE = "eventType";
    public static final String EVENTNAME = "eventName";
    public static final String EVENTVALUE = "eventValue";

    /**
     * Cap on how many times trackNDollars calls the handler for a single amount, whatever count
     * the configured base yields.
     */
    private static final int MAX_REPORT_DOLLAR_EVENT_TIMES = 100;
    public static final boolean DRY_RUN = false;

    // 最后一次追踪游玩时间时间戳
    private long mLastTrackPlayTime;
    /**
     * Current play id, replaced on every foreground callback, launch included. It stays null until
     * the first foreground, so getPlayId returns null before then; the atomic reference lets other
     * threads read it while the listener replaces it.
     */
    private AtomicReference<String> mPlayId = new AtomicReference<>();
    /**
     * Guards init so only the first call builds the handler, thread and listeners; later calls,
     * even with a different handler, change nothing.
     */
    private boolean mInited;
    private Context mContext;
    /**
     * Wraps RiverUnionAnalytics so every event tracked through it first passes the static
     * mEventInterceptors. This wrapper, not the raw core, is what init hands to the track handler.
     */
    private final AnalyticsCore mAnalytics = new DelegatingAnalytics(new RiverUnionAnalytics());
    /**
     * Null until init runs. The forwarding methods test it first, so calls made before init are
     * dropped without error.
     */
    private TrackEventHandler mTrackEventHandler;
    private HandlerThread mTrackPlayTimeThread;
    private Handler mTrackPlayTimeHandler;
    /**
     * Delay before the next play-time tick: the full 180000 ms after a tick, or the unplayed rest
     * of the period after a foreground.
     */
    private long mInterval = TRACK_PLAY_TIME_INTERVAL;
    // 游戏版本号
    private String mGameVersion = "";

    private RiverDataMonitor() {
    }

    /**
     * Registered in init. It cancels play-time ticks on background and restarts them on
     * foreground, so only foreground time is counted. Both callbacks use mTrackPlayTimeHandler, so
     * they rely on init having created it.
     */
    private LAASGlobalApplicationProxy.AppStatusListener mAppStatusListener = new LAASGlobalApplicationProxy.AppStatusListener() {

                @Override
                public void onBackground() {
                    // Play time in the current period, counted from the last tick, from init, or
                    // from the last foreground less the time saved before it. It is saved so the
                    // next foreground only waits out the rest of the 180 s period.
                    long ThroughTime = System.currentTimeMillis() - mLastTrackPlayTime;
                    LogHelper.i(TAG, "onBackground "  + "Current period through time=" + ThroughTime / 1000 + "s");

                    //返回后台后停止上报游戏时长。回到前台后根据记录情况发起
                    mTrackPlayTimeHandler.removeMessages(MSG_TRACK_PLAY_TIME);
                    //记录本次时间间隔累计游玩时长
                    EventDao.getInstance().saveThroughTimeInPeriod(mContext, ThroughTime);
                    trackEvent("custom_sdk_statistics", "app_background", new HashMap<String, Object>());
                }

                @Override
                public void onForeground(boolean isLaunch) {
                    LogHelper.i(TAG, "onForeground " + "isLaunch=" + isLaunch);

                    // 根据playId标记玩家游玩状态
                    generatePlayId();

                    // Restores the time already played in the interrupted period. Example:
                    // backgrounded 120 s into a period, 120000 was saved, so the next tick is
                    // posted after 180000 - 120000 = 60000 ms. mLastTrackPlayTime is set 120 s in
                    // the past, keeping the next background measurement continuous with the
                    // earlier part of the period.
                    long currentThroughTe = EventDao.getInstance().getThroughTimeInPeroid(mContext);
                    mInterval = TRACK_PLAY_TIME_INTERVAL - currentThroughTe;
                    mLastTrackPlayTime = System.currentTimeMillis() - currentThroughTe;
                    mTrackPlayTimeHandler.sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME, mInterval);
                    
                    // The launch foreground is not reported as app_foreground; only later returns
                    // from the background are.
                    if (!isLaunch) {
                        trackEvent("custom_sdk_statistics", "app_foreground", new HashMap<String, Object>());
                    }
                }
            };

    /**
     * Derives the id by signing the device uuid joined with the current time in milliseconds, so
     * each foreground yields a new value for the same device.
     */
    private void generatePlayId() {
        String uuid = SDKInformation.getInstance().getUuid();
        mPlayId.set(SignUtils.sign(uuid + System.currentTimeMillis()));

        LogHelper.i(TAG, "playId init success! playId=" + mPlayId);
    }

    /**
     * Double-checked locking: the unsynchronized test skips the lock once the instance exists. The
     * volatile field declared below makes the fully built instance visible to other threads.
     */
    public static RiverDataMonitor getInstance() {
        if (instance == null) {
            synchronized (RiverDataMonitor.class) {
                if (instance == null) {
                    instance = new RiverDataMonitor();
                }
            }
        }

        return instance;
    }

    private static volatile RiverDataMonitor instance;

    /**
     * Same as passing a null handler, which makes init fall back to a default TrackEventHandler.
     */
    public void init(Context context) {
        init(context, null);
    }

    /**
     * 建议Application的onCreate方法中，日志打点辅助Sdk初始化时调用
     */
    public void init(Context context, TrackEventHandler trackEventHandler) {
        if (!mInited) {
            // Only the application context is kept, so the long-lived singleton holds no Activity.
            mContext = context.getApplicationContext();
            // The built-in interceptors are appended to the static lists, after any that callers
            // added earlier, so those earlier ones are consulted first.
            addEventInterceptor(new SDKInvalidEventInterceptor(EventType.SDK_EVENT_TYPES));
            addTrackNetworkInterceptor(new SDKTrackNetWorkInterceptor());
            // Channels, listeners and filters are set up on the wrapper before the handler is
            // given it a few lines below.
            initAnalytics(context);

            mTrackEventHandler = trackEventHandler;
            if (mTrackEventHandler == null) {
                mTrackEventHandler = new TrackEventHandler();
            }

            mTrackEventHandler.setAnalytics(mAnalytics);
            // Starts the first play-time period at init time. No tick is posted here; the first
            // one is posted by the foreground callback.
            mLastTrackPlayTime = System.currentTimeMillis();

            // The cast requires the application context to be an Application, which is needed to
            // register the activity lifecycle callbacks.
            Application application = (Application) context.getApplicationContext();

            LAASGlobalApplicationProxy.registerAppStatusListener(mAppStatusListener);
            application.registerActivityLifecycleCallbacks(new RiverActivityLifecycleCallback());
            // Ticks run on this dedicated thread, so trackPlayTime is called off the main thread.
            mTrackPlayTimeThread = new HandlerThread("TrackPlayTime Thread");
            mTrackPlayTimeThread.start();
            mTrackPlayTimeHandler = new TrackPlayTimeHandler(mTrackPlayTimeThread.getLooper());
            WebOperationsDao.getInstance().init(mContext);
            StageIdFinder.getInstance().init();
            mInited = true;
        }
    }

    /**
     * Events go to two channels, AppsFlyer and Firebase. The recording and Firebase condition
     * listeners are passed to the core as tracked-event listeners, and InvalidValueDataFilter is
     * built for the SDK event types. The four-argument init is used, and DelegatingAnalytics
     * forwards it unchanged.
     */
    private void initAnalytics(Context context) {
        // 初始化元数据存储目标通道
        List<AnalyticsChannel> targetList = new ArrayList<>(2);
        targetList.add(AnalyticsProvider.APPSFLYER);
        targetList.add(AnalyticsProvider.FIREBASE);

        List<TrackedEventListener> listenerList = new ArrayList<>();
        listenerList.add(new RecordEventListener(context));
        listenerList.add(new FirebaseConditionEventListener());

        List<EventFilter> filterList = new ArrayList<>();
        filterList.add(new InvalidValueDataFilter(EventType.SDK_EVENT_TYPES));

        mAnalytics.init(context, listenerList, targetList, filterList);
        mAnalytics.setEventLogInterceptor(new SDKEventLogInterceptor());
    }

    /**
     * Null is ignored. Duplicates are not checked, so adding the same interceptor twice makes it
     * consulted twice.
     */
    @Override
    public void addEventInterceptor(EventInterceptor interceptor) {
        if (interceptor != null) {
            mEventInterceptors.add(interceptor);
        }
    }

    /**
     * Merges into the black list; the elements are copied in, so later changes to the caller's set
     * have no effect. Null is ignored.
     */
    @Override
    public void addIgnoreUIShowList(Set<String> classNameSet) {
        if (classNameSet != null) {
            mShowUINameBlackList.addAll(classNameSet);
        }
    }

    /**
     * Null is ignored; interceptors are consulted in the order they were added.
     */
    @Override
    public void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor) {
        if (interceptor != null) {
            mTrackNetworkInterceptors.add(interceptor);
        }
    }

    /**
     * Merges into the white list. Until this is called, trackUIShow reports nothing.
     */
    @Override
    public void addUIShowList(Set<String> classNameLSet) {
        if (classNameLSet != null) {
            mShowUINameWhiteList.addAll(classNameLSet);
        }
    }

    /**
     * 获取游戏版本号
     *
     * @return 游戏版本号
     */
    @Override
    public String getGameVersion() {
        return mGameVersion;
    }

    @Override
    public String getPlayId() {
        return mPlayId.get();
    }

    /**
     * 作用: 指定的事件是否已经上报成功
     *
     * @param event 事件名 eg: "login"
     * @return true 已经上报成功
     */
    @Override
    public boolean hasReportedEvent(String event) {
        // Returns false before init, so a false result does not distinguish an unreported event
        // from an uninitialised monitor.
        if (mTrackEventHandler != null) {
            return mTrackEventHandler.hasReportedEvent(event);
        }
        return false;
    }

    /**
     * 描述：设置游戏版本号
     *
     * @param gameVersion 游戏版本号
     */
    @Override
    public void setGameVersion(String gameVersion) {
        mGameVersion = gameVersion;
    }

    /**
     * 作用： 角色服增加
     */
    @Override
    public void trackAddServer(RoleData gameRoleInfo) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServer(gameRoleInfo);
        }
    }

    /**
     * 作用： 角色服增加（带扩展参数）
     */
    @Override
    public void trackAddServer(RoleData roleData, Map<String, Object> ext) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServer(roleData, ext);
        }
    }

    /**
     * 作用： 角色服增加失败
     */
    @Override
    public void trackAddServerFailed(RoleData roleData, int failType, String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServerFailed(roleData, failType, errorMsg);
        }
    }

    /**
     * 作用： 绑定回调成功
     */
    @Override
    public void trackBindCallback(String userType) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackBindCallback(userType);
        }
    }

    /**
     * 作用： 绑定回调（带上报参数）
     */
    @Override
    public void trackBindCallback(Map<String, Object> reportParams) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackBindCallback(reportParams);
        }
    }

    /**
     * 作用： 调用绑定action
     */
    @Override
    public void trackCallBind(String userType) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCallBind(userType);
        }
    }

    /**
     * 作用： 调用LAAS登录的action
     */
    @Override
    public void trackCallLogin(String userType) {
        // Starts a new login flow with null data and registers it with FlowTrackManager before
        // forwarding, so it is in place when the login callback looks it up under "login".
        if (mTrackEventHandler != null) {
            FlowTrack loginFlowTrack = new LoginFlowTrack();
            loginFlowTrack.startFlow(null);
            FlowTrackManager.setFlowTrack(loginFlowTrack);
            mTrackEventHandler.trackCallLogin(userType);
        }
    }

    /**
     * 调用支付事件
     */
    @Override
    public void trackCallPurchase(PurchaseInfo purchaseInfo) {
        // Same pattern for purchases. The flow is started with the purchase info and is closed by
        // trackPurchaseSuccess or the two-argument trackPurchaseFailed.
        if (mTrackEventHandler != null) {
            PurchaseFlowTrack purchaseFlowTrack = new PurchaseFlowTrack();
            purchaseFlowTrack.startFlow(purchaseInfo);
            FlowTrackManager.setFlowTrack(purchaseFlowTrack);
            mTrackEventHandler.trackCallPurchase(purchaseInfo);
        }
    }

    /**
     * LoadUrl失败
     */
    public void trackCaptchaLoadHtmlFailed(String url, int errCode, String errorMessage) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCaptchaLoadHtmlFailed(url, errCode, errorMessage);
        }
    }

    /**
     * 验证取消
     */
    public void trackCaptchaVerifyCancel(String userType) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCaptchaVerifyCancel(userType);
        }
    }

    /**
     * 验证失败情况
     */
    public void trackCaptchaVerifyFailed(String userType, String errCode, String errorMessage) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCaptchaVerifyFailed(userType, errCode, errorMessage);
        }
    }

    /**
     * 作用： 非叶节点的支付事件
     */
    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String action) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackConcretePurchase(purchaseInfo, action);
        }
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String eventName, String action) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackConcretePurchase(purchaseInfo, eventName, action);
        }
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String eventName, Map<String, Object> data) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackConcretePurchase(purchaseInfo, eventName, data);
        }
    }

    /**
     * 作用： 角色创建成功事件
     */
    @Override
    public void trackCreateCharacter(RoleData roleData) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCreateCharacter(roleData);
        }
    }

    /**
     * 作用： 角色创建失败事件
     */
    @Override
    public void trackCreateCharacterFailed(RoleData roleData, int failType, String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCreateCharacterFailed(roleData, failType, errorMsg);
        }
    }

    /**
     * 用户自定义事件上报
     *
     * @param eventType  事件类型 ,约定值使用EventType中的值
     * @param eventName  事件名称
     * @param properties 设置的额外信息
     */
    @Override
    public void trackEvent(String eventType, String eventName, Map<String, Object> properties) {
        // The app_background and app_foreground statistics events from the status listener come
        // through this overload.
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventType, eventName, properties);
        }
    }

    @Override
    public void trackEvent(String eventName) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventName);
        }
    }

    @Override
    public void trackEvent(String eventType, String eventName) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventType, eventName);
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventName, data);
        }
    }

    public void trackEventInSingleAnalytics(AnalyticsChannel target,
                                            String event,
                                            Map<String, Object> data,
                                            int flags,
                                            EventTrackCallback listener) {
        if (mTrackEventHandler != null) {
            // The flags and callback are passed to the handler untouched, together with the single
            // target channel.
            mTrackEventHandler.trackEventInSingleAnalytics(target, event, data, flags, listener);
        }
    }

    /**
     * 角色的第一次付费事件
     */
    @Override
    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackFirstPurchase(purchaseInfo);
        }
    }

    /**
     * 作用： 游戏事件
     */
    @Override
    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackGameEvent(eventType, eventName, eventValue);
        }
    }

    @Override
    @Deprecated
    public void trackInitEnd() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackInitEnd();
        }
    }

    @Override
    public void trackInvite(SocialType app, String errCode) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackInvite(app, errCode);
        }
    }

    /**
     * 作用： 登录回调事件
     */
    @Override
    @Deprecated
    public void trackLoginCallback(String userType) {
        // The event is forwarded first, then the open login flow, if any, is finished and removed.
        // A second callback therefore finds no flow and only forwards.
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginCallback(userType);
            FlowTrack loginFlowTrack = FlowTrackManager.getFlowTrack("login");

            if (loginFlowTrack != null) {
                loginFlowTrack.finishFlow();
                FlowTrackManager.removeFlowTrack("login");
            }
        }
    }

    /**
     * 作用： 登录回调事件（带上报参数）
     */
    @Override
    public void trackLoginCallback(Map<String, Object> reportParams) {
        // Same flow handling as the overload above; both overloads close the flow registered by
        // trackCallLogin.
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginCallback(reportParams);
            FlowTrack loginFlowTrack = FlowTrackManager.getFlowTrack("login");

            if (loginFlowTrack != null) {
                loginFlowTrack.finishFlow();
                FlowTrackManager.removeFlowTrack("login");
            }
        }
    }

    /**
     * 作用： 登录失败
     */
    @Override
    @Deprecated
    public void trackLoginFailed(UserType userType, int failType, String errorMsg) {
    }


    @Override
    public void trackLoginFailed(UserType userType, String failStage, int errorCode, String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginFailed(userType, failStage, errorCode, errorMsg);
        }
    }

    @Override
    public void trackLoginFailed(UserType userType, String failStage, int errorCode, String errorMsg,
                                 Map<String, Object> ext) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginFailed(userType, failStage, errorCode, errorMsg, ext);
        }
    }

    /**
     * 作用： 登录事件
     */
    @Override
    public void trackLoginStatus(String eventType, Map<String, Object> properties) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginStatus(eventType, properties);
        }
    }

    /**
     * 作用： 登录成功事件
     */
    @Override
    public void trackLoginSuccess(Map<String, Object> properties) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginSuccess(properties);
        }
    }

    /**
     * 作用： 监测广告变现事件
     */
    @Override
    public void trackMonetizationEvent(String eventType, String eventName, Map<String, Object> adInfoParams) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackMonetizationEvent(eventType, eventName, adInfoParams);
        }
    }

    /**
     * 作用: 按充值金额折算次数上报一元事件, 上报次数有上限
     *
     * @param dollars 充值价值
     */
    @Override
    public void trackNDollars(final float dollars) {
        // The amount is logged even before init, but nothing is tracked until the handler exists.
        LogHelper.i(TAG, "trackNDollars dollars=" + dollars);
        if (mTrackEventHandler != null) {
            // Reads the dollar-event condition from remote config. Nothing is reported when that
            // condition is missing, when dollars is zero or negative, or when isWork is not "1".
            ConditionEvent conditionEvent = RemoteConfigManager.getInstance().getConditionEvent(mContext);
            if (conditionEvent == null || dollars <= 0) {
                return;
            }

            DollarEvent dollarEvent = conditionEvent.getDollarEvent();
            if ((dollarEvent != null) && "1".equals(dollarEvent.getIsWork())) {
                try {
                    // The number of reports is dollars divided by the configured base, rounded up.
                    // Example: 25 dollars with base 10 gives 2.5, ceil 3, so three calls; 5000
                    // with base 1 gives 5000, capped to 100. A base that is not an integer string
                    // makes Integer.valueOf throw, and the catch below only prints the stack
                    // trace.
                    int times = (int) Math.ceil(1.0f * dollars / Integer.valueOf(dollarEvent.getBase()));
                    LogHelper.i(TAG, "一元事件需要上报的次数为" + times + "次");
                    int maxTimes = Math.min(times, MAX_REPORT_DOLLAR_EVENT_TIMES);
                    // The repeated calls run as one task on the shared executor, off the caller's
                    // thread. Each call passes the full amount, not a share of it.
                    ExecutorManager.getInstance().submitTask(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < maxTimes; i++) {
                                mTrackEventHandler.trackNDollars(dollars);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解密失败事件
     *
     * @param decryptType    解密类型
     * @param url            请求的链接
     * @param decryptContent 需要解密的内容
     * @param decryptKey     解密参数
     * @param errorMessage   解密错误信息
     */
    public void trackNetDecryptFailed(String decryptType, String url, String decryptContent,
                                      String decryptKey, String errorMessage) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackNetDecryptFailed(decryptType, url, decryptContent, decryptKey, errorMessage);
        }
    }

    /**
     * 加密失败事件
     *
     * @param encryptType  加密类型
     * @param url          加密请求的链接
     * @param needEncrypt  需要加密的内容
     * @param plainKey     加密参数
     * @param encryptError 加密错误信息
     */
    public void trackNetEncryptFailed(String encryptType, String url, String needEncrypt,
                                      String plainKey, String encryptError) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackNetEncryptFailed(encryptType, url, needEncrypt, plainKey, encryptError);
        }
    }

    /**
     * 作用： 网络错误事件
     */
    @Override
    public void trackNetErrorEvent(String eventType, String eventName, String properties, String errorMessage) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackNetErrorEvent(eventType, eventName, properties, errorMessage);
        }
    }

    /**
     * 作用： 网络加载时间事件
     */
    @Override
    public void trackNetWorkLoadTime(Map<String, Object> properties) {


        // A null map is dropped. The "hostHeader" entry is removed from the caller's map, so it is
        // used only for interception and never reaches the handler. The "url" entry must be a
        // String, or the cast throws ClassCastException.
        if (mTrackEventHandler != null && properties != null) {
            String url = (String) properties.get("url");
            Object hostHeaderValue = properties.remove("hostHeader");
            String hostHeader = hostHeaderValue == null ? "" : hostHeaderValue.toString();
            // Without a url no interceptor runs and the event is forwarded. Otherwise the first
            // interceptor that claims the url and host header ends the call.
            if (url != null) {
                for (TrackNetworkInterceptor interceptor : mTrackNetworkInterceptors) {
                    if (interceptor.intercept(url, hostHeader)) {
                        return;
                    }
                }
            }
            mTrackEventHandler.trackNetWorkLoadTime(properties);
        }
    }

    /**
     * 新版用户中心加载时长上报
     *
     * @param properties properties
     */
    public void trackNewUserCenterLoadTime(Map<String, Object> properties) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackNewUserCenterLoadTime(properties);
        }
    }

    /**
     * 作用： 事件操作
     */
    @Override
    public void trackOperationEvent(String eventName, Map<String, Object> properties) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackOperationEvent(eventName, properties);
        }
    }

    /**
     * 作用： 游玩时长事件
     */
    @Override
    public void trackPlayTime() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPlayTime();
        }
    }

    /**
     * 支付事件上报
     *
     * @param eventType     event name
     * @param purchaseInfo  purchase info
     * @param currencyParam currency param map
     */
    @Override
    public void trackPurchaseEvent(String eventType, PurchaseInfo purchaseInfo, Map<String, Object> currencyParam) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseEvent(eventType, purchaseInfo, currencyParam);
        }
    }

    /**
     * 作用： 监测支付
     */
    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, Map<String, Object> params) {
        // Finishes and removes the purchase flow after forwarding; the two overloads below that
        // take a platform leave the flow open.
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseFailed(purchaseInfo, params);
            FlowTrack purchaseFlowTrack = FlowTrackManager.getFlowTrack("purchase");
            if (purchaseFlowTrack != null) {
                purchaseFlowTrack.finishFlow();
                FlowTrackManager.removeFlowTrack("purchase");
            }
        }
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode,
                                    String msg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseFailed(purchaseInfo, platform, errorCode, msg);
        }
    }

    @Override
    @Deprecated
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform,
                                    Map<String, Object> params) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseFailed(purchaseInfo, platform, params);
        }
    }

    @Override
    public void trackPurchaseStatus(String eventValue, Map<String, Object> params) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseStatus(eventValue, params);
        }
    }

    /**
     * 作用： 监测支付
     */
    @Override
    public void trackPurchaseSuccess(PurchaseInfo purchaseInfo) {
        // Forwards first, then closes the purchase flow opened by trackCallPurchase, if one is
        // still registered.
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseSuccess(purchaseInfo);
            FlowTrack purchaseFlowTrack = FlowTrackManager.getFlowTrack("purchase");
            if (purchaseFlowTrack != null) {
                purchaseFlowTrack.finishFlow();
                FlowTrackManager.removeFlowTrack("purchase");
            }
        }
    }

    /**
     * 作用： 注册失败事件
     */
    @Override
    public void trackRegisterFailed(int failType, String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackRegisterFailed(failType, errorMsg);
        }
    }

    /**
     * 作用： 注册失败事件（带扩展参数）
     */
    @Override
    public void trackRegisterFailed(int failType, String errorMsg, Map<String, Object> ext) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackRegisterFailed(failType, errorMsg, ext);
        }
    }

    /**
     * 作用： 初始化结束事件
     */
    @Override
    public void trackSDKInit(Map<String, Object> properties) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackSDKInit(properties);
        }
    }

    @Override
    public void trackSDKRegister(UserType userType) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackSDKRegister(userType);
        }
    }

    /**
     * paramater type must be SocialType
     */
    @Override
    public void trackShare(SocialType socialType, String errCode) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackShare(socialType, errCode);
        }
    }

    /**
     * 作用： 展示隐私事件
     */
    @Override
    public void trackShowPrivacy() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackShowPrivacy();
        }
    }

    @Override
    public void trackUIShow(Object ui) {
        if (mTrackEventHandler != null) {
            // need starts true and is cleared only by a white-list match, so the early return
            // drops every UI not named in the white list. Example: white list {"Login"}, black
            // list {"LoginTip"}: a class named com.x.LoginActivity is reported,
            // com.x.LoginTipDialog is dropped by the black list, and com.x.ShopActivity is dropped
            // at the first check. A null ui never matches and is dropped.
            boolean need = true;
            for (String name : mShowUINameWhiteList) {
                if (ui != null && ui.getClass().getName().contains(name)) {
                    need = false;
                    break;
                }
            }

            if (need) {
                return;
            }

            for (String name : mShowUINameBlackList) {
                if (ui != null && ui.getClass().getName().contains(name)) {
                    return;
                }
            }

            mTrackEventHandler.trackUIShow(ui);
        }
    }

    @Override
    public void trackUseLoginCache(String eventType, Map<String, Object> properties) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackUseLoginCache(eventType, properties);
        }
    }

    /**
     * Description：通过留存数打点（玩家进入游戏的活跃情况）
     *
     * @param activeDays the days active
     */
    @Override
    public void trackUserActiveDays(int activeDays) {
        // Only days 1 through 7 are reported; 0, negative values and anything over 7 are dropped
        // silently.
        if (mTrackEventHandler != null && activeDays > 0 && activeDays <= MAX_REPORT_ACTIVE_DAYS) {
            mTrackEventHandler.trackUserActiveDays(activeDays);
        }
    }

    /**
     * 作用： 打开用户中心
     */
    @Override
    public void trackUserCenter(String actionName) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackUserCenter(actionName);
        }
    }

    /**
     * 作用： 视频压缩失败
     */
    @Override
    public void trackVideoCompressFailed(String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackVideoCompressFailed(errorMsg);
        }
    }

    /**
     * 作用： 视图按钮点击
     */
    @Override
    public void trackViewClick(Object activityOrDialog, View clickedView) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackViewClick(activityOrDialog, clickedView);
        }
    }

    /**
     * 网页加载失败
     */
    @Override
    public void trackWebLoadError(String targetUrl, String errType, int errCode) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackWebLoadError(targetUrl, errType, errCode);
        }
    }

    @Override
    public void trackWebLoadTime(Map<String, Object> properties) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackWebLoadTime(properties);
        }
    }

    /**
     * Runs on the TrackPlayTime thread. Each tick reports play time, starts a new period at the
     * current time, resets the delay to the full 180 s and reposts itself. Ticks continue until
     * onBackground removes the pending message.
     */
    private class TrackPlayTimeHandler extends Handler {

        public TrackPlayTimeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (MSG_TRACK_PLAY_TIME == msg.what) {
                LogHelper.i(TAG, "trackPlayTime interval time=" + (mInterval / 1000) + "s");
                //上报游玩时间
                trackPlayTime();
                // Resetting the period start here makes onBackground measure only the time since
                // this tick.
                mLastTrackPlayTime = System.currentTimeMillis();
                mInterval = TRACK_PLAY_TIME_INTERVAL;
                //保证下一次打点上报在 3分钟后
                sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME, mInterval);
            }
        }
    }

    /**
     * Static, so it holds no reference to the monitor and reads the static interceptor list
     * directly. Set-up calls pass straight through, while each trackEvent overload is skipped when
     * an interceptor claims the event.
     */
    private static class DelegatingAnalytics implements AnalyticsCore {

        private final AnalyticsCore delegate;

        public DelegatingAnalytics(AnalyticsCore service) {
            delegate = service;
        }


        /**
         * Returns true at the first interceptor that claims the event name and data, so later
         * interceptors are not consulted; with no interceptors nothing is blocked.
         */
        private boolean shouldIntercept(String eventName, Map<String, Object> data) {
            if (!mEventInterceptors.isEmpty()) {
                for (EventInterceptor interceptor : mEventInterceptors) {
                    if (interceptor.intercept(eventName, data)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * The three-argument init, without filters, is forwarded too; initAnalytics uses the
         * four-argument form below.
         */
        @Override
        public void init(Context context, List<TrackedEventListener> listenerList, List<AnalyticsChannel> targetList) {
            if (delegate != null) {
                delegate.init(context, listenerList, targetList);
            }
        }

        @Override
        public void setEventLogInterceptor(EventInterceptor2 interceptor) {
            if (delegate != null) {
                delegate.setEventLogInterceptor(interceptor);
            }
        }

        @Override
        public void trackEvent(String eventName, Map<String, Object> data) {
            // Interception happens before delegation, so the wrapped core never sees a blocked
            // event.
            if (delegate != null && !shouldIntercept(eventName, data)) {
                delegate.trackEvent(eventName, data);
            }
        }

        @Override
        public void init(Context context,
                         List<TrackedEventListener> listenerList,
                         List<AnalyticsChannel> targetList,
                         List<EventFilter> filterList) {
            if (delegate != null) {
                delegate.init(context, listenerList, targetList, filterList);
            }
        }

        @Override
        public void trackEvent(String eventName, Map<String, Object> data, int flags) {
            if (delegate != null && !shouldIntercept(eventName, data)) {
                delegate.trackEvent(eventName, data, flags);
            }
        }

        /**
         * When an interceptor blocks the event, the callback is not passed on, so this call
         * produces no callback for the caller.
         */
        @Override
        public void trackEvent(String eventName, Map<String, Object> data, int flags, AnalyticsChannel target, EventTrackCallback listener) {
            if (delegate != null && !shouldIntercept(eventName, data)) {
                delegate.trackEvent(eventName, data, flags, target, listener);
            }
        }
    }
}
