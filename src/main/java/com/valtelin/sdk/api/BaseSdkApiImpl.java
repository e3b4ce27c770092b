/*
 * Acts as the abstract base for the game-facing SDK API on Android. It turns game calls and
 * activity lifecycle events into calls on the ad, deep-link, share, login, locale, web-cache and
 * purchase managers, and many interface methods here only log so that channel subclasses can
 * override them. Purchases follow one path: an sqSDKInAppPurchase overload applies the fast-click
 * guard, builds a PurchaseInfo through createPurchaseInfo or convertPurchaseInfo, and hands it to
 * handlePurchase, which calls verifyPurchase, registers a wrapped result callback and launches
 * through the business that PurchaseBusinessFactory returns. The only instance state is roleData:
 * an ENTER_SERVER event sets it, the lifecycle callbacks clear it, and a return to the foreground
 * reads it to re-check purchase history.
 */
package com.valtelin.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.deeplink3.DeeplinkParamsCollector;
import com.valtelin.sdk.deeplink.DeepLinkHandler;
import com.valtelin.sdk.auth.AuthAction;
import com.valtelin.sdk.callback.CallbackUtils;
import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.callback.ResultCallback3;
import com.valtelin.sdk.callback.ResultDispatcher;
import com.valtelin.sdk.callback.StatusCallback;
import com.valtelin.sdk.config3.LaasGlobalKeys;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.entrance.LoginManager2;
import com.valtelin.sdk.appinstance.InstanceIdCallback;
import com.valtelin.sdk.core.login.dao.LoginDao;
import com.valtelin.sdk.eventbus.EventBus;
import com.valtelin.sdk.eventbus.EventSubscriber;
import com.valtelin.sdk.event2.SDKEvent;
import com.valtelin.sdk.event2.SdkEvent;
import com.valtelin.sdk.facebookshare.FacebookShareManager;
import com.valtelin.sdk.helper.PurchaseResultHelper;
import com.valtelin.sdk.helper.SDKLocaleUtil;
import com.valtelin.sdk.netlatency.PingManager;
import com.valtelin.sdk.platform.AdSdkManager;
import com.valtelin.sdk.purchase3.BasePurchaseBusiness;
import com.valtelin.sdk.purchase2.PurchaseBusinessFactory;
import com.valtelin.sdk.routing.Router;
import com.valtelin.sdk.share2.ShareAction;
import com.valtelin.sdk.share4.SocialShareManager;
import com.valtelin.sdk.share3.ShareConfig;
import com.valtelin.sdk.core.facebook.social.FacebookSocialActivity;
import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.cacheconfig.CacheExtensionConfig;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.PackageUtil;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.callback.OnGameActionCallback;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.callback.SDKCallbackInstance;
import com.valtelin.sdk.core.callback.ShowViewCallback;
import com.valtelin.sdk.core.eventbus.model.ThreadMode;
import com.valtelin.sdk.core.firebase.api.FirebaseWrapper;
import com.valtelin.sdk.core.jobservice.RiverJobManager;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.model.DataBundle;
import com.valtelin.sdk.core.model.DataMap;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.net.model.NetConfig;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.share.SocialType;
import com.valtelin.sdk.core.view.ExitDialog;
import com.valtelin.sdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.valtelin.sdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.valtelin.sdk.core.webveiew.model.CacheEntryData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation for a few APIs.
 */
public abstract class BaseSdkApiImpl implements SDKApi, PurchaseBusinessFactory.BusinessCreator {
    /**
     * Log tag passed to every LogHelper call in this class, so one filter on it captures the whole
     * API trace.
     */
    public static final String TAG = "LAASGlobalBaseApiImpl";

    /**
     * The role data received when entering a game server.
     */
    private volatile RoleData roleData = null;

    /**
     * Registers this object as the BusinessCreator of PurchaseBusinessFactory before any listener
     * is set up. Because the class is abstract, subclasses supply the creator methods, and
     * getPurchaseBusiness later reads its instance from the factory. The constructor then wires
     * three listeners that share the volatile roleData field: lifecycle callbacks that clear it,
     * an event subscriber that fills it, and a foreground listener that reads it.
     */
    public BaseSdkApiImpl() {
        PurchaseBusinessFactory.setFactory(this);
        // Destroy, init, login and logout all reset roleData to null, so a role from an earlier
        // session or account is never passed to the foreground purchase-history check.
        LAASGlobalApplicationProxy.registerSDKLifecycleCallbacks(new LAASGlobalApplicationProxy.SDKLifecycleCallback() {
            @Override
            public void onDestroy() {
                BaseSdkApiImpl.this.roleData = null;
            }

            @Override
            public void onInit() {
                BaseSdkApiImpl.this.roleData = null;
            }

            @Override
            public void onLogin() {
                BaseSdkApiImpl.this.roleData = null;
            }

            @Override
            public void onLogout() {
                BaseSdkApiImpl.this.roleData = null;
            }

            // Left empty on purpose: the role for a server entry arrives through the ENTER_SERVER
            // EventBus subscriber below, not through this lifecycle hook.
            @Override
            public void onEnterServer() {
            }
        });
        // Stores the RoleData posted under "ENTER_SERVER". The field is volatile so that this
        // write is visible to whichever thread later runs onForeground and reads it.
        EventBus.INSTANCE.register(new EventSubscriber<RoleData>(ThreadMode.POSTING, "ENTER_SERVER" , true, false, 0L, false) {
            @Override
            public void onReceive(RoleData event) {
                roleData = event;
            }
        });
        // The foreground branch runs the purchase-history check only when isLaunch is false. The
        // launch-time foreground event therefore skips it, and only later returns from the
        // background trigger it.
        LAASGlobalApplicationProxy.registerAppStatusListener(new LAASGlobalApplicationProxy.AppStatusListener() {
            @Override
            public void onBackground() {
                LogHelper.i(TAG, "AppStatusListener onBackground.");
            }

            @Override
            public void onForeground(boolean isLaunch) {
                LogHelper.i(TAG, "AppStatusListener onForeground isLaunch=" + isLaunch);
                if (!isLaunch) {
                    // roleData may still be null here, for example after a login and before any
                    // ENTER_SERVER event, and checkPurchaseHistory receives it unchanged together
                    // with whatever activity the proxy reports as current.
                    getPurchaseBusiness().checkPurchaseHistory(LAASGlobalApplicationProxy.getCurrentActivity(), roleData);
                }
            }
        });
    }

