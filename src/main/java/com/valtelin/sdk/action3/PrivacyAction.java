/*
 * Keeps server-sent privacy configuration and applies it when the action is initialised.
 * onTriggerData parses incoming trigger data into configInfo. init then writes the rule style,
 * popup switch, popup config and custom dialog rule into GlobalLoginDao and CustomDialogManager,
 * and registers a BrowserLauncher so dialogs can open links. Because init reads configInfo, it has
 * an effect only after onTriggerData has stored a result. execute does no work of its own and just
 * reports completion.
 */
package com.valtelin.sdk.action3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.agreement.UrlParams;
import com.valtelin.sdk.agreement.WebViewHelper;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil;
import com.valtelin.sdk.customdialog.CustomDialogManager;
import com.valtelin.sdk.customdialog.DialogActionListener;
import com.valtelin.sdk.login.GlobalLoginDao;
import com.valtelin.sdk.tca.AbstractTcaAction;
import com.valtelin.sdk.listener4.ActionFinishedListener;
import com.valtelin.sdk.util.StringUtils;

import org.json.JSONObject;

/**
 * 协议弹窗
 */
public final class PrivacyAction extends AbstractTcaAction {

    private JSONObject configInfo;
    private final String actionTag = "PrivacyAction";

    public PrivacyAction(String actionName) {
        super(actionName);
    }

    @Override
    public boolean isRecordable() {
        // The action is recordable only after onTriggerData has stored a non-null parse result.
        return configInfo != null;
    }

    @Override
    public String getActionType() {
        return actionTag;
    }

    @Override
    public void init(Context context) {
        // If no config has arrived yet, init does nothing, so onTriggerData must run before init
        // for the settings to be applied.
        JSONObject config = this.configInfo;
        if (config != null) {
            applySdkInitInfo(context, config);
        }
    }

    @Override
    public void onTriggerData(int mode, JSONObject data, Object extra) {
        // Null data leaves any earlier configInfo as it was.
        if (data == null) {
            return;
        }
        JSONObject parseResult = parseResult("", data);
        // This replaces any previous config, and init and isRecordable read the new value.
        this.configInfo = parseResult;
        LogHelper.i(getActionType(), "serverInfo:" + StringUtils.toJsonString(parseResult));
    }

    @Override
    public void execute(Context context, Trigger trigger, ActionFinishedListener actionFinishedListener) {
        if (actionFinishedListener != null) {
            // Always reports code 1 with "success"; nothing is shown or stored here.
            actionFinishedListener.onFinished(1, "success", this, trigger);
        }
    }

    private void applySdkInitInfo(Context context, JSONObject data) {
        LogHelper.d("PrivacyAction", "setSDKInitInfo context=" + context + " data=" + data);
        if (data != null) {
            // optInt and optString return 0 or an empty string for missing keys, so an absent
            // field overwrites the stored setting with that default.
            int privacyRule = data.optInt("RULE_STYLE");
            int switchFlag = data.optInt("PROTOCOL_POPUP_SWITCH");
            String privacyConfig = data.optString("PROTOCOL_POPUP");
            int customDialogRule = data.optInt("CUSTOM_DIALOG");
            LogHelper.d(actionTag, "setSDKInitInfo privacyRule=" + privacyRule + ", customDialogRule=" + customDialogRule);
            GlobalLoginDao loginDao = GlobalLoginDao.INSTANCE;
            loginDao.setPrivacyRule(context, privacyRule);
            loginDao.setPrivacySwitch(context, switchFlag);
            loginDao.setPrivacyConfig(context, privacyConfig);
            CustomDialogManager.saveRule(context, customDialogRule);
            // Each init installs a new BrowserLauncher, replacing the dialog manager's current
            // listener.
            CustomDialogManager.getInstance().setActionListener(new BrowserLauncher());
        }
    }

    @Override
    public int getPriority() {
        return 1;
    }

    /**
     * Builds the target URL in up to two steps, first adding public params and then login params,
     * before opening it.
     */
    public static final class BrowserLauncher implements DialogActionListener {
        BrowserLauncher() {
        }

        @Override
        public void openBrowser(Activity activity, String url, boolean needLogin, boolean appendParams) {
            String withLanguage = appendParams ? WebViewHelper.INSTANCE.appendPublicParams(url) : url;
            if (needLogin) {
                // For example, with appendParams false and needLogin true, the raw url goes into
                // the login param map and is rebuilt from that map.
                withLanguage = WebViewUtil.buildUrlFromStringMap(UrlParams.ParamBuilder.getDirLoginParamsMap(withLanguage));
            }
            WebViewUtil.openBrowser(activity, withLanguage);
        }

        @Override
        public void openWebview(Activity activity, String url, boolean needLogin, boolean appendParams, Bundle bundle) {
            String withLanguage = appendParams ? WebViewHelper.INSTANCE.appendPublicParams(url) : url;
            // Applies the same two URL steps as openBrowser, but opens the result in an in-app web
            // view with the given bundle.
            String finalUrl = needLogin ? WebViewUtil.buildUrlFromStringMap(UrlParams.ParamBuilder.getDirLoginParamsMap(withLanguage)) : withLanguage;
            WebViewHelper.INSTANCE.openWebViewWithParams(activity, finalUrl, bundle);
        }
    }
}
