/*
 * Bridges calls from the permanent popup web page to the native SDK. Page messages arrive as JSON
 * strings; popup and report data are parsed and handed to the shared GameButtonPopupManager
 * singleton, which also supplies the ad list sent back through callbackToJS. Purchase calls are
 * delegated to a strategy built from the same string. Closing finishes the host activity on the UI
 * thread and applies the manager's transition animations.
 */
package com.valtelin.sdk.global.popup;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.global.webview.model.GlobalJSMethod;
import com.valtelin.sdk.popupprefs.PopupTrackEventUtils;
import com.valtelin.sdk.popup2.PopupWindowBase;
import com.valtelin.sdk.popup2.PopupJSInterface;
import com.valtelin.sdk.floatpopup.GameButtonPopupManager;
import com.valtelin.sdk.iap.IapActivityStrategyFactory;
import com.valtelin.sdk.helper.ActivityHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * JS bridge for the permanent popup page. Every exit path either finishes the activity on the UI
 * thread or hands work to GameButtonPopupManager or a purchase strategy.
 */
public class GlobalPermanentPopupJSMethod extends GlobalJSMethod implements PopupJSInterface {

    private final String TAG = "GlobalPermanentPopupJSMethod";

    /**
     * Can be called off the UI thread, so it posts the close to the activity and does nothing when
     * there is no activity yet.
     */
    @Override
    @JavascriptInterface
    public void closeWebview() {
        Activity activity;
        if ((activity = getActivity()) != null) {
            activity.runOnUiThread(() -> {
                // Re-checked inside the runnable because the activity may be finishing or gone by
                // the time the posted work runs.
                if (!ActivityHelper.isActivityValid(getActivity())) {
                    return;
                }
                Activity activity1;
                // getActivity() is fetched again instead of reusing the outer reference, so each
                // step uses whatever activity is current when it runs.
                if ((activity1 = getActivity()) != null) {
                    activity1.finish();
                }
                // overridePendingTransition has to follow finish() directly to take effect. The
                // animation ids come from GameButtonPopupManager.
                if ((activity1 = getActivity()) != null) {
                    PopupWindowBase windowBase = GameButtonPopupManager.INSTANCE;
                    activity1.overridePendingTransition(windowBase.getPopupEnterAnimId(getActivity()), windowBase.getPopupHideAnimId(getActivity()));
                }
            });
        }
    }

    @Override
    public void initPopupInfo(String params) {
        LogHelper.i(TAG, "initPopupInfo params=" + params);
        // A null string or bad JSON returns before callbackToJS, so the page gets no reply in
        // those cases.
        if (params == null) {
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);

        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "initPopupInfo Exception = " + e);
            return;
        }

        Map<String, Object> reportData;
        // Extra params are stored before reportCurrentPopup is called, so the report is made after
        // they are set; when no report data is parsed, neither call happens.
        if ((reportData = PopupTrackEventUtils.INSTANCE.parseReportData(jsonObject)) != null) {
            GameButtonPopupManager.INSTANCE.setExtraParams(reportData);
            LogHelper.i(TAG, "initPopupInfo reportData=" + reportData);
            GameButtonPopupManager.INSTANCE.reportCurrentPopup();
        }

        // optString gives an empty string when the page sends no "callback" key.
        String callback = jsonObject.optString("callback");
        String callbackJson = GameButtonPopupManager.INSTANCE.buildAdListJson(GameButtonPopupManager.INSTANCE.getCurrentGameButton());

        LogHelper.d(TAG, "initPopupInfo callback js params = " + callbackJson);
        // A null ad list JSON is sent as an empty string, so the callback always receives a
        // non-null argument.
        callbackToJS("initPopupInfo", callback, callbackJson == null ? "" : callbackJson);
    }

    @Override
    public void notifyVisit(String params) {
        LogHelper.i(TAG, "notifyVisit params = " + params);
        // The raw string is forwarded unparsed and unchecked; any null handling is left to
        // reportVisit.
        GameButtonPopupManager.INSTANCE.reportVisit(params);
    }

    @Override
    public void onPopupWindowFinished(String params) {
        LogHelper.i(TAG, "onPopupWindowFinished jsonParams=" + params + " ");
        // Unlike initPopupInfo, this only stores extra params and triggers no report; bad JSON is
        // logged and ignored.
        if (params == null || params.length() == 0) {
            return;
        }

        JSONObject webParams = null;
        try {
            webParams = new JSONObject(params);
            Map<String, Object> reportData;
            if ((reportData = PopupTrackEventUtils.INSTANCE.parseReportData(webParams))!=null) {
                GameButtonPopupManager.INSTANCE.setExtraParams(reportData);
                LogHelper.i(TAG, "onPopupWindowFinished reportData=" +reportData);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "onPopupWindowFinished parse reportData Exception = " + e);
        }
    }

    @Override
    public void queryProductDetails(String params) {
        LogHelper.i(TAG, "queryProductDetails jsonParams = " + params);
        // The strategy is chosen from the same params string it then receives, and a new strategy
        // and strategy context are made on every call.
        IapActivityStrategyFactory.INSTANCE.createStrategy(params).queryProductDetails(createActivityStrategyContext(), params);
    }

    @Override
    public void startInAppPurchase(String params) {
        LogHelper.i(TAG, "startInAppPurchase jsonParams=" + params);
        IapActivityStrategyFactory.INSTANCE.createStrategy(params).startInAppPurchase(createActivityStrategyContext(), params);
    }
}
