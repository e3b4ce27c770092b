/*
 * Adds to each IP's grade a share of its priority proportional to its total success count,
 * relative to the highest count in the list.
 */
package com.valtelin.sdk.plugin2;

import com.valtelin.sdk.dns.DnsConfig;
import com.valtelin.sdk.dns3.IPConnectInfo;

import java.util.List;

public class SuccessCountScorePlugin extends BaseScorePlugin {

    private static final String PLUGIN_NAME = "SuccessCountScorePlugin";

    @Override
    public void execute(List<IPConnectInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        int maxSuccESS = Integer.MIN_VALUE;
        for (IPConnectInfo info : list) {
            maxSuccESS = Math.max(maxSuccESS, info.getTotalSuccCount());
        }

        for (IPConnectInfo info : list) {
            float score = info.getGrade();
            float value = getMinScore();
            // With max 8, an IP with 2 successes gets 2 / 8 = 0.25 of the priority, and the top IP
            // gets all of it. If nobody succeeded, everyone gets 0.
            if (maxSuccESS != 0) {
                value = 1.0f * info.getTotalSuccCount() / maxSuccESS * getPriority();
            }

            info.setGrade(score + value);
        }
    }

    @Override
    public int getPriority() {
        return DnsConfig.minScore;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }
}
