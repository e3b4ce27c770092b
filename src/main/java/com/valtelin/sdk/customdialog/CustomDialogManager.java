/*
 * Fetches a server-driven dialog configuration for the current player and then either shows a
 * native dialog or opens a web page. requestDialog posts the game ID, account and role details to
 * the dialog-info endpoint. When the reply's result is 1, its data string is parsed into
 * CustomConfig, and dialog parameters take priority over web-view parameters. A shown dialog is
 * then reported to the show-callback endpoint with the same fields. The single shared instance
 * keeps the listener that opens browser and web-view pages, while a separate integer rule is
 * stored in and read from preferences through static methods.
 */
package com.valtelin.sdk.customdialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valtelin.sdk.util.PrefUtils;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.config2.ApiPaths;
import com.valtelin.sdk.core.customdialog.model.CustomConfig;
import com.valtelin.sdk.core.customdialog.model.WebviewParams;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.webveiew.model.WebviewOptions;
import com.valtelin.sdk.domain.HostDRManager;
import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.dialog4.DialogManager;

import org.json.JSONObject;

public class CustomDialogManager {

    public static final String TAG = "CustomDialogManager";

    public static final String PROMPT_USER_DIALOG_KEY = "prompt_user_dialog";

    /**
     * Values for the stored rule; loadRule returns 0 when nothing was saved, which matches neither
     * of them.
     */
    public static final int RULE_TWO = 2;

    public static final int RULE_ONE = 1;

    /**
     * Preference file shared by saveRule and loadRule; both must use it for a saved rule to be
     * read back.
     */
    private static final String SP_STORAGE_NAME = "LAASGLOBAL_CUSTOM_DIALOG_SP_STORAGE";
    /**
     * Passed to every shown dialog and required by the web-view branch; it is read when the server
     * reply arrives, not when the request starts, so it has to be set before then.
     */
    private DialogActionListener actionListener;

    public DialogActionListener getActionListener() {
        return actionListener;
    }

    /**
     * Same as the two-argument form with no callback tag.
     */
    public void requestDialog(final Activity activity) {
        requestDialog(activity, null);
    }

    /**
     * callbackTag names the game's ShowViewCallback (SDKCallbackInstance.setWebViewCallback2): the
     * dialog or page shown tells it of its show and dismiss.
     */
    public void requestDialog(final Activity activity, final String callbackTag) {
        // Returns at once; the outcome arrives later on the request callback, and failures are
        // only logged, so the caller gets no signal either way.
        fetchDialogConfig(activity, callbackTag);
    }

