package com.valtelin.sdk.purchase3

import com.valtelin.sdk.component.core.model.PlatformInfo

/**
 * Kotlin form of [BasePurchaseBusiness.isGooglePlay]: true only for GOOGLEPLAY, null-safe.
 */
fun isGooglePlay(platform: PlatformInfo.Platform?): Boolean = BasePurchaseBusiness.isGooglePlay(platform)
