/*
 * Video dimensions, bitrate, duration and MIME type; width, height and bitrate are mutable so
 * compressConfig can rewrite them in place.
 */
package com.valtelin.sdk.compress

data class VideoInfo(
    var width: Int,
    var height: Int,
    var bitrate: Int,
    val duration: Long =0,
    val mimeType:String="",
)
