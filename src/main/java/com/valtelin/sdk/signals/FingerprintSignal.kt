package com.valtelin.sdk.signals

/**
 * A signal the fingerprint is computed from: a [DeviceSignalSpec] with any value type.
 */
typealias FingerprintSignal<T> = DeviceSignalSpec<T>
