/*
 * Supplies shared placeholder results for checks that produced no verdict or found nothing, and
 * for the environment as a whole. Every failure or fallback accessor returns the one default
 * instance, so all callers receive the same object, while notDetected builds a new one per call.
 * defaultEnvRisk fills all six of its fields with UNKNOWN_VALUE.
 */
package com.valtelin.sdk.bridge

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.model.EnvRiskResult

/**
 * Results used where a check could not run (timeout, failure, missing native code) or found
 * nothing.
 */
class ResultFactory {
    companion object {
        /** Value reported by a check that could not produce a verdict. */
        const val UNKNOWN_VALUE = "-1"

        /** Value reported by a check that ran and found nothing. */
        const val NOT_DETECTED_VALUE = "0"

        /** A check that could not run. */
        @JvmStatic
        val default: CheckResult = CheckResult("Check failed", UNKNOWN_VALUE)

        @JvmStatic
        val defaultResult: CheckResult
            get() = default

        @JvmStatic
        fun getFallback(): CheckResult = default

        @JvmStatic
        fun fallback(): CheckResult = default

        @JvmStatic
        fun getFailureResult(): CheckResult = default

        /** A check that ran and found nothing. */
        @JvmStatic
        fun notDetected(): CheckResult = CheckResult("Not detected", NOT_DETECTED_VALUE)

        /** The environment result when no detector could run. */
        @JvmStatic
        val defaultEnvRisk: EnvRiskResult = EnvRiskResult(
            UNKNOWN_VALUE, UNKNOWN_VALUE, UNKNOWN_VALUE, UNKNOWN_VALUE, UNKNOWN_VALUE, UNKNOWN_VALUE
        )
    }
}
