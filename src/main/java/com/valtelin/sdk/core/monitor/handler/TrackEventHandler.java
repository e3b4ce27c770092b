/*
 * Builds the parameter map for each SDK, game, purchase, login and UI tracking call and hands it
 * to a single AnalyticsCore. Most methods fill a fresh map and add purchase, role, stage or flow
 * data through TrackEventUtil, StageIdFinder and FlowTrackManager. They then route through
 * trackEvent(type, name, params), which nests the map under the name and calls send. Values
 * written after a caller map has been copied replace the caller's keys of the same name.
 * setAnalytics must run before anything is reported, and mAnalytics is the only state shared
 * between calls.
 */
package com.valtelin.sdk.core.monitor.handler;

import android.view.View;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.monitor.constants.EventName;
import com.valtelin.sdk.core.monitor.constants.EventType;
import com.valtelin.sdk.core.monitor.constants.ReportParams;
import com.valtelin.sdk.core.monitor.constants.ReportValue;
import com.valtelin.sdk.core.monitor.constants.ViewParams;
import com.valtelin.sdk.core.monitor.dao.EventDao;
import com.valtelin.sdk.core.monitor.flow.FlowTrack;
import com.valtelin.sdk.core.monitor.flow.FlowTrackManager;
import com.valtelin.sdk.core.monitor.flow.FlowType;
import com.valtelin.sdk.core.monitor.flow.stage.StageIdFinder;
import com.valtelin.sdk.core.monitor.utils.TrackEventUtil;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.share.SocialType;
import com.valtelin.sdk.events.AnalyticsChannel;
import com.valtelin.sdk.events.AnalyticsCore;
import com.valtelin.sdk.events.EventFlags;
import com.valtelin.sdk.events.EventTrackCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns each tracking call of RiverDataMonitor into an analytics event. SDK events go out under
 * their event type (EventType) with one entry: the event name mapped to its parameter map. Game
 * events go out under the game's event name with the game's key and value, flagged so that only
 * player parameters are added. The filters and interceptors rewrite event data in place, so each
 * event gets its own copy of the caller's map. Events are dropped, with a warning, until
 * setAnalytics has run.
 */
public class TrackEventHandler implements IEventHandler {

    public static final String TAG = "TrackEventHandler";

    /**
     * These flow type keys serve two purposes: finding the running flow track for its flow id, and
     * looking up the stage id that belongs to a status.
     */
    private static final String FLOW_LOGIN = FlowType.LOGIN;
    private static final String FLOW_PURCHASE = FlowType.PURCHASE;

    /**
     * Stays null until setAnalytics runs. Every send checks it, so events raised earlier are
     * logged and lost, not queued.
     */
    private AnalyticsCore mAnalytics;

    /**
     * Can be called again to switch targets. Passing null turns reporting off again, because each
     * send rechecks the field.
     */
    public void setAnalytics(AnalyticsCore analytics) {
        mAnalytics = analytics;
    }

    // ---------------------------------------------------------------- plain events

    @Override
    public void trackEvent(String eventType, String eventName, Map<String, Object> eventParams) {
        // Example: type custom_sdk_func, name N and params {k=v} send {N={k=v}} under
        // custom_sdk_func. The nested map is a copy, so later filters never touch the caller's
        // map.
        Map<String, Object> data = new HashMap<>();
        data.put(eventName, copy(eventParams));
        // Flag value 0 sets none of the bits that game events use.
        send(eventType, data, 0);
    }

    @Override
    public void trackEvent(String eventType, String eventName) {
        // An empty map is passed instead of null, so the nested entry is always a map even when
        // there are no parameters.
        trackEvent(eventType, eventName, new HashMap<String, Object>());
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> eventParams) {
        // Unlike the typed form, the parameters here are the event data itself and are not nested
        // under the name.
        send(eventName, copy(eventParams), 0);
    }

