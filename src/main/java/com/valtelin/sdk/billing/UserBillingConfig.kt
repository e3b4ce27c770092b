/*
 * Wraps a single country code string as user billing data.
 */
package com.valtelin.sdk.billing

data class UserBillingConfig(
    val countryCode: String
)
