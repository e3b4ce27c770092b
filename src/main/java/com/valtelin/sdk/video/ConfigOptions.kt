/*
 * Holds the source video URIs and the target width, height and bitrate passed to a compressor's
 * start call.
 */
package com.valtelin.sdk.video

import android.net.Uri

data class ConfigOptions(val uris: List<Uri> = mutableListOf(),
                         val videoWidth: Int,
                         var videoHeight: Int,
                         var bitrate: Int)
