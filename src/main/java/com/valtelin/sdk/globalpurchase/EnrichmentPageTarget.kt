/*
 * Result of EnrichmentPageResolver.resolve: the chosen URL plus its direct-mode flags.
 */
package com.valtelin.sdk.globalpurchase

data class EnrichmentPageTarget(
    val baseUrl: String,
    val isDirect: Boolean,
    val shouldTrackDirect: Boolean
)
