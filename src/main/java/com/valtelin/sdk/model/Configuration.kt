/*
 * Holds a format version and a hasher, which defaults to DefaultHasher.
 */
package com.valtelin.sdk.model

import com.valtelin.sdk.hashing.DefaultHasher
import com.valtelin.sdk.hashing.Hasher

data class Configuration(
    val version: Int,
    val hasher: Hasher = DefaultHasher()
)
