/*
 * Works like GlobalObjectFactory for a second set of views and the variant class. Names map to
 * direct constructor calls, parameter types must match exactly by ==, values are cast by position,
 * and anything unrecognised yields null.
 */
package com.valtelin.sdk.factory;

import android.app.Activity;
import android.os.Bundle;

import com.valtelin.sdk.core.model.DataBundle;
import com.valtelin.sdk.global.login.view.GlobalLoginContentViewV2;
import com.valtelin.sdk.global.webview.view.GlobalWebContentViewV2;
import com.valtelin.sdk.variant.CustomVariant;

public class GlobalViewFactory {
    public static Object createByName(String name) {
        // The key names a ConcreteVariant class, but the object created is the imported
        // CustomVariant.
        if ("com.valtelin.sdk.global.resource.ConcreteVariant".equals(name)) {
            return new CustomVariant();
        }
        return null;
    }

    public static Object createWithArgs(String name, Class<?>[] paramTypes, Object[] paramValues) {
        if ("com.valtelin.sdk.global.webview.view.GlobalWebContentViewV2".equals(name)) {
            if (paramTypes.length == 2
                    && Activity.class == paramTypes[0]
                    && DataBundle.class == paramTypes[1]) {
                Activity p1 = (Activity) paramValues[0];
                DataBundle p2 = (DataBundle) paramValues[1];
                return new GlobalWebContentViewV2(p1, p2);
            }
        }
        // The same key reaches this method with one String argument to build
        // CustomVariant(String); any other type list returns null.
        if ("com.valtelin.sdk.global.resource.ConcreteVariant".equals(name)) {
            if (paramTypes.length == 1
                    && String.class == paramTypes[0]) {
                String p1 = (String) paramValues[0];
                return new CustomVariant(p1);
            }
        }
        if ("com.valtelin.sdk.global.login.view.GlobalLoginContentViewV2".equals(name)) {
            if (paramTypes.length == 2
                    && Activity.class == paramTypes[0]
                    && Bundle.class == paramTypes[1]) {
                Activity p1 = (Activity) paramValues[0];
                Bundle p2 = (Bundle) paramValues[1];
                return new GlobalLoginContentViewV2(p1, p2);
            }
            // A lone Activity selects the one-argument GlobalLoginContentViewV2 constructor;
            // two-argument calls need exactly Activity and Bundle.
            if (paramTypes.length == 1
                    && Activity.class == paramTypes[0]) {
                Activity p1 = (Activity) paramValues[0];
                return new GlobalLoginContentViewV2(p1);
            }
        }
        return null;
    }
}
