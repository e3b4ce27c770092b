package com.valtelin.sdk.fridacheck;

import com.valtelin.sdk.check.CheckResult;

/**
 * Supplies one detection result as a CheckResult for the caller to read.
 */
public interface EnvDetectProvider {

    /**
     * Returns the current detection result.
     */
    CheckResult getSignalsProvider();
}
