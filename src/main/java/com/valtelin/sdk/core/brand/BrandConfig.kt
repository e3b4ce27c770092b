/*
 * Fixed brand and domain names. isVGM is computed on each read by comparing VGM_BRAND_NAME with
 * HostDRManager's current backup domain.
 */
package com.valtelin.sdk.core.brand

import com.valtelin.sdk.domain.HostDRManager

object BrandConfig {
    const val VGM_BRAND_NAME = "otherbrand"
    const val BRAND_NAME = "examplebrand"
    const val BRAND_SLD = "examplebrand"

    const val MAIN_DOMAIN = "examplebrand"
    const val BACKUP_DOMAIN = "examplebackup"
    const val BACKSTOP_DOMAIN = "203.0.113.10"

    /**
     * 判断是否是VGM品牌
     */
    @JvmStatic
    val isVGM: Boolean
        get() = VGM_BRAND_NAME == HostDRManager.getInstance().backupDomain
}
