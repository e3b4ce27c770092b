/*
 * Holds the SDK version string as a compile-time companion constant.
 */
package com.valtelin.sdk.version

class VersionInfo {
    companion object {
        const val version = "1.1.6"
    }
}
