/*
 * Wraps four id providers and picks one id for a given fingerprint version; signalsFor never reads
 * idSignalD.
 */
package com.valtelin.sdk.deviceid

import com.valtelin.sdk.hex.ContextIdProvider
import com.valtelin.sdk.hex.GsfAndroidIdProvider
import com.valtelin.sdk.hex.MediaDrmIdProvider
import com.valtelin.sdk.hex.SettingsAndroidIdProvider
import com.valtelin.sdk.peninksdk.Fingerprinter

/**
 * The device ids, each read once on first use; an id that can't be read is "".
 */
class DeviceIdSignalsProvider(
    private val gsfIdProvider: GsfAndroidIdProvider,
    private val androidIdProvider: SettingsAndroidIdProvider,
    private val mediaDrmIdProvider: MediaDrmIdProvider,
    private val contextIdProvider: ContextIdProvider
) {
    /** One device id. */
    class DeviceIdSignal(val value: String)

    /** The Google services framework id. */
    val idSignalA: DeviceIdSignal by lazy { DeviceIdSignal(gsfIdProvider.androidId.orEmpty()) }

    /** The Settings.Secure android id. */
    val idSignalB: DeviceIdSignal by lazy { DeviceIdSignal(androidIdProvider.androidId.orEmpty()) }

    /** The hashed MediaDrm (Widevine) device id. */
    val idSignalC: DeviceIdSignal by lazy { DeviceIdSignal(mediaDrmIdProvider.drmId.orEmpty()) }

    /** The id the app context resolves (advertising id). */
    val idSignalD: DeviceIdSignal by lazy { DeviceIdSignal(contextIdProvider.id.orEmpty()) }

    /**
     * The id that stands for the device: a non-empty GSF id first; versions V_1 and V_2 then fall
     * back to the android id, later ones to the MediaDrm id before the android id.
     */
    fun signalsFor(version: Fingerprinter.Version): DeviceIdSignal {
        // Checking GSF first means the other providers are not queried when it has an id, since
        // each property is lazy.
        if (idSignalA.value.isNotEmpty()) return idSignalA
        // Version comparison uses the enum's declaration order, and && short-circuits, so the
        // MediaDrm id is only read for versions after V_2. For V_1 with no GSF id, the android id
        // is returned.
        if (version > Fingerprinter.Version.V_2 && idSignalC.value.isNotEmpty()) return idSignalC
        // This is the last resort even when empty, so the result holds "" when no id could be
        // read.
        return idSignalB
    }
}
