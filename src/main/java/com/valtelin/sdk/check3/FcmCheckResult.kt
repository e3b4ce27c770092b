/*
 * Holds one check's outcome; only Error carries isGuide, which toDetectEntity maps to
 * hasNativeGuide.
 */
package com.valtelin.sdk.check3

sealed class FcmCheckResult {

    data class Error(
        val check: FcmCheck,
        val type: String,
        val description: String,
        val isGuide: Boolean
    ): FcmCheckResult()

    data class Success(
        val check: FcmCheck,
        val type: String,
        val description: String
    ): FcmCheckResult()

}
