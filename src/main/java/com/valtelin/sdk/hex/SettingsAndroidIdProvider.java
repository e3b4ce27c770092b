/*
 * Returns the Settings.Secure android_id value through the stored ContentResolver, run via
 * SafeRunner, with the empty string when SafeRunner reports a failure.
 */
package com.valtelin.sdk.hex;

import android.content.ContentResolver;
import android.provider.Settings;

import com.valtelin.sdk.util.SafeRunner;

import kotlin.Result;

public final class SettingsAndroidIdProvider {
    private final ContentResolver contentResolver;

    public SettingsAndroidIdProvider(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public final String getAndroidId() {
        Object foundResult = SafeRunner.runWithDefaultTimeout(0L, () -> {
            return fetchAndroidId();
        }, 1, null);

        return (String) ((foundResult instanceof Result.Failure) ? "" : foundResult);
    }

    private final String fetchAndroidId() {
        // Settings.Secure.getString returns null when the setting is absent, and that null is
        // passed straight back to the caller of getAndroidId.
        String androidId = Settings.Secure.getString(this.contentResolver, "android_id");

        return androidId;
    }
}