    @Override
    public void trackEvent(String eventName) {
        trackEvent(eventName, new HashMap<String, Object>());
    }

    /**
     * Sends one event to the given channel only, with its own flags and result callback.
     */
    public void trackEventInSingleAnalytics(AnalyticsChannel target, String eventName, Map<String, Object> data,
                                            int flags, EventTrackCallback listener) {
        // When analytics is not set, this returns without calling the listener, so a caller
        // waiting on that callback gets no result.
        if (mAnalytics == null) {
            LogHelper.w(TAG, "analytics not set, drop " + eventName);
            return;
        }
        // This is the only path that narrows delivery to one channel and passes a listener. The
        // data is still copied first.
        mAnalytics.trackEvent(eventName, copy(data), flags, target, listener);
    }

    /**
     * Passes data on as it is, without copying. Every caller hands over a map it built or copied
     * itself, which keeps in-place rewriting away from caller maps.
     */
    private void send(String eventName, Map<String, Object> data, int flags) {
        if (mAnalytics == null) {
            LogHelper.w(TAG, "analytics not set, drop " + eventName);
            return;
        }
        mAnalytics.trackEvent(eventName, data, flags);
    }

    @Override
    public boolean hasReportedEvent(String event) {
        // The check goes to EventDao with the application context from the global proxy, so it
        // relies on that context already being available.
        return EventDao.getInstance().hasReportedEvent(LAASGlobalApplicationProxy.getContext(), event);
    }

    // ---------------------------------------------------------------- game and ad events

