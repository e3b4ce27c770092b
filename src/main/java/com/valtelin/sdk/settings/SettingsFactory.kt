/*
 * Static pass-through to CloudSettingsManager: receivers are registered, a fetch is started from a
 * url, and cached values are read back. The three loaders fall back to the application context
 * from LAASGlobalApplicationProxy when handed null, so they work without a Context of the caller's
 * own.
 */
package com.valtelin.sdk.settings

import android.content.Context
import com.valtelin.sdk.callback2.DataCallback
import com.valtelin.sdk.cloudsettings.CloudSettingsManager
import com.valtelin.sdk.cloudsettings.FacebookSettings
import com.valtelin.sdk.cloudsettings.TwitterSettings
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.cloudsettings.LAASGlobalSettings
import com.valtelin.sdk.core.model.SDKInformation

/**
 * The SDK's entry to the cloud settings: registers receivers, requests the settings and reads
 * the cached values. The work is done by CloudSettingsManager.
 */
object SettingsFactory {

    /** SDKInformation receives every new settings record, merged in its onDataReceived. */
    fun setSdkInformation(sdkInformation: SDKInformation) {
        CloudSettingsManager.addSettingsListener(sdkInformation)
    }

    fun registerReceiver(key: String, receiver: DataCallback<*>?) {
        // The cast is unchecked at runtime, so only receivers that expect String values fit a
        // single-key registration.
        @Suppress("UNCHECKED_CAST")
        CloudSettingsManager.addKeyListener(key, receiver as DataCallback<String>?)
    }

    /**
     * One receiver gets the values of every listed key together, as a map keyed by setting name.
     */
    fun registerReceivers(keys: Array<String>, receiver: DataCallback<out Map<String, String>>?) {
        CloudSettingsManager.addKeysListener(keys, receiver)
    }

    fun requestSettings(context: Context, url: String) {
        CloudSettingsManager.initWithUrl(context, url)
    }

    fun loadSettings(context: Context?): LAASGlobalSettings {
        return CloudSettingsManager.getCachedSettings(context ?: LAASGlobalApplicationProxy.getContext())
    }

    fun loadTwitterConfig(context: Context?): TwitterSettings {
        return CloudSettingsManager.getTwitterConfig(context ?: LAASGlobalApplicationProxy.getContext())
    }

    fun loadFacebookConfig(context: Context?): FacebookSettings {
        return CloudSettingsManager.getFacebookConfig(context ?: LAASGlobalApplicationProxy.getContext())
    }

    /**
     * Unlike the loaders, this needs a non-null Context.
     */
    fun getString(context: Context, key: String, defaultValue: String): String {
        return CloudSettingsManager.getString(context, key, defaultValue)
    }
}
