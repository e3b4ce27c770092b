/*
 * Forwards a fetched Firebase Remote Config to each switch that reads from it; currently
 * ShowPurchaseMsgAction, which receives the config exactly as given, null included.
 */
package com.valtelin.sdk.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.valtelin.sdk.action2.ShowPurchaseMsgAction

/**
 * Applies the switches read from Firebase Remote Config once a fetch has completed.
 */
object RemoteConfigApplier {

    @JvmStatic
    fun applyConfig(remoteConfig: FirebaseRemoteConfig?) {
        // Whether in-app purchase messages are shown ("showInAppMessages").
        ShowPurchaseMsgAction.initFromRemoteConfig(remoteConfig)
    }
}
