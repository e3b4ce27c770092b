/*
 * Carries the URIs, target width and height, and bitrate in bits per second for one compression
 * run.
 */
package com.valtelin.sdk.video

import android.net.Uri

data class VideoConfigOptions(
    val uris: List<Uri> = mutableListOf(),
    val videoWidth: Int,
    var videoHeight: Int,
    var bitrate: Int
) {
    override fun toString(): String {
        return "ConfigOptions(uris=$uris, videoWidth=$videoWidth, videoHeight=$videoHeight, bitrate=$bitrate)"
    }
}
