/*
 * Holds a page configuration as an immutable, Serializable value; linkOutMode defaults to 1 and
 * isStoreOpen to 0.
 */
package com.valtelin.sdk.global.purchase.manager.sync

import java.io.Serializable

data class EnrichmentPageConfig(
    val srtl: String,
    val developerName: String,
    val thirdPageVersion: String,
    val transferPageVersion: String,
    val isDirectThird: String,
    val transferPage: String,
    val thirdUrl: String,
    val linkOutMode: Int = 1,
    val isStoreOpen: Int = 0
) : Serializable {
    companion object {
        /**
         * Fixed version id for Java serialization of this class.
         */
        private const val serialVersionUID = 1L
    }
}
