package com.valtelin.sdk.device

/**
 * System paths whose times and contents change when a device is reset, rooted or reflashed.
 */
object PathRegistry {

    /** Paths whose change, modification and access times are read. */
    fun statPaths(): List<String> = listOf(
        "/system/build.prop",
        "/system/framework",
        "/system/app",
        "/system/priv-app",
        "/vendor/build.prop",
        "/data/app",
        "/sdcard"
    )

    /** Folders whose file names are hashed. */
    fun hashPaths(): List<String> = listOf(
        "/system/fonts",
        "/system/framework",
        "/system/media/audio/ringtones"
    )
}
