package com.valtelin.sdk.check

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

/**
 * An abstraction for a detected signal.
 *
 * @param T - the type of the detected signal.
 */
abstract class DetectedSignal<T> {

    /**
     * Fetches information regarding the Versions of a detection signal.
     *
     * @return an object containing the added and removed Versions.
     *
     * @see Info
     */
    abstract val info: Info

    /**
     * The name of the detected signal.
     */
    abstract val name: String

    /**
     * Fetches the value of the Detected Signal.
     *
     * @return the value of the detected signal.
     */
    abstract val value: T

    /**
     * The priority of the detected signal.
     *
     * @return the signal priority.
     */
    abstract val priority: SignalPriority

    /**
     * An object with info regarding the signal.
     *
     * Versions are enum constants, so equals compares them with ==. addedInVersion must be
     * non-null, while a null removedInVersion counts as 0 in hashCode.
     */
    data class Info(
        val addedInVersion: Fingerprinter.Version,
        val removedInVersion: Fingerprinter.Version? = null
    )
}
