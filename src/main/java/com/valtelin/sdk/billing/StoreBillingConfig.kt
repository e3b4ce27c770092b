/*
 * Pairs a status code with an optional JSON billing configuration object.
 */
package com.valtelin.sdk.billing

import org.json.JSONObject

data class StoreBillingConfig(
    val code: Int,
    val billingConfig: JSONObject?
)
