/*
 * Sends click events from custom SDK UI to RiverDataMonitor under the "custom_sdk_ui" event.
 * Privacy dialog clicks carry the button and URL; pre-login view clicks carry only the button.
 */
package com.valtelin.sdk.login.presenter;

import com.valtelin.sdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;

public final class LoginTracker extends LoginPresenter {

    public final void trackPrivacyDialogClick(String button, String url) {
        HashMap<String, Object> properties = new HashMap<>(4);
        properties.put("button", button);
        properties.put("url", url);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "privacy_custom_dialog", properties);
    }

    public final void trackPreLoginClick(String button) {
        HashMap<String, Object> properties = new HashMap<>(4);
        properties.put("button", button);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "pre_loginview", properties);
    }
}
