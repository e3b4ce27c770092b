/*
 * Builds SDK objects from a class-name string by calling their constructors directly, without
 * reflection. createByName handles no-argument construction. createWithArgs first matches the
 * name, then the exact list of parameter types, and casts each value by position. Both methods
 * return null when the name or the type list is not recognised, so callers must handle null.
 */
package com.valtelin.sdk.factory;

import android.app.Activity;
import android.app.Dialog;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.valtelin.sdk.account.GlobalJSPresenter;
import com.valtelin.sdk.core.model.DataBundle;
import com.valtelin.sdk.global.GlobalSDKApi;
import com.valtelin.sdk.global.GlobalSDKApplication;
import com.valtelin.sdk.global.login.view.GlobalLoginContentView;
import com.valtelin.sdk.global.popup.GlobalPopupWebContentView;
import com.valtelin.sdk.global.popup.GlobalPopupWebContentViewV2;
import com.valtelin.sdk.global.popup.deeplink_popup.GlobalDPPopupWebContentView;
import com.valtelin.sdk.global.purchase.view.GlobalPurchaseView;
import com.valtelin.sdk.global.webview.view.GlobalSDKWebView;

public class GlobalObjectFactory {
    /**
     * Only three names are known. Any other name, including null, returns null, because each
     * comparison calls equals on the literal.
     */
    public static Object createByName(String name) {
        // The key string names a webview.presenter package, but the object built is the imported
        // account GlobalJSPresenter, so callers must pass the key exactly as written here.
        if ("com.valtelin.sdk.global.webview.presenter.GlobalJSPresenter".equals(name)) {
            return new GlobalJSPresenter();
        }
        if ("com.valtelin.sdk.global.GlobalSDKApplication".equals(name)) {
            return new GlobalSDKApplication();
        }
        if ("com.valtelin.sdk.global.GlobalSDKApi".equals(name)) {
            return new GlobalSDKApi();
        }
        return null;
    }

    /**
     * paramTypes must be non-null, and paramValues must hold at least as many values as paramTypes
     * lists, each castable to its listed type, or the cast throws ClassCastException. Types are
     * compared with ==, so a concrete Activity subclass listed in paramTypes does not match
     * Activity.class.
     */
    public static Object createWithArgs(String name, Class<?>[] paramTypes, Object[] paramValues) {
        if ("com.valtelin.sdk.global.popup.deeplink_popup.GlobalDPPopupWebContentView".equals(name)) {
            // When the name matches but the types do not, control falls past the remaining checks
            // to the final return null.
            if (paramTypes.length == 2
                    && Activity.class == paramTypes[0]
                    && DataBundle.class == paramTypes[1]) {
                Activity p1 = (Activity) paramValues[0];
                DataBundle p2 = (DataBundle) paramValues[1];
                return new GlobalDPPopupWebContentView(p1, p2);
            }
        }
        if ("com.valtelin.sdk.global.popup.GlobalPopupWebContentView".equals(name)) {
            if (paramTypes.length == 2
                    && Activity.class == paramTypes[0]
                    && DataBundle.class == paramTypes[1]) {
                Activity p1 = (Activity) paramValues[0];
                DataBundle p2 = (DataBundle) paramValues[1];
                return new GlobalPopupWebContentView(p1, p2);
            }
        }
        if ("com.valtelin.sdk.global.popup.GlobalPopupWebContentViewV2".equals(name)) {
            if (paramTypes.length == 2
                    && Activity.class == paramTypes[0]
                    && DataBundle.class == paramTypes[1]) {
                Activity p1 = (Activity) paramValues[0];
                DataBundle p2 = (DataBundle) paramValues[1];
                return new GlobalPopupWebContentViewV2(p1, p2);
            }
        }
        if ("com.valtelin.sdk.global.webview.view.GlobalSDKWebView".equals(name)) {
            // GlobalSDKWebView accepts four argument shapes, told apart by length and type. For
            // example, (MutableContextWrapper, Dialog) fails the ProgressBar test of the first
            // two-element branch and reaches the one after it.
            if (paramTypes.length == 3
                    && MutableContextWrapper.class == paramTypes[0]
                    && ProgressBar.class == paramTypes[1]
                    && Dialog.class == paramTypes[2]) {
                MutableContextWrapper p1 = (MutableContextWrapper) paramValues[0];
                ProgressBar p2 = (ProgressBar) paramValues[1];
                Dialog p3 = (Dialog) paramValues[2];
                return new GlobalSDKWebView(p1, p2, p3);
            }
            if (paramTypes.length == 2
                    && MutableContextWrapper.class == paramTypes[0]
                    && ProgressBar.class == paramTypes[1]) {
                MutableContextWrapper p1 = (MutableContextWrapper) paramValues[0];
                ProgressBar p2 = (ProgressBar) paramValues[1];
                return new GlobalSDKWebView(p1, p2);
            }
            if (paramTypes.length == 2
                    && MutableContextWrapper.class == paramTypes[0]
                    && Dialog.class == paramTypes[1]) {
                MutableContextWrapper p1 = (MutableContextWrapper) paramValues[0];
                Dialog p2 = (Dialog) paramValues[1];
                return new GlobalSDKWebView(p1, p2);
            }
            // The single-argument form is tried last, but it cannot clash with the others because
            // it requires a length of one.
            if (paramTypes.length == 1
                    && MutableContextWrapper.class == paramTypes[0]) {
                MutableContextWrapper p1 = (MutableContextWrapper) paramValues[0];
                return new GlobalSDKWebView(p1);
            }
        }
        if ("com.valtelin.sdk.global.purchase.view.GlobalPurchaseView".equals(name)) {
            if (paramTypes.length == 2
                    && Activity.class == paramTypes[0]
                    && Bundle.class == paramTypes[1]) {
                Activity p1 = (Activity) paramValues[0];
                Bundle p2 = (Bundle) paramValues[1];
                return new GlobalPurchaseView(p1, p2);
            }
        }
        if ("com.valtelin.sdk.global.login.view.GlobalLoginContentView".equals(name)) {
            if (paramTypes.length == 2
                    && Activity.class == paramTypes[0]
                    && Bundle.class == paramTypes[1]) {
                Activity p1 = (Activity) paramValues[0];
                Bundle p2 = (Bundle) paramValues[1];
                return new GlobalLoginContentView(p1, p2);
            }
            // A lone Activity selects the one-argument constructor, while (Activity, Bundle)
            // selects the two-argument one above.
            if (paramTypes.length == 1
                    && Activity.class == paramTypes[0]) {
                Activity p1 = (Activity) paramValues[0];
                return new GlobalLoginContentView(p1);
            }
        }
        return null;
    }
}
