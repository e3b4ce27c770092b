/*
 * Reports a variant name through VariantSource, defaulting to "custom", and holds fixed route
 * strings under "/custom".
 */
package com.valtelin.sdk.variant

import com.valtelin.sdk.resource.VariantSource

/**
 * 构建变体配置：提供变体名与各路由常量。
 */
class BuildVariant(
    private var currentVariantName: String = "custom"
) : VariantSource {
    /**
     * Returns the name passed at construction, or "custom" when none was given.
     */
    override fun getVariantName(): String = this.currentVariantName
    companion object {
        const val PRIVACY_DIALOG_ROUTE: String = "/custom/privacyDialog"
        const val LANGUAGE_ROUTE: String = "/custom/language"
        const val BRAND_ROUTE: String = "/custom/brand"
        const val UI_ROUTE: String = "/custom/ui"
    }
}
