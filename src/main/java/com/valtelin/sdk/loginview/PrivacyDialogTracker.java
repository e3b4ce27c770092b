/*
 * Sends UI tracking events to RiverDataMonitor under the custom_sdk_ui category; each method
 * builds a small parameter map and records one named event.
 */
package com.valtelin.sdk.loginview;

import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.login.presenter.LoginPresenter;

import java.util.HashMap;

public final class PrivacyDialogTracker extends LoginPresenter {

    public PrivacyDialogTracker() {
        // Passes null to the LoginPresenter constructor; the tracking methods below rely only on
        // RiverDataMonitor.
        super(null);
    }

    /**
     * 自定义弹框专用埋点。
     */
    public final void trackPrivacyCustomDialog(String button, String url) {
        final HashMap<String, Object> param = new HashMap<>(4);
        param.put("button", button);
        param.put("url", url);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "privacy_custom_dialog", param);
    }

    public final void trackPreLoginView(String button) {
        final HashMap<String, Object> param = new HashMap<>(4);
        param.put("button", button);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "pre_loginview", param);
    }
}
