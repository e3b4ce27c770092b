/*
 * Pairs a numeric status code with a purchase token, which may be null.
 */
package com.valtelin.sdk.billing

data class EapInAppMsgsResult(val code: Int, val purchaseToken: String?) {
    companion object {
        const val CODE_FAILED: Int = 0
        const val CODE_SUCCESS: Int = 1
        const val CODE_PENDING: Int = 2
    }
}
