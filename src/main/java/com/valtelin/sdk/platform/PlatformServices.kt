/*
 * The getter returns the same GlobalPgsManager object on every read, typed as PgsManager.
 */
package com.valtelin.sdk.platform

import com.valtelin.sdk.globalpgs.GlobalPgsManager
import com.valtelin.sdk.pgs.PgsManager

/**
 * The platform services the SDK's tasks use: the Play Games manager of the global platform.
 */
object PlatformServices {

    val pgsManager: PgsManager
        get() = GlobalPgsManager
}
