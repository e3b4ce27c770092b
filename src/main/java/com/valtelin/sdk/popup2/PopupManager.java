/*
 * Decides when a server-configured popup web page may be shown and reports each stage to
 * RiverDataMonitor. A popup is triggered either by a tracked event name or, in TCA mode, by an
 * action id. A config is loaded through setPopupConfig, loadConfig or the deprecated fetch path. A
 * trigger method then checks the daily cap, the hour interval, the user's hide period and a
 * 5-second in-memory debounce, stores the trigger values in fields and hands off to the subclass's
 * showPopupWithContext. When the page has loaded, onPopupWindowFinished saves the show count and
 * time, reports the show, calls showPopup and can finish the web activity after a delay. Counts,
 * last show time and hide days live in one SharedPreferences file through PrefsHelper, while the
 * debounce time and trigger fields live only in this instance.
 */
package com.valtelin.sdk.popup2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.json.PrefsHelper;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.util.DateUtils;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.callback.JsonCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.popup.PopupAdInfo;
import com.valtelin.sdk.core.popup.PopupConfig;
import com.valtelin.sdk.core.webveiew.SDKWebView;
import com.valtelin.sdk.core.webveiew.model.WebviewOptions;
import com.valtelin.sdk.http.RequestSender;
import com.valtelin.sdk.hosts.BrandUrlResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the two show methods. The base keeps one config at a time and the event or
 * action that last passed a trigger, which later reports reuse.
 */
public abstract class PopupManager {

    public static final String TAG = "PopupManager";
    // 记录当天弹屏显示的次数
    private static final String PREF_WINDOW_SHOW_NUM_IN_DAY = "PREF_WINDOW_SHOW_NUM_IN_DAY";
    // 记录上次弹屏显示的时间
    private static final String PREF_LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME";
    // 记录用户选择隐藏的天数,大于零表示用户选择了隐藏
    private static final String PREF_HIDE_DAYS = "PREF_HIDE_DAYS";
    // 弹屏 WebView 的标记
    public static final String POPUP_WEBVIEW_TAG = "TAG_POPUP_WBVIEW";
    // SharedPreferences 文件名字
    private static final String SP_STORAGE_NAME = "LAASGLOBAL_POPUP_SP_STORAGE";
    // 两次弹屏最小时间间隔
    public static final long MIN_TRIGGER_INTERVAL_MS = 5000;

    /**
     * Parsed config. It is null until a load succeeds and again after reset. shouldSuppress,
     * filterAdInfos and onPopupWindowFinished read it without a null check, so they rely on
     * callers having checked it.
     */
    private PopupConfig config;
    /**
     * configJson is the raw text that config was parsed from, re-read by filterPopupConfig. The
     * other three record the last accepted trigger and are read by every report and by
     * filterPopupConfig.
     */
    private String eventName, eventValue, configJson, tcaActionId;
    /**
     * In-memory time of the last hand-off to showPopupWithContext, used only for the 5-second
     * debounce. It is separate from the saved last show time and starts at 0 for each instance.
     */
    private long lastPopupTime;
    /**
     * Merged into every report map after the standard keys, so an extra entry with the same key
     * replaces the standard value.
     */
    private Map<String, Object> extraData;
    /**
     * Event names seen in loaded ad lists. Loads only add to it, so names from earlier configs
     * stay until reset clears them.
     */
    private final Set<String> registeredEvents = new HashSet<>();
    /**
     * Main-thread handler for auto-dismiss; reportVisit clears all its pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void setExtraData(Map<String, Object> extraData) {
        this.extraData = extraData;
    }

    /**
     * 获取当天打开的次数
     */
    public int getShowCountInDay(Context activity) {
        // Returns the stored count without checking its date. It is zeroed only by
        // resetShowCountIfNewDay or restarted at 1 by recordShowTimes.
        return PrefsHelper.getInt(
                activity,
                SP_STORAGE_NAME,
                PREF_WINDOW_SHOW_NUM_IN_DAY,
                0);
    }

