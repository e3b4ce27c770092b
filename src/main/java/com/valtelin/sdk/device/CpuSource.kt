/*
 * Mixes raw and parsed views: getCpuInfoMap gives flat key-value pairs, getCpuSpec the sectioned
 * ParsedConfig, and frequencies come as Long.
 */
package com.valtelin.sdk.device

/**
 * CPU facts for the fingerprint signals (see [CpuInfoReader]).
 */
interface CpuSource {
    fun getCpuInfoMap(): Map<String, String>
    fun getCpuSpec(): ParsedConfig
    fun getMinFrequency(): Long
    fun getMaxFrequency(): Long
    fun getProcessorCount(): Int
    fun getPrimaryAbi(): String
    fun getSupportedAbis(): Array<String>
}
