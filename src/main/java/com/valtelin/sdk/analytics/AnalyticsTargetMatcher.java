/*
 * Matches a log to a channel by equal channel names; a null channel, log or log channel yields
 * false.
 */
package com.valtelin.sdk.analytics;

import com.valtelin.sdk.events.AnalyticsChannel;

public class AnalyticsTargetMatcher {

    public static boolean matches(AnalyticsChannel target, SingleAnalyticsLog log) {
        if (target == null || log == null || log.getAnalyticsTarget() == null) {
            return false;
        }
        return target.getName().equals(log.analyticsTarget.getName());
    }

}