    /**
     * Convert parameters from bundle data into {@link PurchaseInfo} object.
     *
     * @param paramsBundle Bundle parameters.
     * @return {@link PurchaseInfo} object.
     */
    public PurchaseInfo convertPurchaseInfo(Context context, Bundle paramsBundle) {
        LogHelper.d(TAG, "convertPurchaseInfo context=" + context + " paramsBundle=" + paramsBundle);
        // A null bundle yields an empty PurchaseInfo rather than null. handlePurchase therefore
        // always gets an object, and the isValid check in verifyPurchase decides whether the
        // purchase goes ahead.
        if (paramsBundle == null) {
            return new PurchaseInfo();
        }
        // Missing keys fall back to defaults: purchaseType to 1 and every string to "". For
        // example, a bundle holding only productId "gem_100" produces purchaseType 1 with empty
        // role, server, order, currency, money, description and remark fields. Note that this path
        // reads the server under the key "serverId", whereas convertRoleData uses "serverCode".
        PurchaseInfo purchaseInfo = createPurchaseInfo(context,
                paramsBundle.getInt("purchaseType", 1),
                paramsBundle.getString("roleId", ""),
                paramsBundle.getString("roleName", ""),
                paramsBundle.getString("roleLevel", ""),
                paramsBundle.getString("serverId", ""),
                paramsBundle.getString("productId", ""),
                paramsBundle.getString("cpOrderId", ""),
                paramsBundle.getString("cpProductId", ""),
                paramsBundle.getString("tagCurrency", ""),
                paramsBundle.getString("tagMoney", ""),
                paramsBundle.getString("productDesc", ""),
                paramsBundle.getString("remark", ""));
        // openLimited is not a createPurchaseInfo parameter, so it is set after construction. A
        // subclass override of createPurchaseInfo still gets it. It defaults to false when the key
        // is absent.
        purchaseInfo.setOpenLimited(paramsBundle.getBoolean("openLimited", false));
        return purchaseInfo;
    }

    /**
     * Convert parameters from bundle data into {@link RoleData} object.
     *
     * @param bundle Bundle parameters.
     * @return {@link RoleData} object.
     */
    public RoleData convertRoleData(Bundle bundle) {
        LogHelper.d(TAG, "convertRoleData paramsBundle=" + bundle);
        // A null bundle gives an empty RoleData instead of null, so callers never need a null
        // check on the result.
        if (bundle == null) {
            return new RoleData();
        }
        String serverCode = bundle.getString("serverCode", "");
        String roleId = bundle.getString("roleId", "");
        String roleName = bundle.getString("roleName", "");
        String roleLevel = bundle.getString("roleLevel", "");
        String vipLevel = bundle.getString("vipLevel", "");
        String diamondBance = bundle.getString("diamonds", "");
        String castleLevel = bundle.getString("castleLevel", "");
        // Every value defaults to "" when its key is missing. The bundle key "diamonds" feeds the
        // sixth constructor argument, so the argument order must stay serverCode, roleId,
        // roleName, roleLevel, vipLevel, diamonds, castleLevel.
        return new RoleData(serverCode, roleId, roleName, roleLevel, vipLevel, diamondBance, castleLevel);
    }

    /**
     * Create a {@link PurchaseInfo} instance.
     * Override this method if necessary for subclass.
     *
     * @param context         Current context instance.
     * @param purchaseType    Purchase type.
     * @param roleId          player's role ID.
     * @param roleName        player's role name.
     * @param roleLevel       player's role level.
     * @param serverId        player's server ID.
     * @param productId       product ID.
     * @param cpOrderId       CP order ID.
     * @param cpProductId     CP product ID.
     * @param tagCurrency     currency type of the purchase.
     * @param tagMoney        money for the purchase.
     * @param productDesc     product's description.
     * @param remark          purchase extras.
     * @return a {@link PurchaseInfo} instance.
     */
    protected PurchaseInfo createPurchaseInfo(Context context, int purchaseType,
                                              String roleId, String roleName, String roleLevel, String serverId,
                                              String productId, String cpOrderId, String cpProductId,
                                              String tagCurrency, String tagMoney, String productDesc,
                                              String remark) {
        // Logs every argument, the remark included, at debug level before the object is built.
        LogHelper.d(TAG, "createPurchaseInfo context=" + context + " purchaseType=" + purchaseType + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " cpProductId=" + cpProductId + " tagCurrency=" + tagCurrency + " tagMoney=" + tagMoney + " productDesc=" + productDesc + " remark=" + remark);
        // The eighth constructor argument is passed as null; it sits between cpOrderId and
        // cpProductId, so keep that position when adding or reordering parameters.
        PurchaseInfo purchaseInfo = new PurchaseInfo(purchaseType, roleId, roleName, roleLevel, serverId, productId, cpOrderId, null, cpProductId,
                tagCurrency, tagMoney, productDesc, remark);
        // Purchase mode comes from the settings resolved for the given context, and platform from
        // the publish store. Both are read when the object is created, so every PurchaseInfo built
        // here carries the values current at call time, and a subclass override should set them
        // too.
        purchaseInfo.setPurchaseMode(SDKInformation.getInstance().getRiverSDKSettings(context).getPurchaseMode());
        purchaseInfo.setPlatform(SDKInformation.getInstance().getPublishStore());
        return purchaseInfo;
    }