    /**
     * Sends the same player fields as fetchDialogConfig to the show-callback endpoint; the reply
     * is only logged, so a failed report leaves the dialog already on screen untouched.
     */
    public static void reportDialogShown(final Activity activity) {
        // Only the application context goes to the request, so the report does not depend on the
        // activity staying alive.
        final Context context = activity.getApplicationContext();
        LogHelper.i(TAG,"reportShowDialog");
        SDKInformation sdkInfo = SDKInformation.getInstance();
        String productId;
        productId = sdkInfo.getConfigMap().getStringData("PRODUCTID");
        String userId = UserInformation.getInstance().getLoginAccount();
        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("loginAccount", userId);
        final String roleId = UserInformation.getInstance().getRoleId();
        final String serverId = UserInformation.getInstance().getServerId();
        final String roleLevel = UserInformation.getInstance().getRoleLevel();
        final String roleName = UserInformation.getInstance().getRoleName();
        params.putString("roleId", roleId);
        params.putString("roleLevel", roleLevel);
        params.putString("serverId", serverId);
        params.putString("roleName", roleName);
        final RequestEntity initReq = RequestEntity.obtain(params);
        String baseUrl = HostDRManager.getInstance().getUrl3(
                7, ApiPaths.SDK_DIALOG_SHOW_CALLBACK_PATH);
        final SimpleCallback<JSONObject> callback = new SimpleCallback<JSONObject>() {

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "reportShowDialog error :" + error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG,"reportShowDialog callbackSuccess result:" +(result == null ?  "null" : result.toString()));
                if (result == null) {
                    return;
                }
                result.optInt("result");

            }

        };
        DoRequestUtil.getInstance().postRequest(context,
                baseUrl, initReq, false, callback);

    }

    /**
     * 保存的弹窗规则是否为 RULE_ONE
     * @param context
     * @return
     */
    public static boolean isRuleOne(Context context)
    {
        return RULE_ONE==loadRule(context);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation ensures that happens once even across threads.
     */
    private static class InstanceHolder {
        private static CustomDialogManager instance = new CustomDialogManager();
    }

    public static CustomDialogManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setActionListener(DialogActionListener listener) {
        actionListener = listener;
    }

    /**
     * 获取自定义弹窗配置
     * @param activity
     */
    private void fetchDialogConfig(final Activity activity, final String callbackTag) {
        // The activity itself is captured for the later dialog or web view, while the request only
        // gets the application context.
        final Context context = activity.getApplicationContext();
        LogHelper.i(TAG,"getDialogConfig");
        SDKInformation sdkInfo = SDKInformation.getInstance();
        String productId;
        productId = sdkInfo.getConfigMap().getStringData("PRODUCTID");
        String userId = UserInformation.getInstance().getLoginAccount();
        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("loginAccount", userId);
        final String roleId = UserInformation.getInstance().getRoleId();
        final String serverId = UserInformation.getInstance().getServerId();
        final String roleLevel = UserInformation.getInstance().getRoleLevel();
        final String roleName = UserInformation.getInstance().getRoleName();
        params.putString("roleId", roleId);
        params.putString("roleLevel", roleLevel);
        params.putString("serverId", serverId);
        params.putString("roleName", roleName);
        final RequestEntity initReq = RequestEntity.obtain(params);
        String baseUrl = HostDRManager.getInstance().getUrl3(
                7, ApiPaths.SDK_DIALOG_GET_INFO_PATH);
        final SimpleCallback<JSONObject> callback = new SimpleCallback<JSONObject>() {

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "getDialogConfig error :" + error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG,"getDialogConfig callbackSuccess result:" +(result == null ?  "null" : result.toString()));
                if (result == null) {
                    return;
                }
                int resultStatus = result.optInt("result");
                // Only result 1 counts as success; any other value, or a missing field (optInt
                // gives 0), is dropped without notice. Example: {"result":1,"data":"{...}"} passes
                // the inner string on to applyDialogConfig.
                if (resultStatus == 1) {
                    String data = result.optString("data");
                    applyDialogConfig(activity, data, callbackTag);
                }

            }

        };
        DoRequestUtil.getInstance().postRequest(context,
                baseUrl, initReq, false, callback);
    }



    public static boolean isRuleTwo(Context context) {
        return RULE_TWO == loadRule(context);
    }

    /**
     * Dialog parameters win, so a config holding both kinds shows only the dialog. Only JSON
     * syntax errors are caught, and a null config string makes Gson return null, which ends here
     * quietly.
     */
    private void applyDialogConfig(Activity activity, String config, String callbackTag) {
        try {
            Gson gson = GsonProvider.getGson();
            final CustomConfig customConfig = gson.fromJson(config, CustomConfig.class);
            if (customConfig == null) {
                return;
            }
            if (customConfig.getDialogParams() != null) {
                // 弹出线上弹窗
                ExecutorManager.getInstance().runDelayedOnMainThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                DialogManager.INSTANCE.showCustomDialog(activity, customConfig.getDialogParams(), actionListener, callbackTag);
                                reportDialogShown(activity);
                            }
                        }, customConfig.getShowDelay());

            } else {
                //打开网页逻辑
                WebviewParams webviewParams = customConfig.getWebviewParams();
                // Without a listener there is no way to open the page, so the web-view config is
                // dropped without notice.
                if (webviewParams != null && actionListener != null) {

                    WebviewOptions webviewOptions = new WebviewOptions();
                    // Each flag is true only for the exact string "1"; "true", "0" or a missing
                    // value all give false.
                    webviewOptions.setTransparent("1".equals(webviewParams.getTransparent()));
                    webviewOptions.setBackToFinish("1".equals(webviewParams.getBackToFinish()));
                    webviewOptions.setHideToolbar("1".equals(webviewParams.getHideToolbar()));
                    boolean needLogin = "1".equals(webviewParams.getNeedLogin());
                    boolean appendParams = "1".equals(webviewParams.getAppendParams());
                    Bundle options = new Bundle();
                    options.putParcelable("WEBVIEW_OPTIONS", webviewOptions);
                    // The callback tag travels in the options bundle so the opened page can notify
                    // the same game callback a dialog would.
                    options.putString("WEBVIEW_CALLBACK_TAG", callbackTag);
                    actionListener.openWebview(activity, webviewParams.getUrl(), needLogin, appendParams,
                            options);
                }

            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存弹窗规则
     * @param context
     * @param rule
     */
    public static void saveRule(Context context, int rule) {
        // Overwrites any earlier rule; there is no range check, so values other than RULE_ONE and
        // RULE_TWO are stored as given.
        PrefUtils.putInt(context, SP_STORAGE_NAME, "PREF_CUSTOM_DIALOG_RULE", rule);
    }

    /**
     * get selected rule.
     * @param context
     * @return
     */
    public static int loadRule(Context context) {
        // Returns 0 when no rule has been saved, so isRuleOne and isRuleTwo both report false
        // until saveRule runs.
        return PrefUtils.getInt(context, SP_STORAGE_NAME,
                "PREF_CUSTOM_DIALOG_RULE", 0);
    }

}
