package com.valtelin.sdk.settings;

import com.valtelin.sdk.callback2.DataCallback;

/**
 * Receives cloud setting values registered through SettingsFactory: a String for one key, a Map
 * for several keys, or the whole LAASGlobalSettings.
 */
public interface SettingsReceiver<T> extends DataCallback<T> {
}