    /**
     * Interface for callback to handle error information.
     *
     * @param status   operation result status.
     * @param msg      error message.
     * @param callback callback.
     */
    public void errorCallback(int status, String msg, ResultCallback3 callback) {
        // Used as the single error path by sqSDKGetDeepLinkData, for both its onError and
        // onFailure results.
        LogHelper.d(TAG, "errorCallback statusCode=" + status + " msg=" + msg + " callback=" + callback);
        // Only delegates; a null callback is handled however ResultDispatcher handles it.
        ResultDispatcher.dispatch(status, msg, callback);
    }

    /**
     * Initialize facebook SDK.
     *
     * @param appContext context.
     */
    public void facebookInit(Context appContext) {
        // The Facebook app id comes from the SDK config map under FACEBOOK_APP_ID and is passed to
        // configureFacebook as-is, before a fresh AuthAction is bound to the FACEBOOK platform and
        // initialized.
        LogHelper.d(TAG, "facebookInit context=" + appContext);
        // Configure the Facebook app id, then initialize the platform.
        String appId = SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID");
        PlatformInfo.configureFacebook(appId);
        new AuthAction()
                .setPlatform(PlatformInfo.Platform.FACEBOOK)
                .init(appContext);
    }

    /**
     * Gets related billing business instance.
     *
     * @return billing business instance.
     */
    public BasePurchaseBusiness getPurchaseBusiness() {
        LogHelper.d(TAG, "getPurchaseBusiness");
        // Nothing is cached in this class: each call asks the factory again, so the foreground
        // check, handlePurchase and the SKU query all use whatever default business the factory
        // holds at that moment.
        return PurchaseBusinessFactory.getDefaultBusiness();
    }