    /**
     * Re-parses configJson and keeps only the adList entries that isAdMatched accepts for the
     * current eventName and tcaActionId, leaving other top-level keys as they are. Any exception,
     * such as malformed JSON or a missing adList, makes it return an empty string.
     */
    public String filterPopupConfig() {
        try {
            JSONObject jsonObject = new JSONObject(configJson);
            JSONArray array = jsonObject.getJSONArray("adList");
            List<JSONObject> filteredList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Each entry is converted to PopupAdInfo only to test it. The original JSONObject
                // is what gets kept, so fields that PopupAdInfo does not model stay in the output.
                PopupAdInfo adInfo = GsonProvider.getGson().fromJson(item.toString(), PopupAdInfo.class);
                if (isAdMatched(eventName, tcaActionId,adInfo)) {
                    filteredList.add(item);
                }
            }
            jsonObject.put("adList", new JSONArray(filteredList));
            LogHelper.d(TAG, "deliverPopupConfig=" + jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Called by both trigger methods after all checks pass, with the current config.
     */
    public abstract void showPopupWithContext(Context context, PopupConfig config);

    /**
     * Called from onPopupWindowFinished with the current foreground activity, once the page has
     * loaded.
     */
    public abstract void showPopup(Activity activity,
                                   PopupConfig config,
                                   boolean disableClose);

    public Map<String, Object> getExtraData() {
        return extraData;
    }

    /**
     * Collects the product id and the logged-in user's account and role fields. Any of them may be
     * null and is put into the bundle as null.
     */
    public Bundle buildUserBundle() {
        String gameId = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String uid = UserInformation.getInstance().getUserId();
        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("uid", uid);
        bundle.putString("roleId", roleId);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("serverId", serverId);
        bundle.putString("roleName", roleName);
        return bundle;
    }

    /**
     * Reports preloading_window for the stored trigger, listing the ads that match it at the
     * moment of the call. An empty eventName gives an empty popupIds.
     */
    public void reportPreloading() {
        List<PopupAdInfo> adinfos = filterAdInfos(eventName, tcaActionId);
        Map<String, Object> reportMap = new HashMap<>();
        if (StringUtils.isNotEmpty(eventName)) {
            reportMap.put("popupEvent", eventName);
        }
        if (StringUtils.isNotEmpty(eventValue)) {
            reportMap.put("popupEventValue", eventValue);
        }
        if (StringUtils.isNotEmpty(tcaActionId)){
            reportMap.put("popupTcaActionId", tcaActionId);
        }
        reportMap.put("popupIds", buildPopupIds(adinfos));
        addExtraData(reportMap);
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window",
                "preloading_window", reportMap);
    }

    /**
     * Skips null or empty extras. Callers invoke it after their own puts, so extras win on key
     * clashes.
     */
    private void addExtraData(Map<String, Object> reportMap) {
        if (extraData != null && !extraData.isEmpty()) {
            reportMap.putAll(extraData);
        }
    }

    /**
     * 记录当天弹屏展示次数
     */
    private void recordShowTimes(final Context activity) {
        // Must run before saveLastPopupTime in onPopupWindowFinished, because it compares the
        // previous show time with today. A previous show yesterday gives a count of 1; a previous
        // show earlier today with a count of 2 gives 3.
        long lastPopUpTime = getLastPopupTime(activity);
        if (DateUtils.isToday(lastPopUpTime)) {
            int counts = getShowCountInDay(activity);
            setShowCountInDay(activity, counts + 1);
        } else {
            setShowCountInDay(activity, 1);
        }
    }

    public void clearExtraData() {
        extraData = null;
    }

    /**
     * Sends the same fields as reportPreloading, under close_window.
     */
    public void reportCloseWindow() {
        Map<String, Object> reportMap = new HashMap<>();
        if (StringUtils.isNotEmpty(eventName)) {
            reportMap.put("popupEvent", eventName);
        }
        if (StringUtils.isNotEmpty(eventValue)) {
            reportMap.put("popupEventValue", eventValue);
        }
        if (StringUtils.isNotEmpty(tcaActionId)){
            reportMap.put("popupTcaActionId", tcaActionId);
        }
        reportMap.put("popupIds", buildPopupIds(filterAdInfos(eventName, tcaActionId)));
        addExtraData(reportMap);
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window",
                "close_window", reportMap);
    }

