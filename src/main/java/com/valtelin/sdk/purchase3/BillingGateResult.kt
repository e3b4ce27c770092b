/*
 * Holds the outcome of a billing gate check, with a status, an error code, a reason code and a
 * message. The factory builds disabled results whose message starts with a bracketed reason code.
 */
package com.valtelin.sdk.purchase3

data class BillingGateResult(
    val enabled: Boolean,
    val statusCode: Int,
    val errorCode: Int,
    val otherCode: Int,
    val msg: String,
    val token: String? = null,
    val stage: String? = null
) {
    companion object FACTORY {
        private val BRACKET_PATTERN = Regex("^\\[-?\\d+\\]")

        /**
         * Keeps msg unchanged when it already starts with a bracketed integer; otherwise it swaps
         * square brackets for full-width ones and prefixes the reason. For example, failure(3, 42,
         * "bad [x]") gives "[42]bad ［x］", while "[-5]oops" stays as it is.
         */
        fun failure(stageErrorCode: Int, reasonCode: Int, msg: String, statusCode: Int = 0): BillingGateResult {
            return BillingGateResult(
                enabled = false,
                statusCode = statusCode,
                errorCode = stageErrorCode,
                otherCode = reasonCode,
                msg = if (BRACKET_PATTERN.containsMatchIn(msg)) msg else "[$reasonCode]${msg.replace('[', '［').replace(']', '］')}"
            )
        }

        fun hostDestroyed(stageErrorCode: Int): BillingGateResult {
            return failure(stageErrorCode, 10008, "activity is invalid", 0)
        }
    }
}
