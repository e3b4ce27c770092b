/*
 * Supplies a resource variant whose name defaults to "custom" and holds fixed custom resource
 * paths as constants.
 */
package com.valtelin.sdk.variant

import com.valtelin.sdk.resource.ResourceVariant
import com.valtelin.sdk.resource.VariantSource

/** Resource variant that serves the custom resource paths.
 */
class CustomVariant @JvmOverloads constructor(private val currentVariantName: String = "custom") :
    ResourceVariant, VariantSource {
    /**
     * Returns the name given to the constructor unchanged; none of the path constants depend on
     * it.
     */
    override fun getVariantName(): String = currentVariantName

    companion object {
        const val privacyDialogPath: String = "/custom/privacyDialog"
        const val languagePath: String = "/custom/language"
        const val brandPath: String = "/custom/brand"
        const val uiPath: String = "/custom/ui"
    }
}