    /**
     * Handles the initialization of SDK.
     *
     * @param appContext       context.
     * @param metaDataBundle   meta data bundle.
     * @param initCallback     callback.
     */
    public void handleInit(Context appContext, DataBundle metaDataBundle, final SDKCallback initCallback) {
        LogHelper.d(TAG, "handleInit context=" + appContext + " metaDataBundle=" + metaDataBundle + " initCallback=" + initCallback);
        // metaDataBundle is read unconditionally, so it must be non-null even when initCallback is
        // null. appContext is used only inside the callback branch.
        String pid = metaDataBundle.getStringData(LaasGlobalKeys.PID);
        String channelId  = metaDataBundle.getStringData(LaasGlobalKeys.PUBLISH_PLATFORM);
        // With a null initCallback the method only reads the two metadata values and reports
        // nothing.
        if (initCallback != null) {
            Map<String, String> infos = new HashMap<String, String>();
            infos.put("packageName", appContext.getPackageName());
            infos.put("gid", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
            infos.put("ptCode", SDKInformation.getInstance().getConfigMap().getStringData("PTCODE"));
            infos.put("device", SDKInformation.getInstance().getDeviceId(appContext));
            infos.put("pid", pid);
            infos.put("channelId", channelId);
            LogHelper.i(TAG, "---init callback params---");
            LogHelper.i(TAG, infos);
            LogHelper.i(TAG, "---init callback params---");
            // Reports status 1 with six keys: packageName, gid (from config key PRODUCTID),
            // ptCode, device, pid and channelId. pid and channelId come from the metadata bundle,
            // and the rest come from the context and SDKInformation.
            initCallback.onResult(1, infos);
        }
    }

    /**
     * Sub class can override this method, if special settings required, while the
     * default implementation will be enough in most cases.
     *
     * @param activity activity instance.
     * @param purchaseInfo purchase information object.
     * @param purchaseSDKCallback callback.
     */
    protected void handlePurchase(Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback purchaseSDKCallback) {
        LogHelper.d(TAG, "handlePurchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + purchaseSDKCallback);
        // The dialog color comes from the overridable hook, which returns -1 by default. It is
        // computed before verification because both the failure report and the wrapped success
        // callback need it.
        int colorId = getPurchaseErrDialogThemeColorRes(activity.getApplicationContext());
        VerifyResult result = verifyPurchase(activity, purchaseInfo);
        // On a failed check the caller is told through PurchaseResultHelper with the VerifyResult
        // status and message, and no purchase is launched. For example, a logged-out user gets
        // status 0 and a message starting with "[10002]".
        if (!result.isValid()) {
            PurchaseResultHelper.reportPurchaseResult(activity, colorId, purchaseInfo, result.getStatusCode(), result.getMsg(), purchaseSDKCallback);
            return;
        }

        // The wrapped callback goes into the PURCHASE slot of SDKCallbackInstance, replacing
        // whatever an earlier purchase left there. launchPurchase itself receives the caller's
        // purchaseSDKCallback unchanged.
        SDKCallback callback = PurchaseResultHelper.createCallback(activity, purchaseInfo, colorId, purchaseSDKCallback);
        // The slot is filled before launchPurchase is called, so it is already in place when the
        // launch starts.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);
        getPurchaseBusiness().launchPurchase(activity, purchaseInfo, purchaseSDKCallback);
    }

    /**
     * Ad SDK initialization to support advertisement.
     *
     * @param url          URL address.
     * @param applicationContext context.
     * @param configMap    configuration data map.
     */
    public void initAdSdk(String url, Context applicationContext, DataMap configMap) {
        LogHelper.d(TAG, "initAdSdk installUrl=" + url + " context=" + applicationContext + " sdkConfigMap=" + configMap);
        // The sign input is gameId, gameCode, timeStamp and key concatenated in that order; with
        // gameId "100", gameCode "gc", timeStamp "T" and key "K" the signed string is "100gcTK".
        // The secret key itself never goes into the bundle; only the timestamp and the resulting
        // sign do, so any change to the order alters every sign.
        String timeStamp = CommonUtils.currentTimestamp();
        String key = configMap.getStringData("SECRETKEY");
        String gameId = configMap.getStringData("PRODUCTID");
        String gameCode = configMap.getStringData("GAMECODE");
        String sign = SignUtil.sign(gameId + gameCode + timeStamp + key);

        // The ad SDK receives these five keys, together with the full configMap and the
        // application context.
        Bundle installBundle = new Bundle();
        installBundle.putString("gameId", gameId);
        installBundle.putString("timeStamp", timeStamp);
        installBundle.putString("gameCode", gameCode);
        installBundle.putString("sign", sign);
        installBundle.putString("url", url);
        AdSdkManager.getInstance().initAdSdk(applicationContext, configMap, installBundle);
    }

    /**
     * Initialize SDK locale.
     *
     * @param applicationContext context.
     */
    public void initSDKLocale(Context applicationContext) {
        LogHelper.d(TAG, "initSDKLocale context=" + applicationContext);
        // Priority order: a non-zero locale already saved in UserInformation wins, since zero
        // means none was set. Otherwise a numeric language from the SDK settings is parsed and
        // saved back, so later calls take the first branch. Failing both, the value from
        // getOrientation is used. For example, a settings value "3" leads to setAppLocale(3) and
        // then configResources with 3. A non-numeric settings value makes Integer.parseInt throw
        // NumberFormatException.
        int appLocale = UserInformation.getInstance().getAppLocale();
        if (appLocale != 0) {
            // Dynamic config by sqSDKSetLocalLanguage method.
            Configuration config = SDKLocaleUtil.configResources(applicationContext, appLocale);
            SDKLocaleUtil.configAppLanguage(config.locale.getLanguage(), config.locale.toString());
        } else {
            String sdkAppLocale = SDKInformation.getInstance().getRiverSDKSettings(applicationContext).getAppLanguage();
            if (StringUtils.isNotEmpty(sdkAppLocale)) {
                int locale = Integer.parseInt(sdkAppLocale);
                UserInformation.getInstance().setAppLocale(locale);
                Configuration config = SDKLocaleUtil.configResources(applicationContext, locale);
                SDKLocaleUtil.configAppLanguage(config.locale.getLanguage(), config.locale.toString());
            } else {
                String orientationValue = SDKInformation.getInstance().getOrientation();
                SDKLocaleUtil.configAppLanguage(orientationValue, orientationValue);
            }
        }
    }

    /**
     * init WebInterceptor.
     *
     * @param applicationContext context.
     * @param pubChannel public channel.
     * @param tClass interceptor class.
     */
    public void initWebInterceptor(Context applicationContext, String pubChannel, Class tClass) {
        // Each publish channel gets its own cache folder under the app cache directory, and static
        // assets are read from the "static" asset dir.
        LogHelper.d(TAG, "initWebInterceptor context=" + applicationContext
                + " platform=" + pubChannel + " interceptorClazz=" + tClass);
        CacheExtensionConfig cacheExtentionConfig = new CacheExtensionConfig();
        String cachePath =  applicationContext.getCacheDir().getAbsolutePath() + File.separator + pubChannel;
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(applicationContext);
        builder.setAssetDir("static").setCacheExtensionConfig(cacheExtentionConfig).setCachePath(cachePath);

        WebViewCacheInterceptor interceptor = null;
        // tClass must have a public constructor taking a WebViewCacheInterceptor.Builder. If
        // reflection or the cast fails, the exception is printed and interceptor stays null, and
        // that null value is still what init receives below.
        try {
            Constructor constructor = tClass.getConstructor(new Class[]{WebViewCacheInterceptor.Builder.class});
            interceptor = (WebViewCacheInterceptor)constructor.newInstance(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebViewCacheInterceptorInst.getInstance().init(interceptor);

        // Requested right after init, so it relies on the instance just configured. All three
        // outcomes are only logged, and nothing is reported back to the caller.
        WebViewCacheInterceptorInst.getInstance().getStaticResourceList(new RequestCallback<CacheEntryData>() {
            @Override
            public void onError(int extra, String msg) {
                LogHelper.i(TAG, "getStaticResourceList onError msg=" + msg);
            }

            @Override
            public void onFailure(int status, String msg) {
                LogHelper.i(TAG, "getStaticResourceList onFailure msg=" + msg);
            }

            @Override
            public void onSuccess(int status, CacheEntryData data) {
                LogHelper.i(TAG, "getStaticResourceList success");
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result goes to both share managers in turn, whatever the requestCode, so each
        // manager must recognise its own request codes.
        LogHelper.d(TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        // Forward the result to the share managers.
        SocialShareManager.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
        FacebookShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Activity activity) {
        LogHelper.d(TAG, "onCreate activity=" + activity);
        // Output the app's keyHash.
        LogHelper.i(TAG, "the app keyhash: " + PackageUtil.getKeyHash(activity));
        DeepLinkHandler.handleInboundIntent(activity, activity.getIntent());
        AdSdkManager.getInstance().startInstallReport(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Teardown runs in this order: lifecycle dispatch, router, ad manager, SDK and user info
        // reset, realtime login cleared, share managers released, and jobs cancelled last. The
        // lifecycle callbacks registered in the constructor include an onDestroy that clears
        // roleData.
        LogHelper.d(TAG, "onDestroy activity=" + activity);
        // Application life cycle notify (5: destroy).
        LAASGlobalApplicationProxy.dispatchSDKLifecycleCallbacks(5);
        // Process related business.
        Router.getInstance().destroy();

        AdSdkManager.getInstance().onActivityCreated(activity);

        // These two singletons are the ones onResume sets up again through initOnce and init.
        SDKInformation.getInstance().reset();
        UserInformation.getInstance().clearInfo(activity.getApplicationContext());
        new LoginDao().clearRealtimeLogin(activity.getApplicationContext());
        SocialShareManager.getInstance().release(activity.getApplicationContext());
        // init(Context) logs the share action out, which is how the share helpers release.
        FacebookShareManager.getInstance().init(activity.getApplicationContext());

        // Cancelling all scheduled jobs comes last, after every manager above has been released.
        RiverJobManager.getInstance().cancelAll();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent activity=" + activity + " intent=" + intent);
        // Intents that arrive after creation go to DeeplinkParamsCollector, whereas onCreate sends
        // the launch intent to DeepLinkHandler.
        DeeplinkParamsCollector.INSTANCE.collectFromIntent(activity, intent, false);
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause activity=" + activity);
        AdSdkManager.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onResume(Activity activity) {
        LogHelper.d(TAG, "onResume activity=" + activity);
        // The ad refresh runs first; SDKInformation is then initialized with the configuration
        // class given by its fully qualified name as a string, followed by UserInformation.
        AdSdkManager.getInstance().refreshAppsOnResume(activity);
        SDKInformation.getInstance().initOnce(activity, "com.valtelin.sdk.core.config.SDKConfig");
        UserInformation.getInstance().init(activity);
        // Resume print.
        LogHelper.resumePrint(activity.getApplicationContext());
    }

    @Override
    public void onStart(Activity activity) {
        LogHelper.d(TAG, "onStart activity=" + activity);
        AdSdkManager.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop activity=" + activity);
        AdSdkManager.getInstance().onActivityStopped(activity);
    }

    @Override
    public void setScreenOrientation(int screenOrientation) {
        LogHelper.d(TAG, "setScreenOrientation orientation=" + screenOrientation);
        // Only stored in UserInformation; nothing is redrawn here.
        UserInformation.getInstance().setScreenOrientation(screenOrientation);
    }

    @Override
    public void showSharePanel(Activity activity, String text, Uri uri, SDKCallback callback) {
        LogHelper.d(TAG, "showSharePanel activity=" + activity + " title=" + text + " imgUri=" + uri + " callback=" + callback);
        // Each short showSharePanel overload funnels into the six-argument version with the unused
        // slots set to null. In this class that version only logs, so no panel appears unless a
        // subclass overrides it.
        showSharePanel(activity, text, null, uri, null, callback);
    }

    @Override
    public void sqSDKExitGame(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKExitGame activity=" + activity + " callback=" + callback);
        // Show exit dialog.
        ExitDialog.show(activity, callback);
    }

    @Override
    public void sqSDKFBInGameFriendInfo(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFBInGameFriendInfo activity=" + activity + " callback=" + callback);
        // Fetch friends from facebook.
        SocialShareManager.getInstance().loginFacebook(activity, callback);
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetDeepLinkData activity=" + activity + " intent=" + intent + " callback=" + callback);
        // Error and failure both go through errorCallback, but success calls callback.onResult
        // directly, so callback must be non-null on that path.
        SocialShareManager.getInstance().fetchDeepLink(activity, intent, new RequestCallback<Map<String, String>>() {
            @Override
            public void onError(int extra, String msg) {
                errorCallback(extra, msg, callback);
            }

            @Override
            public void onFailure(int status, String errorMsg) {
                errorCallback(status, errorMsg, callback);
            }

            @Override
            public void onSuccess(int status, Map<String, String> result) {
                callback.onResult(status, result);
            }
        });
    }

    @Override
    public void sqSDKGetFirebaseToken(Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetFirebaseToken activity=" + activity + " callback=" + callback);
        // With a null callback no token request is made at all. On failure the wrapper's code is
        // returned with a "msg" entry; on success status 1 is returned with the token under
        // "fcmToken".
        if (callback != null) {
            FirebaseWrapper.getInstance().getInstanceId(activity, new InstanceIdCallback<String>() {
                @Override
                public void onFailed(int code, String msg) {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("msg", msg);
                    callback.onResult(code, data);
                }

                @Override
                public void onSuccess(String s) {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("fcmToken",s);
                    callback.onResult(1, data);
                }
            });
        }
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + remark + " callback=" + callback);
        // Fills cpProductId with "" and purchaseType with 1, then goes straight to the full
        // overload, which applies the fast-click guard.
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", remark, 1, callback);
    }

    @Override
    public void sqSDKInit(Activity activity) {
        LogHelper.d(TAG, "sqSDKInit activity=" + activity);
        // Delegates to the two-argument overload with null as its second argument.
        sqSDKInit(activity, null);
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInviteFBFriends activity=" + activity + " title=" + title + " message=" + message + " callback=" + callback);
        // Invite friends to play this game.
        SocialShareManager.getInstance().inviteFacebookFriends(activity, title, message, callback);
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(final Activity activity) {
        LogHelper.d(TAG, "sqSDKPresentNaverSDKMainView activity=" + activity);
        // Naver is configured once, from three string resources, and only when all three are
        // non-empty; otherwise an error is logged and nothing opens. Once configured, later calls
        // skip the resource reads and open the share view directly. The appIdConfigs map must hold
        // an entry for NAVER, because isConfigured is called on it without a null check.
        if (!PlatformInfo.appIdConfigs.get(PlatformInfo.Platform.NAVER).isConfigured()) {
            String loungeId = ResourceUtils.getString(activity.getApplicationContext(), "laasglobal_naver_cafeId");
            String clientId = ResourceUtils.getString(activity.getApplicationContext(), "laasglobal_naver_clientId");
            String clientSecret = ResourceUtils.getString(activity.getApplicationContext(), "laasglobal_naver_clientSecret");
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView loungeId=" + loungeId);
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientId=" + clientId);
            // The secret itself is never written to the log.
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientSecret=" + (StringUtils.isNotEmpty(clientSecret) ? "******" : ""));
            if (StringUtils.isNotEmpty(clientId) && StringUtils.isNotEmpty(loungeId) && StringUtils.isNotEmpty(clientSecret)) {
                PlatformInfo.configureNaver(loungeId, clientId, clientSecret, PackageUtil.getAppName(activity.getApplicationContext()));
                new ShareAction().setPlatform(PlatformInfo.Platform.NAVER).shareDefault(activity);
            } else {
                LogHelper.e(TAG, "sqSDKPresentNaverSDKMainView the params is empty!");
            }
        } else {
            new ShareAction().setPlatform(PlatformInfo.Platform.NAVER).shareDefault(activity);
        }
    }

    @Override
    public void sqSDKReportNetworkLatency(Activity activity, NetConfig netConfig) {
        LogHelper.d(TAG, "sqSDKReportNetworkLatency activity=" + activity + " netConfig=" + netConfig);
        // A null netConfig is logged and ignored. sqSDKStopReportNetworkLatency ends what
        // PingManager.start begins.
        if (netConfig == null) {
            LogHelper.e(TAG, "sqSDKReportNetworkLatency the netConfig is null!");
            return;
        }
        // Ping and check latency.
        PingManager.INSTANCE.start(activity, netConfig);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " serverCode=" + serverCode);
        // Delegates to the four-argument overload with "" for the two trailing values.
        sqSDKReportServerCode(activity, serverCode, "", "");
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, final List<String> skuIds, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRequestGoogleSkuDetail activity=" + activity + " skuList=" + skuIds + " callback=" + callback);
        // Defaults the query type to 1 for callers that pass only the SKU list.
        sqSDKRequestGoogleSkuDetail(activity, 1, skuIds, callback);
    }

    @Override
    public void sqSDKSetGameActionCallback(OnGameActionCallback callback) {
        LogHelper.d(TAG, "sqSDKSetGameActionCallback callback=" + callback);
        // A null callback is rejected, so the GAME_ACTION slot keeps whichever callback was
        // registered before.
        if (callback == null) {
            LogHelper.e(TAG, "sqSDKSetGameActionCallback the callback is null!");
            return;
        }
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.GAME_ACTION, callback);
    }

    @Override
    public void sqSDKSetGameVersion(String gameVersion) {
        LogHelper.d(TAG, "sqSDKSetGameVersion version=" + gameVersion);
        // The version is kept by RiverDataMonitor.
        RiverDataMonitor.getInstance().setGameVersion(gameVersion);
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int localLanguageIso) {
        // The value is saved before resources are reconfigured. Because it is non-zero in normal
        // use, later initSDKLocale calls take their first branch and reapply it; passing 0 instead
        // would make initSDKLocale fall back to the settings value.
        LogHelper.d(TAG, "sqSDKSetLocalLanguage activity=" + activity + " iso=" + localLanguageIso);
        LogHelper.i(TAG, "sqSDKSetLocalLanguage iso = " + localLanguageIso);
        UserInformation.getInstance().setAppLocale(localLanguageIso);
        Configuration config = SDKLocaleUtil.configResources(activity.getApplicationContext(), localLanguageIso);
        SDKLocaleUtil.configAppLanguage(config.locale.getLanguage(), config.locale.toString());
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType socialType, final String title, final String shareUrl, final Uri imgUri, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType + " title=" + title + " shareUrl=" + shareUrl + " imgUri=" + imgUri + " callback=" + callback);
        // The share runs in a Runnable on the main thread, so this method can return before
        // sharing starts, and the outcome arrives only through callback.
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SocialShareManager.getInstance().share(activity, socialType, title, shareUrl, imgUri, null, callback);
            }
        });
    }

    @Override
    public void sqSDKStopReportNetworkLatency(Activity activity) {
        LogHelper.d(TAG, "sqSDKStopReportNetworkLatency activity=" + activity);
        // Stops the pinging that sqSDKReportNetworkLatency started.
        PingManager.INSTANCE.stopPing();
    }

    @Override
    public void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventType=" + eventType + " eventName=" + eventName + " eventValue=" + eventValue);
        // The event is logged at both debug and info level before it is passed to
        // RiverDataMonitor.
        LogHelper.i(TAG, "sqSDKTrackGameEvent eventType=" + eventType + ",eventName=" + eventName + ",eventValue=" + eventValue);
        RiverDataMonitor.getInstance().trackGameEvent(eventType, eventName, eventValue);
    }

    @Override
    public boolean sqSDKhasLogin() {
        LogHelper.d(TAG, "sqSDKhasLogin");
        // Login state here comes from LoginManager2, while verifyPurchase checks
        // UserInformation.getLoginStatus instead.
        return LoginManager2.isLoggedIn();
    }

    /**
     * Verify information for the purchase invoking.
     *
     * @param activity Activity instance.
     * @param purchaseInfo {@link PurchaseInfo} purchase information.
     * @return {@link VerifyResult} verify result.
     */
    protected VerifyResult verifyPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d(TAG, "verifyPurchase activity=" + activity + " purchaseInfo=" + purchaseInfo);
        // The login check runs first, so a logged-out user with bad parameters sees the login
        // message. Both failures carry status 0 and success carries 1. The login message is
        // "[10002]" prefixed to the localized r1_toast_login_info text.
        if (!UserInformation.getInstance().getLoginStatus()) {
            // If not login, then return error result.
            LogHelper.w(TAG, "handlePurchase not login!");
            String errorTip = ResourceUtils.getString(activity, "r1_toast_login_info");
            errorTip = "[10002]" + errorTip;
            return new VerifyResult(false, 0, errorTip);
        }
        // Catches both a null PurchaseInfo and one whose own isValid check fails, such as the
        // empty object convertPurchaseInfo returns for a null bundle.
        if (purchaseInfo == null || !purchaseInfo.isValid()) {
            LogHelper.w(TAG, "handlePurchase params is invalid!!");
            String errorTip = ResourceUtils.getString(activity, "r1_gp_purchase_error");
            return new VerifyResult(false, 0, errorTip);
        }
        return new VerifyResult(true, 1, "SUCCESS");
    }

    /**
     * Wraps a login callback: after forwarding the result, a successful login
     * dispatches the login lifecycle callbacks, and a LOGIN event is posted.
     *
     * @param activity   Activity instance.
     * @param callback   callback.
     * @return wrapped callback.
     */
    public SDKCallback wrapLoginSDKCallback(Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "wrapLoginSDKCallback activity=" + activity + " sdkCallback=" + callback);
        // A weak reference keeps the posted event from holding the activity alive; a null activity
        // gives a null reference inside the event.
        final WeakReference<Activity> activityReference = activity != null ? new WeakReference<Activity>(activity) : null;
        return new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> data) {
                // The caller's callback runs first, before the lifecycle dispatch and the event.
                // callback and data must be non-null, because data.get("msg") is read on every
                // result.
                callback.onResult(statusCode, data);
                if (statusCode == 1) {
                    // 2: login.
                    LAASGlobalApplicationProxy.dispatchSDKLifecycleCallbacks(2);
                }
                // The LOGIN event is posted for every status code, failures included, while the
                // lifecycle dispatch happens only for status 1.
                EventBus.INSTANCE.post(new SdkEvent("LOGIN", new SDKEvent(statusCode, data.get("msg"), data, activityReference)));
            }
        };
    }

    @Override
    public void showSharePanel(Activity activity, String title, String shareUrl, SDKCallback callback) {
        LogHelper.d(TAG, "showSharePanel activity=" + activity + " title=" + title + " shareUrl=" + shareUrl + " callback=" + callback);
        // Forwards to the six-argument showSharePanel with shareUrl filled and both image slots
        // null.
        showSharePanel(activity, title, null, null, shareUrl, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + remark + " purchaseType=" + purchaseType + " callback=" + callback);
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", remark, purchaseType, callback);
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int type, List<String> skuList, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRequestGoogleSkuDetail activity=" + activity + " type=" + type + " skuList=" + skuList + " callback=" + callback);
        // The query uses the application context. onError is routed into onFailure, so both
        // produce a map with only "msg" plus the status, while success passes the SKU map through
        // untouched. callback must be non-null on every path.
        getPurchaseBusiness().querySkuDetails(activity.getApplicationContext(), type, skuList, new RequestCallback<Map<String, String>>() {
            @Override
            public void onError(int status, String errorMsg) {
                onFailure(status, errorMsg);
            }

            @Override
            public void onFailure(int status, String errorMsg) {
                Map<String, String> data = new HashMap<String, String>(4);
                data.put("msg", errorMsg);
                callback.onResult(status, data);
            }

            @Override
            public void onSuccess(int status, Map<String, String> skuInfos) {
                callback.onResult(status, skuInfos);
            }
        });
    }

    @Override
    public void showSharePanel(Activity activity, String title, Uri imgUri, String description, SDKCallback callback) {
        LogHelper.d(TAG, "showSharePanel activity=" + activity + " title=" + title + " imgUri=" + imgUri + " description=" + description + " callback=" + callback);
        // Forwards to the six-argument showSharePanel, which in this class only logs.
        showSharePanel(activity, title, description, imgUri, null, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " cpProductId=" + cpProductId + " remark=" + remark + " purchaseType=" + purchaseType + " callback=" + callback);
        // Ignore repeated taps in quick succession.
        if (CommonUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }
        // tagCurrency, tagMoney and productDesc are passed as "", so only the Bundle overload can
        // carry those three values into a purchase.
        handlePurchase(activity, createPurchaseInfo(activity.getApplicationContext(), purchaseType, roleId, roleName, roleLevel,
                serverId, productId, cpOrderId, cpProductId, "", "", "", remark), callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle paramsBundle, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " paramsBundle=" + paramsBundle + " callback=" + callback);
        // Same fast-click guard as the argument-list overload, applied before the bundle is
        // converted.
        if (CommonUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }
        // A null bundle still reaches handlePurchase as an empty PurchaseInfo, and verifyPurchase
        // then rejects it, or reports the login message first if the user is logged out.
        handlePurchase(activity, convertPurchaseInfo(activity.getApplicationContext(), paramsBundle), callback);
    }

    /**
     * Result of a purchase verification.
     */
    protected static class VerifyResult {
        /**
         * Set to false for any failed check; handlePurchase launches the purchase only when this
         * is true.
         */
        private boolean valid;
        /**
         * verifyPurchase uses 0 for both failures and 1 for success, and reportPurchaseResult
         * receives this value on failure.
         */
        private int statusCode;
        /**
         * User-facing message passed to reportPurchaseResult when verification fails.
         */
        private String msg;

        public VerifyResult() {
        }

        public VerifyResult(boolean valid, int statusCode, String msg) {
            this.valid = valid;
            this.statusCode = statusCode;
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public boolean isValid() {
            return valid;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }
    }

    /**
     * Get the purchase dialog color resource id.
     * Sub class should implement this method if the default resource id is not suitable.
     *
     * @param context Current application context.
     * @return the color resource id.
     */
    protected int getPurchaseErrDialogThemeColorRes(Context context) {
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context=" + context);
        // Returning -1 hands PurchaseResultHelper no color resource id; subclasses override this
        // method to supply a real color.
        return -1;
    }

    /**
     * Deprecated; only logs its arguments.
     *
     * @param appContext context.
     * @param logTag log tag.
     */
    @Deprecated
    public void initLogParams(Context appContext, String logTag) {
        // Kept only for API compatibility; it logs its arguments and changes nothing.
        LogHelper.d(TAG, "initLogParams context=" + appContext + " log_tag=" + logTag);
    }

    @Override
    public void onRestart(Activity activity) {
        // No restart handling exists in this class beyond the debug log.
        LogHelper.d(TAG, "onRestart activity=" + activity);
    }

    @Override
    public void showSharePanel(Activity activity, String title, String shareUrl, Uri imgUri, String imgUrl, SDKCallback callback) {
        // Every showSharePanel overload ends here, and this one only logs, so a subclass must
        // override it for any panel to appear.
        LogHelper.d(TAG, "showSharePanel activity=" + activity + " title=" + title + " shareUrl=" + shareUrl + " imgUri=" + imgUri + " imgUrl=" + imgUrl + " callback=" + callback);
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        // Binding, listing buttons and logout only log here; the channel subclass supplies the
        // behavior.
        LogHelper.d(TAG, "sqSDKBindPlatform activity=" + activity + " userType=" + userType + " callback=" + callback);
    }

    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetButtonList activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKLogout(Context context, UserType userType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKLogout context=" + context + " userType=" + userType + " callback=" + callback);
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        LogHelper.d(TAG, "sqSDKOpenGameHelper activity=" + activity);
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, Bundle ext, ShowViewCallback callback) {
        // Both sqSDKOpenLink overloads only log here and never invoke the ShowViewCallback.
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " ext=" + ext + " callback=" + callback);
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " callback=" + callback);
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String serverId, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKOpenWebFloatView activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String bannerUrl, String shareUrl, String shareText) {
        LogHelper.d(TAG, "sqSDKPresentFacebookSocialCenter activity=" + activity + " bannerUrl=" + bannerUrl + " shareUrl=" + shareUrl + " shareText=" + shareText);
        // bannerUrl, shareUrl and shareText are only logged and are not put into the intent. The
        // request bundle carries the app host and secret key from a new ShareConfig.
        ShareConfig shareConfig = new ShareConfig();
        Bundle requestBundle = new Bundle();
        requestBundle.putString("FBSOCIAL_APP_HOST", shareConfig.getAppHost());
        requestBundle.putString("SECRETKEY", shareConfig.getSecretKey());
        // The social requests carry the role the game reported on entering its server.
        Bundle paramsBundle = new Bundle();
        // The three role values are read from UserInformation when the call is made, not taken
        // from the roleData field.
        paramsBundle.putString("serverId", UserInformation.getInstance().getServerId());
        paramsBundle.putString("roleId", UserInformation.getInstance().getRoleId());
        paramsBundle.putString("roleName", UserInformation.getInstance().getRoleName());
        // Starts FacebookSocialActivity from the given activity with the two bundles under the
        // activity's own extra keys.
        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        intent.putExtra(FacebookSocialActivity.REQUEST_BUNDLE, requestBundle);
        intent.putExtra(FacebookSocialActivity.PARAMS_BUNDLE, paramsBundle);
        activity.startActivity(intent);
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLocalFAQView activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentNoticeView context=" + context + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        LogHelper.d(TAG, "sqSDKPresentOnlineChatView activity=" + activity);
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentUserBindCenter activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKReportCreateCharacterCode activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double value, String currency) {
        LogHelper.d(TAG, "sqSDKReportFacebookEvent context=" + context + " eventName=" + eventName + " value=" + value + " currency=" + currency);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String label, String value) {
        LogHelper.d(TAG, "sqSDKReportGoogleEvent context=" + context + " label=" + label + " value=" + value);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle paramsBundle) {
        // Unlike the string-based sqSDKReportServerCode, the Bundle overload does nothing beyond
        // logging.
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " paramsBundle=" + paramsBundle);
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAccountBindCallback callback=" + callback);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetSwitchAccountCallback callback=" + callback);
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, Uri imgUri, String serverId, String roleId, String roleName, SDKCallback callback) {
        // This eight-argument share overload only logs, whereas the six-argument one posts a real
        // share to the main thread.
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType + " awardId=" + awardId + " imgUri=" + imgUri + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " callback=" + callback);
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKUnbindPlatform activity=" + activity + " userType=" + userType + " callback=" + callback);
    }

    /**
     * Achievements are a channel feature: like the calls above, these only log here, and a
     * channel subclass that supports them overrides them.
     */
    public void sqSDKShowAchievement(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKShowAchievement activity=" + activity + " callback=" + callback);
    }

    public void sqSDKShowAchievement(Activity activity) {
        LogHelper.d(TAG, "sqSDKShowAchievement activity=" + activity);
    }

    public void sqSDKUnlockAchievement(Activity activity, String achievementId, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKUnlockAchievement activity=" + activity + " achievementId=" + achievementId + " callback=" + callback);
    }

    public void sqSDKUnlockIncrementAchievement(Activity activity, String achievementId, int count, SDKCallback callback) {
        // count is only logged, and is not checked or forwarded here.
        LogHelper.d(TAG, "sqSDKUnlockIncrementAchievement activity=" + activity + " achievementId=" + achievementId + " count=" + count + " callback=" + callback);
    }
}
