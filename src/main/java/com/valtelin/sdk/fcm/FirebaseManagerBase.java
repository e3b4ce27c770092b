/*
 * Base for push-notification handling that reacts to EventBus account events and replays
 * notification data once a role is known. A cold-start intent reaches handleNotificationIntent,
 * which stores its string extras as JSON in PreferenceStore. onReportServerCode later sets
 * roleData and turns that JSON back into a Bundle. processPendingBundle forwards a bundle to the
 * subclass only when roleData is set and the user is logged in, then clears the stored data either
 * way. A login event hands the chosen activity to the subclass and, 1.5 seconds later, runs a
 * permission-dialog check whose display count and timestamp are kept in preferences.
 */
package com.valtelin.sdk.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.eventbus.model.ThreadMode;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.eventbus.EventBus;
import com.valtelin.sdk.eventbus.EventSubscriber;
import com.valtelin.sdk.event2.SDKEvent;
import com.valtelin.sdk.helper.NotificationPermissionUtils;
import com.valtelin.sdk.prefs.PreferenceStore;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class FirebaseManagerBase {
    protected static final String logTag = "FirebaseManager";

    /**
     * Shared singleton holding the FCM token, pending notification JSON and the dialog count and
     * time used below.
     */
    protected PreferenceStore preferences = PreferenceStore.getInstance();
    protected Gson gson = GsonProvider.getGson();
    /**
     * Stays null until onReportServerCode; while null, processPendingBundle forwards nothing.
     */
    protected RoleData roleData;

    public static final String hideWindowAction = "hide_window";

    /**
     * hide floats Label
     */
    public static final String hideWindowLabel = "隐藏浮层";

    public static final String openWindowAction = "open_window";

    /**
     * open window Label
     */
    public static final String showWindowLabel = "打开浮层";

    /** intent extras key of the send id */
    public static final String sendIdKey = "SEND_ID";

    /** intent action that opens the game activity */
    public static final String openGameAction = "ACTION_OPEN_GAME_ACTIVITY";

    /** CallChannel-WebView */
    public static final String webviewChannel = "webview";

    /** CallChannel-External Browser */
    public static final String browserChannel = "browser";

    public static final String shareEvent = "fb_share";

    public static final String socialEvent = "fb_social";

    public FirebaseManagerBase() {
        EventBus eventBus = EventBus.INSTANCE;

        // On a successful LOGOUT (code 1) the stored FCM token is blanked; SWITCH_ACCOUNT below
        // does the same.
        eventBus.register(new EventSubscriber<SDKEvent>(
                ThreadMode.POSTING, "LOGOUT", true, false, 0L, false) {
            @Override
            public void onReceive(SDKEvent event) {
                if (event.getCode() == 1) {
                    clearFcmToken();
                }
            }
        });
        eventBus.register(new EventSubscriber<SDKEvent>(
                ThreadMode.POSTING, "SWITCH_ACCOUNT", true, false, 0L, false) {
            @Override
            public void onReceive(SDKEvent event) {
                if (event.getCode() == 1) {
                    clearFcmToken();
                }
            }
        });

        // Runs on a background thread, unlike the two subscribers above; only a successful login
        // (code 1) goes on.
        eventBus.register(new EventSubscriber<SDKEvent>(
                ThreadMode.BACKGROUND, "LOGIN", true, false, 0L, false) {
            @Override
            public void onReceive(SDKEvent event) {
                if (event.getCode() != 1) {
                    return;
                }

                Activity activity = LAASGlobalApplicationProxy.getCurrentActivity();

                Activity gameActivity = event.getGameActivity();

                LogHelper.i(logTag, "subscribe LOGIN event, getCurrentActivity:" +
                    StringUtils.toSafeString(activity) + " gameActivity:" + StringUtils.toSafeString(gameActivity));

                // The activity carried by the event wins when valid; otherwise the current
                // activity from the application proxy is used, which may itself be invalid.
                if (CommonUtils.isValidActivity(gameActivity)) {
                    activity = gameActivity;
                }

                LogHelper.i(logTag, "subscribe LOGIN event, finalActivity:" + StringUtils.toSafeString(activity));

                FirebaseManagerBase.this.onLoginActivity(activity);

                FirebaseManagerBase.this.onContextAttached(activity);

                // Copied into a final local so the anonymous Runnable can capture it.
                final Activity finalActivity = activity;
                // Delayed 1500 ms and moved to the main thread, because the dialog check shows UI
                // and this subscriber is running in the background.
                ExecutorManager.getInstance().runDelayedOnMainThread(new Runnable(){
                    @Override
                    public void run() {
                        checkPermissionDialog(finalActivity);
                    }
                }, 1500L);
            }
        });
    }

    /**
     * onLogin will called this method
     * @param currentActivity current activity
     */
    public abstract void onLoginActivity(Activity currentActivity);

    /**
     * Called with the activity after login, clients can override and do initialization then.
     * @param context
     */
    public void onContextAttached(Context context) {}

    private void setRoleData(RoleData roleData) {
        this.roleData = roleData;
    }

    protected void processPendingBundle(Activity activity, Bundle extras) {
        if (extras == null) {
            return;
        }

        // Both conditions are needed; a bundle that fails them is dropped, not kept for later.
        if ((this.roleData != null) && UserInformation.getInstance().getLoginStatus()) {
            onBundleReceived(activity, extras);
        }

        // The stored data is cleared whether or not it was delivered, so a saved notification is
        // replayed at most once.
        preferences.saveNotificationData(activity.getApplicationContext(), "");

    }

    protected abstract void onBundleReceived(Activity activity, Bundle extras);

    protected abstract void onSendIdReceived(Context activity, String sendId);

    /**
     * Saves the role data and handles the notification data stored earlier.
     * @param activity current activity
     * @param roleData role data
     */
    public void onReportServerCode(Activity activity, RoleData roleData) {
        // Role data must be set before the replay, otherwise the gate in processPendingBundle
        // would drop the bundle.
        setRoleData(roleData);

        String notificationData = preferences.getNotificationData(activity.getApplicationContext());
        LogHelper.d(logTag, "onReportServerCode:data=" + notificationData);

        if (!TextUtils.isEmpty(notificationData)) {
            Map<String, Object> dataMap = null;
            try {
                // A parse failure leaves dataMap null, so nothing is replayed and the stored
                // string is not cleared.
                dataMap = gson.fromJson(notificationData, new TypeToken<Map<String, Object>>() {}.getType());
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }

            if (dataMap != null) {
                Bundle extras = new Bundle();
                Set<String> keys = dataMap.keySet();
                for (String key : keys) {
                    // The cast holds for data saved by handleNotificationIntent, which keeps only
                    // String extras; any other JSON value type would throw ClassCastException
                    // here.
                    extras.putString(key, (String) dataMap.get(key));
                }

                processPendingBundle(activity, extras);
            }
        }
    }

    /**
     * show permission dialog when notifications are disabled and enough time has passed since the last one
     */
    public void checkPermissionDialog(final Activity activity) {
        // A server setting of "0" turns the dialog off before any other check.
        if ("0".equals(SDKInformation
                .getInstance().getRiverSDKSettings(LAASGlobalApplicationProxy.getContext())
                .getShowNotificationDialog())) {
            return;
        }

        if (!CommonUtils.isValidActivity(activity)) {
            LogHelper.e(logTag, "checkPermissionStatusInterGame activity[" + activity + "] is invalid!!");

            return;
        }

        LogHelper.d(logTag, "checkPermissionStatusInterGame activity:" + StringUtils.toSafeString(activity));

        boolean isNotificationEnabled = NotificationPermissionUtils.areNotificationsEnabled(activity.getApplicationContext());

        // 通知权限设置开启则清空数据
        if(isNotificationEnabled) {
            // Resetting the count means that if notifications are later turned off, the next check
            // counts as a first display.
            preferences.savePermissionDialogCount(activity.getApplicationContext(),0);

            return;
        }

        long currentTimeMillis = System.currentTimeMillis();

        // 获取上次显示通知权限弹窗时间
        long lastTimeMillis = preferences.getPermissionDialogTime(activity.getApplicationContext());

        // 获取上次显示通知权限弹窗次数
        int lastTimeCount = preferences.getPermissionDialogCount(activity.getApplicationContext());

        // 首次显示
        if(lastTimeCount == 0){
            showPermissionDialog(activity);
            return;
        }

        // 到达限制显示次数
        if(lastTimeCount > 3){
            // 超过一个月时间显示提示弹窗
            if(currentTimeMillis - lastTimeMillis > 30 * 24 * 60 * 60 * 1000L) {
                showPermissionDialog(activity);
            }
        }else {
            // 超过一周显示提示弹窗
            if(currentTimeMillis - lastTimeMillis > 7 * 24 * 60 * 60 * 1000L) {
                showPermissionDialog(activity);
            }
        }

    }

    /**
     * 显示通知权限弹窗
     * @param activity context
     */
    private void showPermissionDialog(Activity activity ){
        // 显示弹窗
        onShowPermissionDialog(activity);

        // Each display records its time and increments the stored count, which drives the
        // thresholds in checkPermissionDialog.
        long currentTimeMillis = System.currentTimeMillis();

        // 保存显示弹窗时间戳
        preferences.savePermissionDialogTime(activity.getApplicationContext(),currentTimeMillis);

        // 保存弹窗次数
        int lastTimeCount = preferences.getPermissionDialogCount(activity.getApplicationContext());

        preferences.savePermissionDialogCount(activity.getApplicationContext(),++lastTimeCount);
    }

    /**
     * shows the notification permission dialog
     * @param activity current activity
     */
    public abstract void onShowPermissionDialog(Activity activity);

    /**
     * Saves the notification data carried by the intent that opens the game activity.
     * @param context
     * @param intent
     */
    public void handleNotificationIntent(Context context, Intent intent) {
        LogHelper.d(logTag, "onCreate");

        // Only intents with the open-game action are handled; others return without touching
        // storage.
        if(!openGameAction.equals(intent.getAction())) {
            return;
        }

        if (null == intent.getExtras()) {
            return;
        }

        Bundle extras = intent.getExtras();

        Map<String, String> extrasMap = new HashMap<String,String>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            LogHelper.d(logTag, "onCreate intent key:"+ key +",value:" + value);

            // Non-String extras are skipped, so the map always serialises as string values.
            if(value instanceof String) {
                extrasMap.put(key, (String)value);
            }
        }

        String notificationData = null;
        try {
            notificationData = gson.toJson(extrasMap);
            LogHelper.d(logTag, "onCreate notification data=" + notificationData);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        // The send id is reported only when the data was saved; Bundle.getString gives null if the
        // intent has no SEND_ID extra.
        if (StringUtils.isNotEmpty(notificationData)) {
            preferences.saveNotificationData(context, notificationData);

            onSendIdReceived(context, extras.getString(sendIdKey));
        }
    }

    /**
     * Handles an intent delivered to onNewIntent.
     */
    public void handleNewIntent(Activity activity, Intent intent) {
        String targetAction = null;
        if (intent != null) {
            targetAction = intent.getAction();
        }

        LogHelper.d(logTag, "onNewIntent action:" + (intent == null ? "null" : intent.getAction()));

        // Returns early for a null intent, another action, or no extras, so the extras read below
        // are non-null.
        if ((intent == null) || (!openGameAction.equals(targetAction)) || (intent.getExtras() == null)) {
            return;
        }

        Bundle extras = intent.getExtras();

        // Unlike a cold start, extras are handled at once, with no trip through storage, and
        // processPendingBundle still clears any older stored data.
        onSendIdReceived(activity, extras.getString(sendIdKey));

        processPendingBundle(activity, extras);
    }

    public void clearFcmToken() {
        // Writes an empty string rather than removing the key, which getFcmToken reads the same as
        // never set.
        preferences.saveFcmToken(LAASGlobalApplicationProxy.getApplication(), "");
    }
}
