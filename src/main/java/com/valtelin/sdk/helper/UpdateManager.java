/*
 * Checks a server for an app update and, when one is flagged, shows a confirm dialog on the
 * current activity that opens a download link. checkUpdate posts a signed request through
 * requestUpdateStatus. A reply whose result is 1 hands its data object to showUpdateIfNeeded,
 * which decodes the flag, version and link fields. If the flag is 1 and the link is non-empty, a
 * background task waits briefly for a usable activity, and the dialog is then built on the main
 * thread. Showing the dialog and pressing its confirm button are each reported to RiverDataMonitor
 * as update_dialog events.
 */
package com.valtelin.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.crypto.HexUtils;
import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.encrypt.Base64DecoderException;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.PackageUtil;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.dialog4.DialogManager;
import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Manages the update check and dialog workflow for the application.
 *
 */
public class UpdateManager {

    public static final String UPDATE_TAG = "UpdatePlugin";

    /**
     * Checks for an available update by making a network request.
     */
    public static void checkUpdate(final Context applicationContext, String url, final String title, final String message, final String confirmText) {
        LogHelper.d(UPDATE_TAG, "update applicationContext=" + applicationContext + " url=" + url + " title=" + title + " message=" + message + " confirmText=" + confirmText);

        // An empty url ends the check before any request is built, so no callback ever fires.
        if (StringUtils.isEmpty(url)) {
            LogHelper.e(UPDATE_TAG, "update url is empty!");
            return;
        }

        // Only onSuccess leads anywhere; failure and error outcomes are logged and go no further
        // than this callback.
        requestUpdateStatus(applicationContext, url, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                showUpdateIfNeeded(applicationContext, jsonObject, title, message, confirmText);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(UPDATE_TAG, "update onFailure statusCode = " + statusCode + " errorMsg = " + errorMsg);
            }

            @Override
            public void onError(int code, String error) {
                LogHelper.e(UPDATE_TAG, "update onError code=" + code + " error=" + error);
            }
        });
    }

    /**
     * Decodes the token fields of the data object and starts the dialog path only when the decoded
     * flag parses to exactly 1 and the decoded link is non-empty. A null object, as from a reply
     * with no data entry, ends here silently.
     */
    private static void showUpdateIfNeeded(Context applicationContext, JSONObject dataJson, String title, String message, String confirmText) {
        if (dataJson == null) {
            return;
        }

        try {
            String updateState = HexUtils.decodeBase64Hex(dataJson.optString("token_u"));
            // A decoded flag that is not an integer throws NumberFormatException, caught below, so
            // no dialog appears.
            int needUpdate = Integer.parseInt(updateState);
            if (needUpdate != 1) {
                return;
            }

            String serverVersion = HexUtils.decodeBase64Hex(dataJson.optString("token_v"));
            String url = HexUtils.decodeBase64Hex(dataJson.optString("token_d"));

            // Both version codes appear only in the logs below, yet a non-numeric value for either
            // still aborts the dialog through the NumberFormatException handler, even when the
            // flag is 1.
            int currVersionCode = Integer.parseInt(PackageUtil.getVersionCode(applicationContext));
            int updateVersionCode = Integer.parseInt(serverVersion);

            LogHelper.i(UPDATE_TAG, "getGameVersionUpdateStatus url=" + url);
            LogHelper.i(UPDATE_TAG, "getGameVersionUpdateStatus currVersionCode=" + currVersionCode);
            LogHelper.i(UPDATE_TAG, "getGameVersionUpdateStatus serverVersion=" + serverVersion);
            LogHelper.i(UPDATE_TAG, "getGameVersionUpdateStatus updateVersionCode=" + updateVersionCode);
            LogHelper.i(UPDATE_TAG, "getGameVersionUpdateStatus needUpdate=" + needUpdate);

            if (StringUtils.isNotEmpty(url)) {
                showUpdateWhenActivityReady(title, message, confirmText, url);
            }
        } catch (Base64DecoderException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs as an ExecutorManager task rather than on the caller's thread because it may sleep
     * about 1.5 seconds waiting for a valid current activity.
     */
    private static void showUpdateWhenActivityReady(final String title, final String message, final String confirmText, final String url) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Activity activity = null;
                try {
                    activity = LAASGlobalApplicationProxy.getCurrentActivity();
                    // The counter is decremented only while the activity is invalid. With no valid
                    // activity it retries three times at 500 ms intervals (index 3, 2, 1 pass; 0
                    // stops), about 1.5 s in total. A valid activity on the first look skips
                    // sleeping entirely.
                    int index = 3;
                    while (!CommonUtils.isValidActivity(activity) && (index--) > 0) {
                        try {
                            Thread.sleep(500);
                            activity = LAASGlobalApplicationProxy.getCurrentActivity();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable e) {
                    throw e;
                }
                // The activity is passed on even if it is still invalid; showUpdateDialog then
                // shows nothing.
                showUpdateDialog(activity, title, message, confirmText, url);
            }
        };
        ExecutorManager.getInstance().executeTask(runnable);
    }

    /**
     * Displays the update dialog on the main thread.
     */
    private static void showUpdateDialog(final Activity activity, final String title, final String message, final String confirmText, final String url) {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Rechecked on the main thread because the activity may have finished or gone to
                // the background while the task was queued.
                if (CommonUtils.isValidActivity(activity) && LAASGlobalApplicationProxy.currentActivityInForeground()) {
                    DialogManager.instance.showConfirmTextDialog(activity, title, message, confirmText,
                            () -> {
                                openUpdateUrl(activity, url);
                                reportUpdateButton("update");
                            });
                    // Reported as soon as the dialog call is made, whether or not the user clicks.
                    reportUpdateButton("display");
                }
            }
        });
    }

    static void openUpdateUrl(Activity activity, String url) {
        startViewIntent(activity, url);
    }

    /**
     * Opens the link with an ACTION_VIEW intent started from the activity, so the system chooses
     * which app handles the uri.
     */
    private static void startViewIntent(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    static void reportUpdateButton(String button) {
        trackDialogButton(button);
    }

    /**
     * Each call sends one custom_sdk_ui event whose only parameter is the button name, either
     * "display" or "update".
     */
    private static void trackDialogButton(String button) {
        Map<String, Object> param = new HashMap<>();
        param.put("button", button);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "update_dialog", param);
    }

    /**
     * Queries the server to check if a newer version of the app is available.
     */
    private static void requestUpdateStatus(Context applicationContext, String url, final RequestCallback<JSONObject> callback) {
        LogHelper.i(UPDATE_TAG, "getGameVersionUpdateStatus");

        String packageName = applicationContext.getPackageName();
        String versionName = PackageUtil.getVersionName(applicationContext);
        String timeStamp = CommonUtils.currentTimestamp();
        String channelName = SDKInformation.getInstance().getChannel();
        String productId = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID");

        // The sign input joins the package name, channel, product id, timestamp, version name and
        // the SECRETKEY entry in this fixed order. Changing the order or any field changes the
        // resulting signature.
        String signSource = packageName + channelName + productId + timeStamp + versionName
                + SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY");
        String sign = SignUtil.sign(signSource);

        // The bundle carries the same timestamp, product id, package name and version name used in
        // the signature, but not the channel.
        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("timeStamp", timeStamp);
        paramsBundle.putString("gameId", productId);
        paramsBundle.putString("packageName", packageName);
        paramsBundle.putString("packageVersion", versionName);
        paramsBundle.putString("sign", sign);

        RequestEntity requestEntity = RequestEntity.obtain(paramsBundle);

        SimpleCallback<JSONObject> simpleCallback = new SimpleCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(UPDATE_TAG, "getGameVersionUpdateStatus callbackError:" + error);
                // Transport errors reach the caller as onError with the fixed code 10001.
                callback.onError(10001, error);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(UPDATE_TAG, "getGameVersionUpdateStatus callbackSuccess result:" + StringUtils.jsonToString(paramObject));

                // A null reply body triggers no callback at all.
                if (paramObject != null) {
                    // optInt yields 0 when result is missing, so such replies go to onFailure with
                    // the msg text. Result 1 passes the data object, which may be null, with
                    // status 1.
                    int result = paramObject.optInt("result");
                    String msg = paramObject.optString("msg");
                    if (result == 1) {
                        JSONObject json = paramObject.optJSONObject("data");
                        callback.onSuccess(1, json);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }
        };

        DoRequestUtil.getInstance().postRequest(applicationContext, url,
                requestEntity, simpleCallback);
    }
}
