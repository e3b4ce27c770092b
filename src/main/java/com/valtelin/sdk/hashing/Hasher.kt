/*
 * The single method that fingerprinting code calls to hash the signal text. DefaultHasher is the
 * implementation shown.
 */
package com.valtelin.sdk.hashing

/**
 * Turns the joined fingerprint signal text into a fixed-length hash string.
 */
interface Hasher {
    fun hash(data: String): String
}
