/*
 * Base adapter that supplies UI defaults to the SDK. These include a float-view controller
 * singleton, fully qualified class names for the popup, login and web content views, dialog
 * handlers, and login and register view factories. It also has helpers that open the account web
 * view or the game helper activity. Subclasses must implement showNoticeDialog, and may override
 * any of the other methods. The compiler does not check the class-name strings, so they must still
 * match the real classes after any rename.
 */
package com.valtelin.sdk.global.resources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valtelin.sdk.action3.FloatViewAction;
import com.valtelin.sdk.common.utils.ToastUtil;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.view.IView;
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil;
import com.valtelin.sdk.dialog4.CommonDialog2;
import com.valtelin.sdk.dialog4.DefaultCommonDialog;
import com.valtelin.sdk.floatview.FloatViewController;
import com.valtelin.sdk.floatview.GlobalFloatViewManager;
import com.valtelin.sdk.global.GlobalSDKApi;
import com.valtelin.sdk.global.floatview.GameHelperActivity;
import com.valtelin.sdk.global.login.view.GlobalLoginView;
import com.valtelin.sdk.global.login.view.GlobalRegisterView;
import com.valtelin.sdk.globalwebparams.WebViewLauncher;
import com.valtelin.sdk.login.presenter.LoginPresenter;
import com.valtelin.sdk.tca.TcaAction;

/**
 * 特殊逻辑：指定的类初始化
 *
 */

public abstract class UIAdapter extends ResourceStrategy {

    public FloatViewController getDefaultConfig() {
        return GlobalFloatViewManager.INSTANCE;
    }

    public String getDefaultLocale() {
        // Returns the passport home page held by ApiEndpoints.
        return ApiEndpoints.INSTANCE.getPassportHomePage();
    }

    public String getPopupWebContentViewClassName() {
        return "com.valtelin.sdk.global.popup.GlobalPopupWebContentView";
    }

    public String getLoginContentViewClassName() {
        return "com.valtelin.sdk.global.login.view.GlobalLoginContentView";
    }

    public String getWebContentViewClassName() {
        return "com.valtelin.sdk.global.webview.view.GlobalWebContentView";
    }

    public CommonDialog2 createDefaultHandler() {
        // Creates a new DefaultCommonDialog on every call, so callers never share an instance.
        return new DefaultCommonDialog();
    }

    /** The dialogs DialogManager shows through: this adapter's default handler. */
    public CommonDialog2 getDialogAdapter() {
        // The handler is obtained through createDefaultHandler, so a subclass that overrides that
        // factory changes this result as well.
        return createDefaultHandler();
    }

    public abstract void showNoticeDialog(Activity activity, String content, String btnText, String link);

    public String getThemeColorName() {
        // This is empty by default; DefaultUIAdapter returns a resource name here.
        return "";
    }

    public boolean isSupported(Context context) {
        // The context is ignored and the result is true unless a subclass overrides it.
        return true;
    }

    public IView createRegisterView(Activity activity, Bundle bundle, LoginPresenter loginPresenter) {
        // Each call builds a new register view through the factory, with the given bundle and
        // presenter.
        return GlobalRegisterView.GlobalRegisterViewFactory.newInstance(activity, bundle, loginPresenter);
    }

    public IView createLoginView(Activity activity, LoginPresenter loginPresenter) {
        return GlobalLoginView.Companion.newInstance(activity, loginPresenter);
    }

    public TcaAction getTcaAction() {
        // Each call builds a new FloatViewAction carrying the refreshRiverSdk command.
        return new FloatViewAction("refreshRiverSdk");
    }

    public void openAccountWebView(Activity activity, String callbackTag) {
        // This opens the ACCOUNT web type with null as the third argument and passes callbackTag
        // through unchanged.
        WebViewLauncher.instance.openWebView(activity, WebViewUtil.WebType.ACCOUNT, null, callbackTag);
    }

    public void openGameHelperIfReady(Activity activity, GlobalSDKApi api) {
        // The checks run in order: login status first, then a null or empty role id. Only a
        // logged-in user with a role reaches the game helper.
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
        } else if (TextUtils.isEmpty(UserInformation.getInstance().getRoleId())) {
            // 未有角色信息则提示选择角色
            ToastUtil.toastByResName(activity, "g1_toast_choose_role_info");
        } else {
            // Example: a logged-in user with role id "1001" starts GameHelperActivity, while a
            // logged-in user with an empty role id only sees the choose-role toast.
            activity.startActivity(new Intent(activity, GameHelperActivity.class));
        }
    }

    public boolean launchGameHelper(Activity activity) {
        // start game helper
        activity.startActivity(new Intent(activity, GameHelperActivity.class));
        // Unlike openGameHelperIfReady, no login or role checks run here, and the result is always
        // true.
        return true;
    }
}
