/*
 * Decides when to show an in-game rating dialog and reports it to the backend. A process-wide
 * singleton caches a ReviewConfig that is parsed from JSON and kept in a private SharedPreferences
 * file. setSDKReviewConfig or the deprecated getSDKReviewConfig fill that file. getReviewConfig
 * loads it lazily the first time a check needs it. checkShowReviewDialog handles configs that fire
 * on events, tcaShowReviewDialog handles configs whose triggerMode is 1, and a showStatus flag
 * stops a second dialog while one is marked as showing.
 */
package com.valtelin.sdk.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.review.view.DialogParams;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.domain.HostDRManager;
import com.valtelin.sdk.dialog4.DialogManager;
import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.PrefUtils;
import com.valtelin.sdk.util.StringUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReviewManager {
    public static final String TAG = "GameReviewManager";
    /**
     * Name of the preferences file that holds both the cached config JSON and the boolean records
     * keyed by event name.
     */
    private static final String REVIEW_SP_STORAGE = "LAASGLOBAL_REVIEW_SP_STORAGE";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GameReviewManager instance = null;
    /**
     * In-memory copy of the stored config. When null, the next getReviewConfig rereads
     * preferences.
     */
    private ReviewConfig reviewConfig;
    private ReviewDialogListener mListener;
    /**
     * Set true once a dialog is handed to DialogManager. Within this class it is cleared again
     * only by removeLocalConfig.
     */
    private boolean showStatus = false;

    private GameReviewManager() {
    }

    /**
     * Returns false for text that is not JSON, and also when showInfo is missing, because the
     * JSONException is caught. A top-level value is rejected if it is empty and is among the first
     * six keys iterated. The count then carries on into showInfo, so there empty values fail only
     * while the running total stays below 15.
     */
    private Boolean checkIsValid(String res) {
        try {
            JSONObject object = new JSONObject(res);
            Iterator it;
            it = object.keys();
            int checkCount = 0;
            while (it.hasNext()) {
                checkCount++;
                String key = (String) it.next();
                String value = object.getString(key);
                if (TextUtils.isEmpty(value) && checkCount < 7) {
                    return false;
                }
            }
            JSONObject showObj = object.optJSONObject("showInfo");
            it = showObj.keys();
            while (it.hasNext()) {
                checkCount++;
                String key = (String) it.next();
                String value = showObj.getString(key);
                if (TextUtils.isEmpty(value) && checkCount < 15) {
                    return false;
                }
            }

        } catch (JSONException jsonException) {
            return false;
        }
        return true;
    }

    /**
     * Reads a boolean flag for the event name. It defaults to false, so events never recorded do
     * not block the dialog.
     */
    private boolean getEventRecord(Context context, String key) {
        return PrefUtils.getBoolean3(context, REVIEW_SP_STORAGE, key, false);
    }

    public static GameReviewManager getInstance() {
        if (instance == null) {
            synchronized (GameReviewManager.class) {
                if (instance == null) {
                    instance = new GameReviewManager();
                }
            }
        }
        return instance;
    }

    private String getLocalConfig(Context context) {
        return PrefUtils.getString3(context, REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG", "");
    }

    /**
     * Parses the stored JSON only while nothing is cached. If nothing is stored, it also runs
     * removeLocalConfig, which resets showStatus as well.
     */
    private ReviewConfig getReviewConfig(Context context) {
        if (reviewConfig == null) {
            String dataStr = getLocalConfig(context);
            reviewConfig = parseReviewConfig(dataStr);
            if (reviewConfig == null && StringUtils.isEmpty(dataStr)) {
                removeLocalConfig(context);
            }
        }
        return reviewConfig;
    }

    /**
     * Matches the event name ignoring case, then compares both values as integers. For example,
     * with eventValue "10", actualValue "12" passes and "8" fails. An empty eventValue passes on
     * the name match alone. A non-numeric value or a null eventName throws, is caught, and gives
     * false.
     */
    private Boolean isNeedShow(ReviewContent content, String elaborationName, String actualValue) {
        try {
            if (content != null) {
                String eventName = content.getEventName();
                String eventValue = content.getEventValue();
                if (eventName.equalsIgnoreCase(elaborationName)) {
                    if (StringUtils.isNotEmpty(eventValue)) {
                        final int threshold = Integer.parseInt(eventValue);
                        final int actualNumber = Integer.parseInt(actualValue);
                        if (actualNumber < threshold) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean isRecord(Context context, String key) {
        return getEventRecord(context, key);
    }

    private boolean isShowing() {
        return this.showStatus;
    }

    /**
     * Returns null for empty input or JSON that Gson cannot map, and the parse error is logged
     * rather than thrown.
     */
    private ReviewConfig parseReviewConfig(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }

        ReviewConfig reviewConfig = null;
        try {
            reviewConfig = GsonProvider.getGson().fromJson(json, ReviewConfig.class);
        } catch (Exception e) {
            LogHelper.w(TAG, "parseReviewConfig error!!");
        }

        return reviewConfig;
    }

    private void setLocalConfig(Context context, String info) {
        PrefUtils.putString(context, REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG", info);
    }

    private void setShowStatus(boolean isShowing) {
        this.showStatus = isShowing;
    }

    /**
     * Runs only when the config is valid and not in TCA mode, showInfo is present, no dialog is
     * marked as showing, the event passes isNeedShow, and the event has no record. The dialog is
     * given the config's threshold as its event value, not the caller's actual value.
     */
    public void checkShowReviewDialog(Activity activity, String elaborationName, String actualValue) {
        if (activity == null) {
            LogHelper.w(TAG, "showReviewDialog activity为空请重试！");
            return;
        }
        // The application context is used for preferences so the stored data does not depend on
        // this activity.
        Context context = activity.getApplicationContext();
        ReviewConfig config = getReviewConfig(context);
        if (config != null && config.isValid() && !config.isTca()) {
            ReviewContent content = config.getData();
            if (content != null && content.getShowInfo() != null && !isShowing()) {
                if (isNeedShow(content, elaborationName, actualValue) && !isRecord(context, elaborationName)) {
                    DialogParams params = new DialogParams(
                            content,
                            content.getShowInfo(),
                            elaborationName,
                            content.getEventValue());
                    DialogManager.INSTANCE.showReviewDialog(activity, params);
                    // Marked after the show request, so the next check is refused until
                    // removeLocalConfig clears the flag.
                    setShowStatus(true);
                } else {
                    LogHelper.w(TAG, "showReviewDialog eventName： "
                            + elaborationName + " eventValue："
                            + actualValue + " 不匹配，或者当前事件已经触发显示过了！");
                }
            } else {
                LogHelper.w(TAG, "showReviewDialog 评分文案相关信息为空，或者当前正在显示！");
            }

        } else {
            LogHelper.w(TAG, "showReviewDialog 后端返回配置信息未开启或无效！");
        }
    }


    public ReviewDialogListener getReviewDialogListener() {
        return mListener;
    }

    /**
     * 拉取SDK评分配置
     */
    @Deprecated
    public void getSDKReviewConfig(Activity activity) {
        // Stores the whole response object when result is 1 and clears it otherwise. A config already
        // cached in memory is not replaced here, because getReviewConfig rereads prefs only while
        // the cache is null.
        final Context context = activity.getApplicationContext();
        LogHelper.i(TAG, "requestReviewConfig");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String account = UserInformation.getInstance().getLoginAccount();

        String userId = UserInformation.getInstance().getUserId();

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("gameId", gameId);
        bundle.putString("devicePlate", "android");
        bundle.putString("loginAccount", account);
        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        String url = HostDRManager.getInstance().getUrl3(7, "appScore/basic");

        SimpleCallback<JSONObject> callback = new SimpleCallback<JSONObject>() {

            @Override
            public void callbackError(String message) {
                LogHelper.e(TAG, "requestSDKConfig error :" + message);
            }

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "requestReviewConfig callbackSuccess result:" + StringUtils.toJsonString(jsonObject));
                if (jsonObject != null) {
                    int resultCode = jsonObject.optInt("result");
                    if (resultCode == 1) {
                        setLocalConfig(context, jsonObject.toString());
                    } else {
                        removeLocalConfig(context);
                        LogHelper.i(TAG, "get Review Config Success,But invalid! remove config!");
                    }

                }
            }
        };
        DoRequestUtil.getInstance().postRequest(context, url, requestEntity, false, callback);
    }

    /**
     * Builds the same four request fields that getSDKReviewConfig sends, so a caller can make that
     * request itself and pass the result to setSDKReviewConfig.
     */
    public Bundle getSDKReviewConfigParams() {
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String account = UserInformation.getInstance().getLoginAccount();

        String userId = UserInformation.getInstance().getUserId();

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("gameId", gameId);
        bundle.putString("devicePlate", "android");
        bundle.putString("loginAccount", account);
        return bundle;
    }

    /**
     * Clears the memory cache, the showing flag and the stored JSON together, so the next
     * getReviewConfig finds nothing and returns null.
     */
    public void removeLocalConfig(Context context) {
        reviewConfig = null;
        setShowStatus(false);
        PrefUtils.removeFromFile(context, REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG");
    }

    /**
     * Sends the same user fields plus the event name and value to the collect endpoint. The
     * response is only logged, and nothing here changes local state.
     */
    public void reportReviewDialogShow(Activity activity, String eventName, String eventValue) {
        final Context context = activity.getApplicationContext();

        LogHelper.i(TAG, "reportReviewDialogShow");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String account = UserInformation.getInstance().getLoginAccount();
        String userId = UserInformation.getInstance().getUserId();

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("gameId", gameId);
        bundle.putString("devicePlate", "android");
        bundle.putString("loginAccount", account);
        bundle.putString("eventName", eventName);
        bundle.putString("eventValue", eventValue);
        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        String url = HostDRManager.getInstance().getUrl3(7, "appScore/collectData");

        SimpleCallback<JSONObject> callback = new SimpleCallback<JSONObject>() {

            @Override
            public void callbackError(String message) {
                LogHelper.e(TAG, "requestSDKConfig error :" + message);
            }

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.i(TAG, "requestReviewConfig callbackSuccess result:" + StringUtils.toJsonString(jsonObject));

            }
        };
        DoRequestUtil.getInstance().postRequest(context, url, requestEntity, false, callback);
    }

    public void setReviewDialogListener(ReviewDialogListener listener) {
        this.mListener = listener;
    }

    /**
     * Unlike getSDKReviewConfig, this replaces the in-memory config directly. The raw JSON is
     * stored only when it parses and result is 1. Otherwise everything is cleared, including the
     * cache just assigned. A null argument leaves all state unchanged.
     */
    public void setSDKReviewConfig(Context context, JSONObject scoreData) {
        LogHelper.d(TAG, "setSDKReviewConfig context=" + context + " scoreData=" + scoreData);
        if (scoreData == null) {
            return;
        }
        reviewConfig = parseReviewConfig(scoreData.toString());
        if (reviewConfig != null && reviewConfig.isValid()) {
            setLocalConfig(context, scoreData.toString());
        } else {
            removeLocalConfig(context);
            LogHelper.i(TAG, "get Review Config Success,But invalid! remove config!");
        }
    }

    /**
     * The TCA path skips the event-name match and the record check. It needs only a valid TCA
     * config, showInfo, and no dialog marked as showing, and it passes the caller's event name
     * with the config's threshold value.
     */
    public void tcaShowReviewDialog(Activity activity, String eventName, String eventValue) {
        LogHelper.d(TAG, "tcaShowReviewDialog activity=" + activity + " eventName=" + eventName + " eventValue=" + eventValue);
        if (activity == null) {
            LogHelper.w(TAG, "tcaShowReviewDialog activity为空请重试！");
            return;
        }
        Context context = activity.getApplicationContext();
        ReviewConfig config = getReviewConfig(context);
        if (config != null && config.isValid() && config.isTca()) {
            ReviewContent content = config.getData();
            if (content != null && content.getShowInfo() != null && !isShowing()) {
                DialogParams params = new DialogParams(
                        content,
                        content.getShowInfo(),
                        eventName,
                        content.getEventValue());
                DialogManager.INSTANCE.showReviewDialog(activity, params);
                setShowStatus(true);
            } else {
                LogHelper.w(TAG, "tcaShowReviewDialog 评分文案相关信息为空，或者当前正在显示！");
            }

        } else {
            LogHelper.w(TAG, "tcaShowReviewDialog 后端返回TCA配置信息未开启或无效！");
        }
    }

    /**
     * Kept by setReviewDialogListener and returned by getReviewDialogListener. This class never
     * calls it.
     */
    public interface ReviewDialogListener {
        void openBrowserWithSession(Activity activity, String sessionUrl);
    }
}
