/*
 * Thin static aliases: the availability check is the Play services check, attest goes unchanged to
 * SafetyNetHelper.attest2, and AttestationCallback only renames SafetyNetHelper's callback type.
 */
package com.valtelin.sdk.safetynet;

import android.app.Activity;
import android.content.Context;

/**
 * The names the device monitor uses for {@link SafetyNetHelper}.
 */
public final class SafetyNetAttestor {

    private SafetyNetAttestor() {
    }

    public interface AttestationCallback extends SafetyNetHelper.SafetyNetCallback {
    }

    public static boolean isAvailable(Context context) {
        return SafetyNetHelper.isPlayServicesAvailable(context);
    }

    public static void attest(Activity activity, String apiKey, AttestationCallback callback) {
        SafetyNetHelper.attest2(activity, apiKey, callback);
    }
}
