/*
 * Stand-in for LightCompressor's Configuration (com.abedelazizshe.lightcompressorlibrary.config),
 * which no Maven registry serves: the compression settings the SDK passes, one output name per
 * input uri.
 */
package com.abedelazizshe.lightcompressorlibrary.config

import com.abedelazizshe.lightcompressorlibrary.VideoQuality

data class Configuration(
    var quality: VideoQuality = VideoQuality.MEDIUM,
    var isMinBitrateCheckEnabled: Boolean = true,
    var videoBitrateInMbps: Int? = null,
    var disableAudio: Boolean = false,
    val keepOriginalResolution: Boolean = false,
    var videoHeight: Double? = null,
    var videoWidth: Double? = null,
    var videoNames: List<String> = emptyList(),
)
