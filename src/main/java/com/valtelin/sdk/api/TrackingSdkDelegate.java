/*
 * Wraps another SDKApi and forwards each call to it, adding analytics events through
 * RiverDataMonitor and moving many UI-facing calls onto the main thread through ExecutorManager.
 * For tracked calls, the request is recorded on the caller's thread first. The delegate call is
 * then posted to the main thread with the game's callback wrapped, so the result is reported as
 * well, with status code 1 counted as success. Login and bind wrappers also pass through
 * wrapCallback, which swaps in SdkCallbackProxy in debug mode. The Bundle-based server and
 * purchase overloads cast the delegate to BaseSdkApiImpl, so they need a delegate of that type.
 */
package com.valtelin.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.callback.SdkCallbackProxy;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.core.callback.OnGameActionCallback;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.callback.ShowViewCallback;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.monitor.constants.CallLoginType;
import com.valtelin.sdk.core.net.model.NetConfig;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.share.SocialType;
import com.valtelin.sdk.deeplink.DebugTipController;
import com.valtelin.sdk.helper.NotificationPermissionUtils;
import com.valtelin.sdk.util.ExecutorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingSdkDelegate implements SDKApi {
    /**
     * Receives every forwarded call. The constructor does not check it, so a null delegate fails
     * with NullPointerException at the first forwarded call.
     */
    private final SDKApi delegate;

    public TrackingSdkDelegate(SDKApi delegate) {
        this.delegate = delegate;
    }

    /**
     * Lifecycle hooks are forwarded synchronously on the caller's thread, with no tracking and no
     * thread switch.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        delegate.onActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Activity activity) {
        delegate.onCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        delegate.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        delegate.onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        delegate.onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        delegate.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        delegate.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        delegate.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        delegate.onStop(activity);
    }

    @Override
    public void setScreenOrientation(int type) {
        delegate.setScreenOrientation(type);
    }

    @Override
    public void showSharePanel(Activity activity, String shareTitle, String shareContent, SDKCallback sdkCallback) {
        delegate.showSharePanel(activity, shareTitle, shareContent, sdkCallback);
    }

    @Override
    public void sqSDKAutoLogin(Activity activity, SDKCallback sdkCallback) {
        // The attempt is tracked on the caller's thread before anything is posted, so it is
        // recorded even if the delegate later fails. The same "auto_login" label is given to
        // wrapLoginCallback, so the request event and the result event share one type.
        RiverDataMonitor.getInstance().trackCallLogin("auto_login");
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The callback is wrapped inside run(), on the main thread. The delegate therefore
                // receives a callback that reports the login result before the game's own callback
                // sees it.
                delegate.sqSDKAutoLogin(activity, wrapLoginCallback(activity, "auto_login", sdkCallback));
            }
        });
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback sdkCallback) {
        // The label from CallLoginType.get(userType) tags the bind request here. It is computed
        // again inside the Runnable to tag the result event reported by wrapBindCallback.
        RiverDataMonitor.getInstance().trackCallBind(CallLoginType.get(userType));
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKBindPlatform(activity, userType, wrapBindCallback(activity, CallLoginType.get(userType), sdkCallback));
            }
        });
    }

    @Override
    public void sqSDKExitGame(Activity activity, SDKCallback sdkCallback) {
        // Exit is only moved to the main thread. No event is tracked and the game's callback goes
        // to the delegate unwrapped.
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKExitGame(activity, sdkCallback);
            }
        });
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback sdkCallback) {
        // This and the next few query methods forward directly on the caller's thread. The
        // callback is passed through unwrapped and nothing is tracked.
        delegate.sqSDKFBInGameFriendInfo(activity, sdkCallback);
    }

    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback sdkCallback) {
        delegate.sqSDKGetButtonList(activity, sdkCallback);
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback sdkCallback) {
        delegate.sqSDKGetDeepLinkData(activity, intent, sdkCallback);
    }

    @Override
    public void sqSDKGetFirebaseToken(Activity activity, SDKCallback sdkCallback) {
        delegate.sqSDKGetFirebaseToken(activity, sdkCallback);
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(Activity activity, String productId, String productName, String price, String currency, String productDetails, String channelType, String eventProperties, SDKCallback sdkCallback) {
        // The PurchaseInfo is built only for the request event. The delegate receives the original
        // arguments and the unwrapped callback, so this overload never records a purchase-success
        // event, unlike the overloads that use wrapPurchaseCallback.
        final PurchaseInfo purchaseInfo = new PurchaseInfo(productId, productName, price, currency, productDetails, channelType, eventProperties);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                delegate.sqSDKInAppPurchase(activity, productId, productName, price, currency, productDetails, channelType, eventProperties, sdkCallback);
            }
        });
    }

    @Override
    public void sqSDKInit(Activity activity) {
        // The debug tip is shown before the delegate initializes, on the caller's thread.
        DebugTipController.showDebugTip(activity);
        delegate.sqSDKInit(activity);
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback sdkCallback) {
        // "0" marks the invite request. wrapInviteCallback later reports "1" for the same social
        // type when the result status is 1.
        RiverDataMonitor.getInstance().trackInvite(SocialType.FACEBOOK_TYPE, "0");
        // Unlike the share methods, the invite call is not posted to the main thread; it runs on
        // the caller's thread.
        delegate.sqSDKInviteFBFriends(activity, title, message, wrapInviteCallback(SocialType.FACEBOOK_TYPE, sdkCallback));
    }

    @Override
    public void sqSDKLogout(Context context, SDKCallback sdkCallback) {
        // Logout is only moved to the main thread; it is neither tracked nor callback-wrapped.
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKLogout(context, sdkCallback);
            }
        });
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenGameHelper(activity);
            }
        });
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback showViewCallback) {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenLink(activity, url, showViewCallback);
            }
        });
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String url, String title, String position) {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenWebFloatView(activity, url, title, position);
            }
        });
    }

    @Override
    public void sqSDKPlatformLogin(Activity activity, UserType userType, SDKCallback sdkCallback) {
        // Stays empty for any user type without a case. That empty label is then used both in
        // trackCallLogin and in the "type" entry of the result event.
        String loginType = "";
        // A switch on a null userType throws NullPointerException before anything is tracked.
        // Types without a case leave loginType unchanged and still reach the delegate.
        switch (userType) {
            case FACEBOOK_TYPE:
                loginType = "facebook";
                break;
            case GOOGLE_TYPE:
                loginType = "google";
                break;
            case HUAWEI_TYPE:
                loginType = "huawei";
                break;
            case TWITTER_TYPE:
                loginType = "twitter";
                break;
            case ANYNOMOUS_TYPE:
                loginType = "guest";
                break;
            case NAVER_TYPE:
                loginType = "naver";
                break;
            case LINE_TYPE:
                loginType = "line";
                break;
        }

        // Tracked before posting. For example, GOOGLE_TYPE gives "google" here, and the same
        // "google" appears as "type" in the trackLoginCallback parameters when the result arrives.
        RiverDataMonitor.getInstance().trackCallLogin(loginType);
        // loginType is copied into a final local because the anonymous Runnable can only capture
        // effectively final variables.
        final String type = loginType;
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SDKCallback callback = wrapLoginCallback(activity, type, sdkCallback);
                // The delegate still receives the original userType; the string label is used only
                // for tracking.
                delegate.sqSDKPlatformLogin(activity, userType, callback);
            }
        });
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback showViewCallback) {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentFAQView(activity, showViewCallback);
            }
        });
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String bannerUrl, String shareUrl, String shareText) {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentFacebookSocialCenter(activity, bannerUrl, shareUrl, shareText);
            }
        });
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback showViewCallback) {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentLocalFAQView(activity, showViewCallback);
            }
        });
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback sdkCallback) {
        // The "login_view" label tags both the request event and, through wrapLoginCallback, the
        // result event.
        RiverDataMonitor.getInstance().trackCallLogin("login_view");
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentLoginView(activity, wrapLoginCallback(activity, "login_view", sdkCallback));
            }
        });
    }

    /**
     * This and the following view-presenting methods only move the delegate call to the main
     * thread, with no tracking and callbacks left unwrapped.
     */
    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentNaverSDKMainView(activity);
            }
        });
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback showViewCallback) {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentNoticeView(context, showViewCallback);
            }
        });
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentOnlineChatView(activity);
            }
        });
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback showViewCallback) {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentUserBindCenter(activity, showViewCallback);
            }
        });
    }

    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback showViewCallback) {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentUserCenterView(activity, showViewCallback);
            }
        });
    }

    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        // The reporting methods here forward synchronously on the caller's thread without extra
        // tracking.
        delegate.sqSDKReportCreateCharacterCode(activity, serverId, roleId, roleName);
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double value, String currency) {
        delegate.sqSDKReportFacebookEvent(context, eventName, value, currency);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String category, String action)
    {
        delegate.sqSDKReportGoogleEvent(context, category, action);
    }

    @Override
    public void sqSDKReportNetworkLatency(Activity activity, NetConfig netConfig) {
        delegate.sqSDKReportNetworkLatency(activity, netConfig);
    }

    @Override
    @Deprecated
    public void sqSDKReportServerCode(Activity activity, String serverCode, String serverName, String serverTime) {
        // serverName and serverTime are the server's name and time, not a role.
        final RoleData roleData = new RoleData(serverCode, "", "");
        // Records whether notifications are enabled at the moment of the report; the capacity of 4
        // leaves room beyond this single entry. Reading the application context requires a
        // non-null activity and happens on the caller's thread.
        Map<String, Object> properties = new HashMap<>(4);
        properties.put("isNotificationOpened", NotificationPermissionUtils.isNotificationEnabled(activity.getApplicationContext()));
        // The add-server event is sent before the delegate call is posted, so it is recorded even
        // if the delegate's handling fails.
        RiverDataMonitor.getInstance().trackAddServer(roleData, properties);
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                // The delegate still gets the raw server code, name and time; only the tracking
                // uses the RoleData built above.
                delegate.sqSDKReportServerCode(activity, serverCode, serverName, serverTime);
            }
        });
    }

    @Override
    @Deprecated
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> productIds, SDKCallback sdkCallback)
    {
        // Forwarded directly on the caller's thread; the callback is not wrapped.
        delegate.sqSDKRequestGoogleSkuDetail(activity, productIds, sdkCallback);
    }

    @Override
    public void sqSDKScanToLogin(Activity activity)
    {
        delegate.sqSDKScanToLogin(activity);
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback sdkCallback)
    {
        delegate.sqSDKSetAccountBindCallback(sdkCallback);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback sdkCallback)
    {
        delegate.sqSDKSetAdChannelDataCallback(activity, sdkCallback);
    }

    @Override
    public void sqSDKSetGameActionCallback(OnGameActionCallback onGameActionCallback)
    {
        delegate.sqSDKSetGameActionCallback(onGameActionCallback);
    }

    @Override
    public void sqSDKSetGameVersion(String version)
    {
        delegate.sqSDKSetGameVersion(version);
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int isoCode)
    {
        delegate.sqSDKSetLocalLanguage(activity, isoCode);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback sdkCallback)
    {
        delegate.sqSDKSetSwitchAccountCallback(sdkCallback);
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareTxt, String shareLink, Uri shareImgUri, SDKCallback sdkCallback)
    {
        // "0" records the share request. wrapShareCallback reports "1" for the same social type if
        // the result status is 1.
        RiverDataMonitor.getInstance().trackShare(socialType, "0");
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKShareToSocialAPP(activity, socialType, shareTxt, shareLink, shareImgUri, wrapShareCallback(socialType, sdkCallback));
            }
        });
    }

    @Override
    public void sqSDKStopReportNetworkLatency(Activity activity)
    {
        delegate.sqSDKStopReportNetworkLatency(activity);
    }

    @Override
    public void sqSDKTrackGameEvent(String eventName, String k, String v)
    {
        delegate.sqSDKTrackGameEvent(eventName, k, v);
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback sdkCallback)
    {
        // Unbinding is not tracked and not moved to the main thread, in contrast to binding.
        delegate.sqSDKUnbindPlatform(activity, userType, sdkCallback);
    }

    @Override
    public boolean sqSDKhasLogin()
    {
        // Answered synchronously by the delegate on whatever thread calls it.
        return delegate.sqSDKhasLogin();
    }

    /**
     * The inner callback may send a success event, always sends a result event, and then calls the
     * original callback. wrapCallback may then replace the whole chain with a debug proxy. The map
     * must be non-null, since map.get on null throws before the original callback is reached. For
     * example, status 2 with a map holding only "msg" gives no success event and trackParams
     * {type, userType=null, statusCode=2, msg}.
     */
    private SDKCallback wrapLoginCallback(Activity activity, String type, SDKCallback original) {
        return wrapCallback(activity, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> map) {
                if (statusCode == 1) {
                    // The success event is sent with an empty property map; login details go only
                    // into the result event below.
                    Map<String, Object> properties = new HashMap<>();
                    RiverDataMonitor.getInstance().trackLoginSuccess(properties);
                }

                Map<String, Object> trackParams = new HashMap<>();
                trackParams.put("type", type);
                trackParams.put("userType", map.get("userType"));
                trackParams.put("statusCode", statusCode);
                trackParams.put("msg", map.get("msg"));
                RiverDataMonitor.getInstance().trackLoginCallback(trackParams);
                // The game's callback runs last, so both analytics events are already sent even if
                // it throws.
                original.onResult(statusCode, map);
            }
        });
    }

    @Override
    public void showSharePanel(Activity activity, String contentTitle, Uri uri, SDKCallback sdkCallback)
    {
        // The share panel overloads forward synchronously without the share tracking used by
        // sqSDKShareToSocialAPP.
        delegate.showSharePanel(activity, contentTitle, uri, sdkCallback);
    }

    @Override
    public void sqSDKLogout(Context context, UserType userType, SDKCallback sdkCallback)
    {
        // Same main-thread posting as the single-callback logout, with the user type passed
        // through.
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKLogout(context, userType, sdkCallback);
            }
        });

    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, Bundle bundle, ShowViewCallback showViewCallback)
    {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenLink(activity, url, bundle, showViewCallback);
            }
        });
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle bundle)
    {
        // Converts the bundle on the caller's thread only for tracking. A delegate that is not a
        // BaseSdkApiImpl throws ClassCastException here, before any event is sent and before the
        // delegate is called.
        final RoleData roleData = ((BaseSdkApiImpl) delegate).convertRoleData(bundle);
        Map<String, Object> properties = new HashMap<>(4);
        properties.put("isNotificationOpened", NotificationPermissionUtils.isNotificationEnabled(activity.getApplicationContext()));
        RiverDataMonitor.getInstance().trackAddServer(roleData, properties);
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The delegate receives the untouched bundle and does its own conversion.
                delegate.sqSDKReportServerCode(activity, bundle);
            }
        });
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int filterType, List<String> productIds, SDKCallback sdkCallback)
    {
        delegate.sqSDKRequestGoogleSkuDetail(activity, filterType, productIds, sdkCallback);
    }

    @Override
    public void showSharePanel(Activity activity, String contentTitle, Uri uri, String contentDescription, SDKCallback sdkCallback)
    {
        delegate.showSharePanel(activity, contentTitle, uri, contentDescription, sdkCallback);
    }

    @Override
    public void sqSDKInit(Activity activity, SDKCallback sdkCallback)
    {
        // Same ordering as the single-argument init: the debug tip first, then the delegate. The
        // callback is not wrapped.
        DebugTipController.showDebugTip(activity);
        delegate.sqSDKInit(activity, sdkCallback);
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareTxt, Uri shareImgUri, String shareImgUrl, String shareLink, String shareHashtag, SDKCallback sdkCallback)
    {
        // Same request/result share tracking as the shorter overload, with the extra image URL and
        // hashtag passed through unchanged.
        RiverDataMonitor.getInstance().trackShare(socialType, "0");
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKShareToSocialAPP(activity, socialType, shareTxt, shareImgUri, shareImgUrl, shareLink, shareHashtag, wrapShareCallback(socialType, sdkCallback));
            }
        });
    }

    @Override
    public void showSharePanel(Activity activity, String contentTitle, String contentDescription, Uri uri, String contentLink, SDKCallback sdkCallback)
    {
            delegate.showSharePanel(activity, contentTitle, contentDescription, uri, contentLink, sdkCallback);
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(Activity activity, String productId, String skuGroupId, String skuDetailJson, String currency, String isoCurrencyCode, String price, String orderId, int purchaseTimes, SDKCallback sdkCallback)
    {
        // The same PurchaseInfo instance is captured by wrapPurchaseCallback below, so the success
        // event describes exactly the request that was tracked here.
        final PurchaseInfo purchaseInfo = new PurchaseInfo(productId, skuGroupId, skuDetailJson, currency, isoCurrencyCode, price, orderId, purchaseTimes);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKInAppPurchase(activity, productId, skuGroupId, skuDetailJson, currency, isoCurrencyCode, price, orderId, purchaseTimes, wrapPurchaseCallback(activity, purchaseInfo, sdkCallback));
            }
        });
    }

    // Wraps the callback in a proxy when debug mode is on
    public SDKCallback wrapCallback(Activity activity, SDKCallback original) {
        if (DebugTipController.isDebug()) {
            return new SdkCallbackProxy(original, activity);
        }

        return original;
    }

    /**
     * On status 1, the purchase-success event is sent with the PurchaseInfo captured at request
     * time, and then the result is forwarded. Any other status is forwarded without an event. This
     * wrapper is not passed through wrapCallback, so debug mode never proxies purchase callbacks.
     */
    private SDKCallback wrapPurchaseCallback(Activity activity, PurchaseInfo purchaseInfo, SDKCallback original) {
        return new SDKCallback() {
            @Override
            public void onResult(int i, Map<String, String> map) {
                if (i == 1) {
                    RiverDataMonitor.getInstance().trackPurchaseSuccess(purchaseInfo);
                }

                original.onResult(i, map);
            }
        };
    }

    /**
     * Mirrors wrapLoginCallback but has no separate success event. Every result, whatever its
     * status, produces one trackBindCallback event before the original callback runs. A null map
     * throws before the original is reached.
     */
    private SDKCallback wrapBindCallback(Activity activity, String type, SDKCallback original) {
        return wrapCallback(activity, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> map) {
                Map<String, Object> trackParams = new HashMap<>();
                trackParams.put("type", type);
                trackParams.put("userType", map.get("userType"));
                trackParams.put("statusCode", statusCode);
                trackParams.put("msg", map.get("msg"));

                RiverDataMonitor.getInstance().trackBindCallback(trackParams);
                original.onResult(statusCode, map);
            }
        });
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(Activity activity, String productId, String skuGroupId, String skuDetailJson, String currency, String isoCurrencyCode, String price, String orderId, String extra, int eventValue, final SDKCallback sdkCallback)
    {
        // The PurchaseInfo here also carries the extra string and event value, so the request and
        // success events include them.
        final PurchaseInfo purchaseInfo = new PurchaseInfo(productId, skuGroupId, skuDetailJson, currency, isoCurrencyCode, price, orderId, extra, eventValue);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKInAppPurchase(activity, productId, skuGroupId, skuDetailJson, currency, isoCurrencyCode, price, orderId, extra, eventValue, wrapPurchaseCallback(activity, purchaseInfo, sdkCallback));
            }
        });
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle bundle, SDKCallback sdkCallback)
    {
        // Converts the bundle with the application context on the caller's thread. This needs a
        // BaseSdkApiImpl delegate; otherwise ClassCastException is thrown before tracking. The
        // resulting info feeds both the request event and the success event.
        final PurchaseInfo purchaseInfo = ((BaseSdkApiImpl) delegate).convertPurchaseInfo(activity.getApplicationContext(), bundle);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKInAppPurchase(activity, bundle, wrapPurchaseCallback(activity, purchaseInfo, sdkCallback));
            }
        });
    }

    @Override
    @Deprecated
    public void sqSDKReportServerCode(Activity activity, String serverCode)
    {
        // Unlike the other two server-code overloads, this one sends no add-server event and is
        // not moved to the main thread.
        delegate.sqSDKReportServerCode(activity, serverCode);
    }

    /**
     * The game's callback runs before the success event is sent, the reverse of the login and
     * purchase wrappers. If the game's callback throws, the "1" invite event is not recorded.
     */
    private SDKCallback wrapInviteCallback(SocialType socialType, SDKCallback original) {
        return new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> map) {
                original.onResult(statusCode, map);
                if (statusCode == 1) {
                    RiverDataMonitor.getInstance().trackInvite(socialType, "1");
                }
            }
        };
    }

    /**
     * Same order as wrapInviteCallback: the result is forwarded first, and only status 1 then
     * records a "1" share event for the same social type.
     */
    private SDKCallback wrapShareCallback(SocialType socialType, SDKCallback original) {
        return new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> map) {
                original.onResult(statusCode, map);
                if (statusCode == 1) {
                    RiverDataMonitor.getInstance().trackShare(socialType, "1");
                }
            }
        };
    }
}
