/*
 * Video width, height and bitrate, which stay mutable, plus a fixed duration and MIME type.
 */
package com.valtelin.sdk.video.config

data class VideoInfo(var width: Int,
                     var height: Int,
                     var bitrate: Int,
                     val duration: Long = 0,
                     val mimeType: String = "")
