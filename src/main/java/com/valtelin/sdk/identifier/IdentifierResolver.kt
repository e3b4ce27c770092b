/*
 * Turns four identifier providers into lazily read identifier objects and picks one of them for a
 * given fingerprinter version.
 */
package com.valtelin.sdk.identifier

import com.valtelin.sdk.constants4.AndroidIdProvider
import com.valtelin.sdk.constants4.GaIdProvider
import com.valtelin.sdk.constants4.GsfIdProvider
import com.valtelin.sdk.constants4.MediaDrmIdProvider
import com.valtelin.sdk.peninksdk.Fingerprinter

class IdentifierResolver(
    private val gsfIdProvider: GsfIdProvider,
    private val androidIdProvider: AndroidIdProvider,
    private val mediaDrmIdProvider: MediaDrmIdProvider,
    private val gaIdProvider: GaIdProvider,
) {

    /**
     * Each property asks its provider once, on first access; null ids from the GSF, MediaDrm and
     * GA providers become empty strings, so the emptiness checks in selectIdentifier treat missing
     * and blank alike.
     */
    val gsfIdentifier: GsfIdentifier by lazy {
        GsfIdentifier(gsfIdProvider.id.orEmpty())
    }

    val androidIdentifier: AndroidIdentifier by lazy {
        AndroidIdentifier(androidIdProvider.id)
    }

    val mediaDrmIdentifier: MediaDrmIdentifier by lazy {
        MediaDrmIdentifier(mediaDrmIdProvider.id.orEmpty())
    }

    val gaIdentifier: GaIdentifier by lazy {
        GaIdentifier(gaIdProvider.gaId.orEmpty())
    }

    // Prefers a non-empty GSF id; newer versions fall back to the MediaDrm id before the Android id.
    fun selectIdentifier(
        fingerprinterVersion: Fingerprinter.Version,
    ): IdentifierProvider<*> {
        // Versions from V_1 through V_2 inclusive skip MediaDrm: with an empty GSF id and a
        // non-empty MediaDrm id, V_1 returns the Android identifier while a later version returns
        // the MediaDrm one.
        return if (fingerprinterVersion in Fingerprinter.Version.V_1..Fingerprinter.Version.V_2) {
            gsfIdentifier.takeIf { it.rawValue.isNotEmpty() } ?: androidIdentifier
        } else {
            gsfIdentifier.takeIf { it.rawValue.isNotEmpty() }
                ?: mediaDrmIdentifier.takeIf { it.rawValue.isNotEmpty() }
                ?: androidIdentifier
        }
    }
}