    /**
     * Reads the sdkPopup string from a response body and parses it as the config. A missing field
     * yields an empty string, which Gson turns into a null config. On a parse failure, config and
     * configJson keep their previous values.
     */
    @Deprecated
    public void loadSdkPopupConfig(String result) {
        if (TextUtils.isEmpty(result)) return;
        try {
            JSONObject resultObj = new JSONObject(result);
            String sdkPopupConfig = resultObj.optString("sdkPopup");
            this.config = GsonProvider.getGson().fromJson(sdkPopupConfig, PopupConfig.class);
            this.configJson = sdkPopupConfig;
            // 缓存 event list
            if (config != null && config.getAdInfoList() != null) {
                for (PopupAdInfo info : config.getAdInfoList()) {
                    registeredEvents.add(info.getEventName());
                }
            }
        } catch (JsonSyntaxException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the config so both trigger methods return early until a new one is loaded. The stored
     * counts, times and hide days are kept.
     */
    public void reset() {
        this.config = null;
        this.configJson = null;
        this.registeredEvents.clear();
    }

    /**
     * Parses the whole object as the config. A JsonSyntaxException leaves the previous config and
     * text in place. setPopupConfig screens out null before calling.
     */
    public void loadConfig(JSONObject resultObj) {
        try {
            String configStr = resultObj.toString();
            this.config = GsonProvider.getGson().fromJson(configStr, PopupConfig.class);
            this.configJson = configStr;
            // 缓存 event list
            if (config != null && config.getAdInfoList() != null) {
                for (PopupAdInfo info : config.getAdInfoList()) {
                    registeredEvents.add(info.getEventName());
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取上次弹屏展示时间
     */
    private long getLastPopupTime(Context activity) {
        // Returns 0 when no popup has ever finished loading, which lets the interval and hide
        // checks in shouldSuppress pass.
        return PrefsHelper.getLong(activity, SP_STORAGE_NAME, PREF_LAST_POPUP_TIME, 0L);
    }

    /**
     * Deprecated path that posts the user fields to the enterServer endpoint using the application
     * context. On a result of 1 it loads the data's sdkPopup config, resets a stale daily count
     * and triggers the add_server event on the original activity.
     */
    @Deprecated
    public void fetchPopupConfig(final Activity activity) {
        final Context appContext = activity.getApplicationContext();
        LogHelper.i(TAG, "getPopupConfig");
        String gameId = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String uid = UserInformation.getInstance().getUserId();
        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();

        // Same keys and values as buildUserBundle.
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("uid", uid);
        bundle.putString("roleId", roleId);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("serverId", serverId);
        bundle.putString("roleName", roleName);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String requestUrl = BrandUrlResolver.getInstance()
                .getUrl(7, "sdkInit/enterServer");

        RequestSender.getInstance().send(
                appContext,
                requestUrl,
                requestEntity,
                false,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackError(String errorMsg) {
                        LogHelper.e(TAG, "getPopupConfig error :" + errorMsg);
                    }

                    @Override
                    public void callbackSuccess(final JSONObject paramObject) {
                        String resp = paramObject == null ? "null" : paramObject.toString();
                        LogHelper.w(TAG, "getPopupConfig callbackSuccess result:" + resp);
                        if (paramObject != null) {
                            // Any other result, or a null body, leaves the current config
                            // untouched.
                            if (paramObject.optInt("result") == 1) {
                                String popupData = paramObject.optString("data");
                                loadSdkPopupConfig(popupData);
                                // Runs before the trigger so that a count from an earlier day does
                                // not block the first show today.
                                resetShowCountIfNewDay(appContext);
                                popupWindowByEvent(activity, "add_server");
                            } else {
                                LogHelper.i(TAG, "getPopupConfig Success,But invalid!");
                            }
                        }
                    }
                });
    }

    /**
     * Returns true when the popup must not show. Checks run in order: the daily count against
     * maxTimesInDay, whole hours since the last show against showInterval, then the hide period.
     * For example, a last show 90 minutes ago with showInterval 2 gives hours 1, so it suppresses.
     */
    private boolean shouldSuppress(Context activity) {
        long lastPopTime = getLastPopupTime(activity);
        long currentTime = System.currentTimeMillis();
        // 计算两个时间戳的时间差,并转换为小时
        long diff = currentTime - lastPopTime;
        int hours = (int) (diff / (1000 * 60 * 60));

        // 今天开启次数
        int counts = getShowCountInDay(activity);
        // 当天开启次数大于限制次数不显示
        if (counts >= config.getMaxTimesInDay()) {
            LogHelper.w(TAG, "超过当天最大显示次数，不能显示！");
            return true;
        }
        // 当天的时间差小于设置的时间,不显示
        if (hours < config.getShowInterval()) {
            LogHelper.w(TAG, "两次触发显示的时机小于限制时机，不能显示！");
            return true;
        }
        // 用户隐藏,立即生效
        int hideDays = getHideDays(activity);
        // The hide period is measured from the last show time, not from when the user chose to
        // hide. With hideDays 3, any call within 259,200,000 ms of the last show is suppressed.
        // The 24L literal keeps the product in long arithmetic.
        if (hideDays > 0 && diff < hideDays * 24L * 60 * 60 * 1000){
            LogHelper.w(TAG, "用户选择了隐藏，近" + hideDays + "天内隐藏，不能显示！" );
            return true;
        }
        return false;
    }

    /**
     * 设置当天展示次数
     */
    public void setShowCountInDay(final Context activity, final int count) {
        // Writes whatever count it is given; recordShowTimes and resetShowCountIfNewDay go through
        // it.
        PrefsHelper.putInt(activity, SP_STORAGE_NAME, PREF_WINDOW_SHOW_NUM_IN_DAY, count);
    }

    /**
     * 如果已经进入新的一天，则重置 showCount 数
     */
    private void resetShowCountIfNewDay(final Context activity) {
        // Zeroes the count when DateUtils says the last show was not today, so the daily cap
        // starts over.
        if (!DateUtils.isToday(getLastPopupTime(activity))) {
            setShowCountInDay(activity, 0);
        }
    }

    /**
     * Null data clears the config. Otherwise activity must be non-null, because its application
     * context is used for the daily reset.
     */
    public void setPopupConfig(Activity activity, JSONObject data) {
        LogHelper.d(TAG, "setPopupConfig activity=" + activity + " data=" + data);
        if (data == null) {
            reset();
            return;
        }
        loadConfig(data);
        // 如果已经进入新的一天，则重置 showCount 数
        resetShowCountIfNewDay(activity.getApplicationContext());
    }

    /**
     * Starts the given web intent only when gameActivity is the current activity according to
     * LAASGlobalApplicationProxy; otherwise it logs and returns. disableClose hides the close
     * button and stops back from finishing the page. The window is transparent with no toolbar.
     */
    public void showWebviewPopup(Activity gameActivity, Intent webviewIntent,
                                 String url, boolean disableClose) {
        if (webviewIntent == null) {
            LogHelper.w(TAG, "webviewIntent is Null. cant show popup window!");
            return;
        }

        if (LAASGlobalApplicationProxy.getCurrentActivity() != gameActivity) {
            LogHelper.w(TAG, "current activity is not the game activity. cant show popup window!");
            return;
        }
        WebviewOptions options = new WebviewOptions();
        options.setTransparent(true);
        options.setBackToFinish(!disableClose);
        options.setHideCloseButton(disableClose);
        options.setHideToolbar(true);
        options.setExitAnimId(ResourceUtils.getAnimId(gameActivity, "r1_webview_hide_anim"));
        options.setEnterAnimId(ResourceUtils.getAnimId(gameActivity, "r1_webview_enter_anim"));

        Bundle extras = new Bundle();
        extras.putParcelable("WEBVIEW_OPTIONS", options);
        extras.putString("URL", url);

        // The options bundle and URL are merged into the caller's intent, with flags marking the
        // URL as preloaded, allowing the web view cache and tagging the view as the popup.
        webviewIntent.putExtras(extras);
        webviewIntent.putExtra("URL_PRELOADED", true);
        webviewIntent.putExtra("USE_WEBVIEW_CACHE", true);
        webviewIntent.putExtra("WEBVIEW_TAG", POPUP_WEBVIEW_TAG);

        gameActivity.startActivity(webviewIntent);
        // Applies the same enter and exit animations to the activity switch itself.
        gameActivity.overridePendingTransition(
                ResourceUtils.getAnimId(gameActivity, "r1_webview_enter_anim"),
                ResourceUtils.getAnimId(gameActivity, "r1_webview_hide_anim"));
    }

    // 基于上传埋点的弹屏
    public void popupWindowByEvent(Activity activity, String eventName) {
        // Event mode only. It returns when there is no config, when the config is in TCA mode or
        // when eventName is null. The name must then be registered and the config must have ads
        // and a popupLink before the saved limits and the per-ad match run.
        if (config == null || config.isTcaMode() || eventName == null) {
            LogHelper.w(TAG, "popupWindowByEvent 返回的弹屏配置为空、不合法或者eventName为空！");
            return;
        }
        if (!registeredEvents.contains(eventName)) {
            LogHelper.w(TAG, "popupWindowByEvent eventName:" + eventName + " 不在配置的列表内！");
            return;
        }
        List<PopupAdInfo> adInfoList = config.getAdInfoList();
        if (adInfoList == null || adInfoList.isEmpty()
                || TextUtils.isEmpty(config.getPopupLink())) {
            LogHelper.w(TAG, "popupWindowByEvent 没有AdInfo广告信息或者弹屏链接popupLink为空！");
            return;
        }

        // 达到最大显示次数 或者距离上次展示时间太短
        if (shouldSuppress(activity)) {
            return;
        }

        // An empty action id makes isAdMatched compare by event name.
        List<PopupAdInfo> filteredAdinfos = filterAdInfos(eventName, "");
        if (filteredAdinfos.isEmpty()) {
            LogHelper.w(TAG, "popupWindowByEvent eventName：" + eventName + " 没有匹配到广告！");
            return;
        }

        long now = System.currentTimeMillis();
        // The debounce runs after all other checks, so a rejected trigger does not restart the
        // 5-second window. lastPopupTime is set only after a hand-off.
        if (now - lastPopupTime < MIN_TRIGGER_INTERVAL_MS) {
            return; // 5秒钟内不能触发两次
        }
        // Only eventName is replaced here. eventValue and tcaActionId keep whatever an earlier TCA
        // trigger stored, and later reports read all three.
        this.eventName = eventName;
        reportPreloadWindow(eventName, filteredAdinfos);
        showPopupWithContext(activity, config);
        lastPopupTime = System.currentTimeMillis();
    }

    // 基于Tca的弹屏
    public void tcaPopupWindowByActionId(Activity activity, String tcaActionId, String eventName, String eventValue) {
        // TCA mode only, keyed by tcaActionId. Unlike event mode, there is no registeredEvents
        // check.
        if (config == null || !config.isTcaMode() || tcaActionId == null) {
            LogHelper.w(TAG, "tcaPopupWindowByActionId 返回的弹屏配置为空、不合法或者tcaActionId为空！");
            return;
        }
        List<PopupAdInfo> adInfoList = config.getAdInfoList();
        if (adInfoList == null || adInfoList.isEmpty()
                || TextUtils.isEmpty(config.getPopupLink())) {
            LogHelper.w(TAG, "tcaPopupWindowByActionId 没有AdInfo广告信息或者弹屏链接popupLink为空！");
            return;
        }
        // 达到最大显示次数 或者距离上次展示时间太短
        if (shouldSuppress(activity)) {
            return;
        }

        // With a non-empty action id the match goes by action id alone. However, filterAdInfos
        // returns nothing when eventName is empty, so eventName is still required.
        List<PopupAdInfo> filteredAdinfos = filterAdInfos(eventName, tcaActionId);
        if (filteredAdinfos.isEmpty()) {
            LogHelper.w(TAG, "tcaPopupWindowByActionId eventName："
                    + eventName + " 或 tcaActionId："
                    + tcaActionId + " 没有匹配到广告！");
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastPopupTime < MIN_TRIGGER_INTERVAL_MS) {
            return; // 5秒钟内不能触发两次
        }
        // All three trigger values are stored for the reports that follow.
        this.eventName = eventName;
        this.eventValue = eventValue;
        this.tcaActionId = tcaActionId;
        reportPreloadWindow(eventName, filteredAdinfos);
        showPopupWithContext(activity, config);
        lastPopupTime = System.currentTimeMillis();
    }

    /**
     * Sends preload_window with the passed event and the ads already filtered by the caller.
     * eventValue and tcaActionId come from the fields, which the TCA path sets just before
     * calling.
     */
    private void reportPreloadWindow(String popupEvent, List<PopupAdInfo> filteredAdinfos) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put("popupEvent", popupEvent);
        if (StringUtils.isNotEmpty(eventValue)) {
            reportMap.put("popupEventValue", eventValue);
        }
        if (StringUtils.isNotEmpty(tcaActionId)){
            reportMap.put("popupTcaActionId", tcaActionId);
        }
        reportMap.put("popupIds", buildPopupIds(filteredAdinfos));
        addExtraData(reportMap);
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window",
                "preload_window", reportMap);
    }

    /**
     * Joins popup ids with '|'; for example, ids 7, 9 and 12 give 7|9|12. Null or empty input
     * gives an empty string.
     */
    private String buildPopupIds(List<PopupAdInfo> filteredAdinfos) {
        String popupIds = "";
        if (filteredAdinfos == null || filteredAdinfos.isEmpty()) {
            return popupIds;
        }
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append(filteredAdinfos.get(0).getPopupId());
        if (filteredAdinfos.size() > 1) {
            for (int i = 1; i < filteredAdinfos.size(); i++) {
                stringBuffer.append("|").append(filteredAdinfos.get(i).getPopupId());
            }
        }
        popupIds = stringBuffer.toString();
        return popupIds;
    }

    /**
     * Returns the matching ads in config order. An empty eventName yields an empty list before
     * config is read.
     */
    private List<PopupAdInfo> filterAdInfos(String eventName,String tcaActionId) {
        List<PopupAdInfo> filteredList = new ArrayList<>();
        if (TextUtils.isEmpty(eventName)) {
            return filteredList;
        }
        for (PopupAdInfo info : config.getAdInfoList()) {
            if (isAdMatched(eventName, tcaActionId, info)) {
                filteredList.add(info);
            }
        }
        return filteredList;
    }

    /**
     * The time window is exclusive at both ends: with start 1000 and end 2000, a now of 1000 or
     * 2000 fails. A non-empty tcaActionId decides the match by action id and ignores eventName;
     * otherwise eventName must equal the ad's event name.
     */
    private boolean isAdMatched(String eventName, String tcaActionId, PopupAdInfo popupAdInfo) {
        long now = System.currentTimeMillis();
        boolean timeMatched = now > popupAdInfo.getAdStartTime() && now < popupAdInfo.getAdEndTime();

        if (StringUtils.isNotEmpty(tcaActionId)) return tcaActionId.equals(popupAdInfo.getTcaActionId()) && timeMatched;
        else return eventName.equals(popupAdInfo.getEventName()) && timeMatched;
    }

    /**
     * 弹屏页面加载完成后记录展示并上报，显示弹屏，需要时定时自动关闭
     *
     * @param disableClose 是否无法关闭
     */
    public void onPopupWindowFinished(Context context, SDKWebView webview, boolean disableClose) {
        LogHelper.i(TAG, "onPopupWindowFinished");
        // recordShowTimes reads the previous show time, so it must run before saveLastPopupTime
        // overwrites it.
        recordShowTimes(context);
        // Showing a popup ends any earlier hide period the user chose.
        saveHideDays(context,0);
        saveLastPopupTime(context, System.currentTimeMillis());
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put("popupEvent", eventName);
        if (StringUtils.isNotEmpty(eventValue)) {
            reportMap.put("popupEventValue", eventValue);
        }
        if (StringUtils.isNotEmpty(tcaActionId)){
            reportMap.put("popupTcaActionId", tcaActionId);
        }
        reportMap.put("popupIds", buildPopupIds(filterAdInfos(eventName, tcaActionId)));
        addExtraData(reportMap);
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window",
                "show_window", reportMap);
        // The popup is shown on whatever activity is current now, which may not be the one that
        // triggered it.
        showPopup(LAASGlobalApplicationProxy.getCurrentActivity(), config, disableClose);
        // autoDismiss is in seconds; for example, 8 schedules the finish after 8000 ms. A value of
        // 0 or less disables it.
        if (config.getAutoDismiss() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The web view's context is cast to MutableContextWrapper and its base to
                    // Activity, so the view must have been created that way. The activity is
                    // finished only if ActivityUtils reports it alive.
                    MutableContextWrapper mWrapper = (MutableContextWrapper) webview.getContext();
                    if (ActivityUtils.isAlive(mWrapper)) {
                        Activity webActivity = (Activity) mWrapper.getBaseContext();
                        webActivity.finish();
                    }
                }
            }, config.getAutoDismiss() * 1000);
        }
    }

    /**
     * params must be a JSON object; its entries plus the extras are sent as visit. Afterwards
     * every pending handler callback is removed, which cancels a scheduled auto-dismiss. If
     * parsing or reporting throws, the exception is printed and the callbacks stay queued.
     */
    public void reportVisit(String params) {
        try {
            Map<String, Object> reportMap = GsonProvider.getGson().fromJson(params, Map.class);
            addExtraData(reportMap);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window",
                    "visit", reportMap);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports within_days_hide only when isManual, including today's stored count. It then always
     * stores days as the hide period that shouldSuppress measures from the last show.
     */
    public void hideWithinDays(Context context,boolean isManual,int days,String popupIds,String popupEvent) {
        if (isManual){
            Map<String, Object> reportMap = new HashMap<>();
            reportMap.put("show_times_in_a_day", getShowCountInDay(context));
            reportMap.put("hide_days", days);
            reportMap.put("popupIds", popupIds);
            reportMap.put("popupEvent", popupEvent);
            addExtraData(reportMap);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window",
                    "within_days_hide", reportMap);
        }
        saveHideDays(context,days);
    }

    private void saveLastPopupTime(Context context, long time) {
        PrefsHelper.putLong(context, SP_STORAGE_NAME, PREF_LAST_POPUP_TIME, time);
    }

    /**
     * The stored days take effect on the next trigger; a value of 0 or less means there is no hide
     * period.
     */
    public void saveHideDays(Context context, int days) {
        PrefsHelper.putInt(context, SP_STORAGE_NAME, PREF_HIDE_DAYS, days);
    }

    /**
     * Defaults to 0, meaning not hidden.
     */
    public int getHideDays(Context context) {
        return PrefsHelper.getInt(context, SP_STORAGE_NAME, PREF_HIDE_DAYS,0);
    }
}
