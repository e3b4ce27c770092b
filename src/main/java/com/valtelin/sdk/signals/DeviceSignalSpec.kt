package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel

/**
 * Describes one device signal by title, description, value and version metadata. Removal is
 * reported separately through [removed] rather than through the metadata.
 */
abstract class DeviceSignalSpec<T> {
    /**
     * Version info to be used in version based filtering.
     */
    abstract val info: VersionInfo

    /**
     * The title of the signal.
     */
    abstract val title: String

    abstract val description: String

    abstract val value: T

    /**
     * Indicates whether the signal has been removed. Not derived from [info]: a spec whose
     * removedInVersion is set still reports false unless a subclass overrides this.
     */
    open val removed: Boolean
        get() = false

    /**
     * Provides metadata about signal availability across Fingerprinter versions.
     *
     * @param addedInVersion The first specific [Fingerprinter.Version] where the signal was
     * introduced. This specifies when exactly this signal became available within the
     * Fingerprinter.
     * @param removedInVersion The first [Fingerprinter.Version] where the signal was removed; may
     * be null.
     * @param stabilityLevel The [StabilityLevel] that reflects the reliability of the signal. This
     * describes how reliably the signal can be obtained.
     */
    data class VersionInfo(
        val addedInVersion: Fingerprinter.Version,
        val removedInVersion: Fingerprinter.Version?,
        val stabilityLevel: StabilityLevel
    )
}