    /**
     * The game's event name is the event; its key and value are the one entry. Public parameters
     * are left out and player parameters added (flag bits 1 and 8).
     */
    @Override
    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        // Example: trackGameEvent("level_up", "level", "5") sends {level=5} under level_up. The
        // value stays a plain string and is never wrapped in a map.
        Map<String, Object> data = new HashMap<>();
        data.put(eventName, eventValue);
        send(eventType, data, EventFlags.FLAG_BIT_1 | EventFlags.FLAG_BIT_8);
    }

    @Override
    public void trackMonetizationEvent(String eventType, String eventName, Map<String, Object> extraParam) {
        // Uses the same nesting as SDK events: the extra parameters end up under eventName, inside
        // eventType.
        trackEvent(eventType, eventName, extraParam);
    }

    @Override
    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        Map<String, Object> data = new HashMap<>();
        // The same constant serves as both the event and its single key, so the purchase
        // parameters sit one level below the event name.
        data.put(EventName.FIRST_PURCHASE, params);
        send(EventName.FIRST_PURCHASE, data, 0);
    }

    @Override
    public void trackNDollars(float dollar) {
        Map<String, Object> data = new HashMap<>();
        // The float is turned into text with String.valueOf; for example 5f becomes "5.0" and
        // 0.99f becomes "0.99".
        data.put(EventName.ONE_DOLLAR, String.valueOf(dollar));
        send(EventName.ONE_DOLLAR, data, EventFlags.FLAG_BIT_1 | EventFlags.FLAG_BIT_8);
    }

    @Override
    public void trackUserActiveDays(int days) {
        Map<String, Object> data = new HashMap<>();
        // The day count becomes a string; for example 7 becomes "7". It uses the same game-style
        // flags as the dollar event.
        data.put(EventName.ACTIVE_DAYS, String.valueOf(days));
        send(EventName.ACTIVE_DAYS, data, EventFlags.FLAG_BIT_1 | EventFlags.FLAG_BIT_8);
    }

    @Override
    public void trackSDKRegister(UserType userType) {
        Map<String, Object> params = new HashMap<>();
        // A null type is reported here as an empty string, not as the NULL_TYPE name that
        // CallLoginType would give.
        params.put(ReportParams.USER_TYPE, userType == null ? "" : userType.name());
        trackEvent(EventType.SDK_FUNC, EventName.SDK_REGISTER, params);
    }

    // ---------------------------------------------------------------- SDK functions

    @Override
    public void trackShowPrivacy() {
        trackEvent(EventType.SDK_UI, EventName.SHOW_PPRIVACY);
    }

    @Override
    public void trackSDKInit(Map<String, Object> initParams) {
        trackEvent(EventType.SDK_FUNC, EventName.SDK_INIT, copy(initParams));
    }

    @Override
    public void trackInitEnd() {
        trackEvent(EventType.SDK_FUNC, EventName.INIT_END);
    }

    @Override
    public void trackCallLogin(String loginType) {
        Map<String, Object> params = new HashMap<>();
        params.put(ReportParams.USER_TYPE, loginType);
        // The flow id is added only while a login flow track exists. Otherwise the event goes out
        // with no flow id key at all.
        addFlowId(FLOW_LOGIN, params);
        trackEvent(EventType.SDK_FUNC, EventName.CALL_LOGIN, params);
    }

    @Override
    public void trackLoginCallback(Map<String, Object> extraParams) {
        // The caller's map is copied before anything is written, because the flow id is added to
        // it.
        Map<String, Object> params = copy(extraParams);
        addFlowId(FLOW_LOGIN, params);
        trackEvent(EventType.SDK_FUNC, EventName.LOGIN_CALLBACK, params);
    }

    @Override
    public void trackLoginCallback(String callbackMsg) {
        Map<String, Object> params = new HashMap<>();
        // The callback message is stored under the user type key, the same key the login call uses
        // for its type.
        params.put(ReportParams.USER_TYPE, callbackMsg);
        trackLoginCallback(params);
    }

    @Override
    public void trackCallBind(String bindType) {
        Map<String, Object> params = new HashMap<>();
        params.put(ReportParams.USER_TYPE, bindType);
        // Bind events get no flow id, unlike the login call and login callback.
        trackEvent(EventType.SDK_FUNC, EventName.CALL_BIND, params);
    }

    @Override
    public void trackBindCallback(Map<String, Object> callbackMsg) {
        trackEvent(EventType.SDK_FUNC, EventName.BIND_CALLBACK, copy(callbackMsg));
    }

    @Override
    public void trackBindCallback(String callBackMsg) {
        Map<String, Object> params = new HashMap<>();
        params.put(ReportParams.USER_TYPE, callBackMsg);
        trackBindCallback(params);
    }

    /**
     * The caller passes the event type (custom_login_cache) first.
     */
    @Override
    public void trackUseLoginCache(String eventType, Map<String, Object> loginCache) {
        // eventType is supplied by the caller; the event name is always the login cache one.
        trackEvent(eventType, EventName.LOGIN_CACHE, copy(loginCache));
    }

    @Override
    public void trackCallPurchase(PurchaseInfo purchaseInfo) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        // INVOKE marks the purchase call itself. Later stages are reported through
        // trackPurchaseStatus under the same event name, each with its own status.
        params.put(ReportParams.STATUS, ReportValue.INVOKE);
        trackEvent(EventType.SDK_FUNC, EventName.PURCHASE, params);
    }

    @Override
    public void trackAddServer(RoleData roleData) {
        trackAddServer(roleData, null);
    }

    @Override
    public void trackAddServer(RoleData roleData, Map<String, Object> localRoleIdMapping) {
        // copy turns a null mapping into an empty map, which is how the one-argument form works.
        // Role data is added afterwards, so it wins over mapping keys with the same name.
        Map<String, Object> params = copy(localRoleIdMapping);
        if (roleData != null) {
            TrackEventUtil.addRoleDataParams(roleData, params);
        }
        trackEvent(EventType.SDK_FUNC, EventName.ADD_SERVER, params);
    }

    @Override
    public void trackCreateCharacter(RoleData roleData) {
        Map<String, Object> params = new HashMap<>();
        if (roleData != null) {
            TrackEventUtil.addRoleDataParams(roleData, params);
        }
        trackEvent(EventType.SDK_FUNC, EventName.CREATE_CHARACTER, params);
    }

    @Override
    public void trackUserCenter(String eventType) {
        Map<String, Object> params = new HashMap<>();
        // The argument named eventType is reported as the action of the user center UI event.
        params.put(ReportParams.ACTION, eventType);
        trackEvent(EventType.SDK_UI, EventName.USER_CENTER, params);
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String business) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        // The business value is stored under the action key after the purchase parameters, so it
        // replaces any action those parameters set.
        params.put(ReportParams.ACTION, business);
        trackEvent(EventType.SDK_FUNC, EventName.PURCHASE, params);
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String eventName, String action) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        params.put(ReportParams.ACTION, action);
        trackEvent(EventType.SDK_FUNC, eventName, params);
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String eventName, Map<String, Object> actionMap) {
        // Purchase parameters are added after the caller's action map is copied, so they replace
        // action entries that share a key.
        Map<String, Object> params = copy(actionMap);
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        trackEvent(EventType.SDK_FUNC, eventName, params);
    }

    @Override
    public void trackShare(SocialType socialType, String result) {
        Map<String, Object> params = new HashMap<>();
        // A null social type is reported as an empty string; otherwise the enum constant's name is
        // used.
        params.put(ReportParams.TYPE, socialType == null ? "" : socialType.name());
        params.put(ReportParams.RESULT, result);
        trackEvent(EventType.SDK_FUNC, EventName.SHARE, params);
    }

    @Override
    public void trackInvite(SocialType socialType, String result) {
        Map<String, Object> params = new HashMap<>();
        params.put(ReportParams.TYPE, socialType == null ? "" : socialType.name());
        params.put(ReportParams.RESULT, result);
        trackEvent(EventType.SDK_FUNC, EventName.INVITE, params);
    }

    // ---------------------------------------------------------------- login and purchase flows

    @Override
    public void trackLoginStatus(String status, Map<String, Object> extraInfo) {
        Map<String, Object> params = copy(extraInfo);
        // Status and stage id are written after the copy, so they replace any status or stage id
        // in extraInfo. The stage id is looked up from the login flow type and this status.
        params.put(ReportParams.STATUS, status);
        params.put(ReportParams.STAGE_ID, StageIdFinder.getInstance().getStageId(FLOW_LOGIN, status));
        addFlowId(FLOW_LOGIN, params);
        trackEvent(EventType.SDK_FUNC, EventName.LOGIN, params);
    }

    @Override
    public void trackLoginSuccess(Map<String, Object> extraInfo) {
        Map<String, Object> params = copy(extraInfo);
        addFlowId(FLOW_LOGIN, params);
        trackEvent(EventType.SDK_FUNC, EventName.LOGIN_SUCCESS, params);
    }

    @Deprecated
    @Override
    public void trackLoginFailed(UserType userType, int reason, String errorMessage) {
        // The old form has no stage, so an empty stage is looked up and reported, along with no
        // extra information.
        trackLoginFailed(userType, "", reason, errorMessage, null);
    }

    @Override
    public void trackLoginFailed(UserType userType, String failStage, int errorCode, String errorMessage) {
        trackLoginFailed(userType, failStage, errorCode, errorMessage, null);
    }

    @Override
    public void trackLoginFailed(UserType userType, String failStage, int errorCode, String errorMessage,
                                 Map<String, Object> otherInfo) {
        // Every field below is written after otherInfo is copied, so these values win over caller
        // keys of the same name. For example, errorCode -1 is reported as "-1".
        Map<String, Object> params = copy(otherInfo);
        params.put(ReportParams.USER_TYPE, userType == null ? "" : userType.name());
        params.put(ReportParams.STAGE, failStage);
        params.put(ReportParams.STAGE_ID, StageIdFinder.getInstance().getStageId(FLOW_LOGIN, failStage));
        params.put(ReportParams.ERRORCODE, String.valueOf(errorCode));
        params.put(ReportParams.MSG, errorMessage);
        addFlowId(FLOW_LOGIN, params);
        // The event type is the general failure one, while the name identifies this as a login
        // failure.
        trackEvent(EventType.SDK_FAILED, EventName.LOGIN_FAILED, params);
    }

    @Override
    public void trackPurchaseStatus(String status, Map<String, Object> extraInfo) {
        Map<String, Object> params = copy(extraInfo);
        params.put(ReportParams.STATUS, status);
        // Works the same way as the login status event, but the stage id and flow id come from the
        // purchase flow.
        params.put(ReportParams.STAGE_ID, StageIdFinder.getInstance().getStageId(FLOW_PURCHASE, status));
        addFlowId(FLOW_PURCHASE, params);
        trackEvent(EventType.SDK_FUNC, EventName.PURCHASE, params);
    }

    @Override
    public void trackPurchaseSuccess(PurchaseInfo purchaseInfo) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        // Purchase success carries only the purchase parameters and gets no flow id or stage id.
        trackEvent(EventType.SDK_FUNC, EventName.PURCHASE_SUCCESS, params);
    }

    /**
     * The first argument is the event type the purchase event goes out under.
     */
    @Override
    public void trackPurchaseEvent(String eventType, PurchaseInfo purchaseInfo, Map<String, Object> extraParams) {
        Map<String, Object> params = copy(extraParams);
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        trackEvent(eventType, EventName.PURCHASE, params);
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, Map<String, Object> otherInfo) {
        Map<String, Object> params = copy(otherInfo);
        // Purchase parameters are added after otherInfo is copied, so they replace caller entries
        // that share a key.
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        trackEvent(EventType.SDK_FAILED, EventName.PURCHASE_FAILED, params);
    }

    @Deprecated
    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int wrongStage,
                                    String errorMessage) {
        Map<String, Object> params = new HashMap<>();
        // The stage number is reported as a string; for example 3 becomes "3". It then passes
        // through the platform overload to the map form.
        params.put(ReportParams.STAGE, String.valueOf(wrongStage));
        params.put(ReportParams.MSG, errorMessage);
        trackPurchaseFailed(purchaseInfo, platform, params);
    }

    @Deprecated
    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform,
                                    Map<String, Object> eventParams) {
        Map<String, Object> params = copy(eventParams);
        // A null platform is reported as an empty string. The platform is added to the caller's
        // copied parameters before the purchase data.
        params.put(ReportParams.AUTH_PLATFORM, platform == null ? "" : platform.name());
        trackPurchaseFailed(purchaseInfo, params);
    }

    // ---------------------------------------------------------------- failures

    @Override
    public void trackAddServerFailed(RoleData roleData, int reason, String errorMessage) {
        // The stage and message go in first, so role data parameters with the same keys replace
        // them.
        Map<String, Object> params = failParams(reason, errorMessage);
        if (roleData != null) {
            TrackEventUtil.addRoleDataParams(roleData, params);
        }
        trackEvent(EventType.SDK_FAILED, EventName.ADD_SERVER, params);
    }

    @Override
    public void trackCreateCharacterFailed(RoleData roleData, int reason, String errorMessage) {
        Map<String, Object> params = failParams(reason, errorMessage);
        if (roleData != null) {
            TrackEventUtil.addRoleDataParams(roleData, params);
        }
        trackEvent(EventType.SDK_FAILED, EventName.CREATE_CHARACTER, params);
    }

    @Override
    public void trackRegisterFailed(int wrongStage, String errorMessage) {
        trackRegisterFailed(wrongStage, errorMessage, null);
    }

    @Override
    public void trackRegisterFailed(int wrongStage, String message, Map<String, Object> eventParams) {
        Map<String, Object> params = copy(eventParams);
        // Here the failure fields go in after the caller's parameters, so stage and message
        // replace caller keys of the same name.
        params.putAll(failParams(wrongStage, message));
        trackEvent(EventType.SDK_FAILED, EventName.REGISTER, params);
    }

    @Override
    public void trackWebLoadError(String url, String errorType, int errorCode) {
        Map<String, Object> params = new HashMap<>();
        params.put(ReportParams.URL, url);
        params.put(ReportParams.TYPE, errorType);
        // The numeric error code is sent as text; for example 404 becomes "404".
        params.put(ReportParams.ERRORCODE, String.valueOf(errorCode));
        trackEvent(EventType.SDK_FAILED, EventName.WEBVIEW, params);
    }

    @Override
    public void trackVideoCompressFailed(String errorInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put(ReportParams.MSG, errorInfo);
        trackEvent(EventType.SDK_FAILED, EventName.VIDEO_COMPRESS, params);
    }

    /**
     * RiverDataMonitor passes the event type, the event name, the request details and the error.
     */
    @Override
    public void trackNetErrorEvent(String eventType, String eventName, String content, String errorMessage) {
        // The content and message are nested under the event name the caller passes, inside the
        // event type the caller passes.
        Map<String, Object> params = new HashMap<>();
        params.put(ReportParams.CONTENT, content);
        params.put(ReportParams.MSG, errorMessage);
        trackEvent(eventType, eventName, params);
    }

    /**
     * This has no interface counterpart, so it is reached only through this class. Content and key
     * are reported exactly as given.
     */
    public void trackNetDecryptFailed(String decryptType, String url, String decryptContent,
                                      String decryptKey, String errorMessage) {
        Map<String, Object> params = new HashMap<>();
        params.put(ReportParams.TYPE, decryptType);
        params.put(ReportParams.URL, url);
        params.put(ReportParams.CONTENT, decryptContent);
        params.put(ReportParams.KEY, decryptKey);
        params.put(ReportParams.MSG, errorMessage);
        trackEvent(EventType.SDK_FAILED, EventName.NET_DECRYPT_FAILED, params);
    }

    /**
     * Same layout as the decrypt failure: the data to encrypt goes under the content key and the
     * key under the key key.
     */
    public void trackNetEncryptFailed(String encryptType, String url, String needEncrypt,
                                      String plainKey, String encryptError) {
        Map<String, Object> params = new HashMap<>();
        params.put(ReportParams.TYPE, encryptType);
        params.put(ReportParams.URL, url);
        params.put(ReportParams.CONTENT, needEncrypt);
        params.put(ReportParams.KEY, plainKey);
        params.put(ReportParams.MSG, encryptError);
        trackEvent(EventType.SDK_FAILED, EventName.NET_ENCRYPT_FAILED, params);
    }

    public void trackCaptchaLoadHtmlFailed(String url, int errCode, String errorMessage) {
        Map<String, Object> params = new HashMap<>();
        params.put(ReportParams.URL, url);
        params.put(ReportParams.ERRORCODE, String.valueOf(errCode));
        params.put(ReportParams.MSG, errorMessage);
        trackEvent(EventType.SDK_FAILED, EventName.CAPTCHA_HTML_FAILED, params);
    }

    /**
     * A cancelled captcha counts as an SDK function event, not a failure, and carries only the
     * user type.
     */
    public void trackCaptchaVerifyCancel(String userType) {
        Map<String, Object> params = new HashMap<>();
        params.put(ReportParams.USER_TYPE, userType);
        trackEvent(EventType.SDK_FUNC, EventName.CAPTCHA_VERIFY_CANCEL, params);
    }

    /**
     * The error code arrives already as a string and is stored without conversion.
     */
    public void trackCaptchaVerifyFailed(String userType, String errCode, String errorMessage) {
        Map<String, Object> params = new HashMap<>();
        params.put(ReportParams.USER_TYPE, userType);
        params.put(ReportParams.ERRORCODE, errCode);
        params.put(ReportParams.MSG, errorMessage);
        trackEvent(EventType.SDK_FAILED, EventName.CAPTCHA_VERIFY_FAILED, params);
    }

    // ---------------------------------------------------------------- statistics

    @Override
    public void trackPlayTime() {
        // Sent with an empty parameter map; the event itself marks the play time.
        trackEvent(EventType.SDK_STATISTICS, EventName.PLAY_TIME);
    }

    @Override
    public void trackOperationEvent(String eventName, Map<String, Object> params) {
        trackEvent(EventType.SDK_STATISTICS, eventName, copy(params));
    }

    @Override
    public void trackWebLoadTime(Map<String, Object> timeMap) {
        trackEvent(EventType.SDK_STATISTICS, EventName.WEB_LOAD_TIME, copy(timeMap));
    }

    @Override
    public void trackNetWorkLoadTime(Map<String, Object> extendParams) {
        trackEvent(EventType.SDK_STATISTICS, EventName.NETWORK, copy(extendParams));
    }

    public void trackNewUserCenterLoadTime(Map<String, Object> properties) {
        trackEvent(EventType.SDK_STATISTICS, EventName.NEW_USER_CENTER_LOAD_TIME, copy(properties));
    }

    // ---------------------------------------------------------------- UI

    @Override
    public void trackUIShow(Object object) {
        // A null object sends nothing. The screen name is the simple class name, for example
        // LoginActivity; an anonymous class has an empty simple name.
        if (object == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put(ViewParams.SCREEN_NAME, object.getClass().getSimpleName());
        trackEvent(EventType.SDK_UI, EventName.SHOW_WINDOW, params);
    }

    @Override
    public void trackViewClick(Object object, View view) {
        // Only a null view stops the event. A null screen object just gives an empty screen name.
        if (view == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put(ViewParams.SCREEN_NAME, object == null ? "" : object.getClass().getSimpleName());
        params.put(ViewParams.VIEW_ID, viewIdName(view));
        // The content key is left out entirely when the view has no content description.
        if (view.getContentDescription() != null) {
            params.put(ViewParams.VIEW_CONTENT, view.getContentDescription().toString());
        }
        // The event name comes from ReportParams, not EventName, and is nested under the SDK UI
        // type.
        trackEvent(EventType.SDK_UI, ReportParams.BUTTON, params);
    }

    // ---------------------------------------------------------------- helpers

    private static String viewIdName(View view) {
        // A view without an id reports an empty id rather than failing the lookup.
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            // For an id declared in resources as btn_ok, this returns "btn_ok".
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            // Ids with no resource entry, such as generated ids, make the lookup throw, so the raw
            // number is reported instead.
            return String.valueOf(view.getId());
        }
    }

    /**
     * The stage number is turned into text, for example 2 becomes "2", and the message is stored
     * as given.
     */
    private static Map<String, Object> failParams(int stage, String message) {
        Map<String, Object> params = new HashMap<>();
        params.put(ReportParams.STAGE, String.valueOf(stage));
        params.put(ReportParams.MSG, message);
        return params;
    }

    private static void addFlowId(String flowType, Map<String, Object> params) {
        FlowTrack flowTrack = FlowTrackManager.getFlowTrack(flowType);
        if (flowTrack != null) {
            // The id is read at the moment the event is built, so every event in the same flow
            // carries that flow's current id.
            params.put(ReportParams.FLOW_ID, flowTrack.getFlowId());
        }
    }

    /**
     * A copy, so the caller's map (possibly read-only) is never changed.
     */
    private static Map<String, Object> copy(Map<String, Object> source) {
        // Only the top level is copied, so nested maps or objects inside values stay shared with
        // the caller.
        Map<String, Object> params = new HashMap<>();
        if (source != null) {
            params.putAll(source);
        }
        return params;
    }
}
