/*
 * Disabled score plugin that would add to each IP's grade a share of its priority, based on how
 * much faster its round-trip time is than the slowest.
 */
package com.valtelin.sdk.plugin2;

import com.valtelin.sdk.dns.DnsConfig;
import com.valtelin.sdk.dns3.IPConnectInfo;

import java.util.List;

public class SpeedTestScorePlugin extends BaseScorePlugin {

    private static final String PLUGIN_NAME = "SpeedTestScorePlugin";

    @Override
    public void execute(List<IPConnectInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        int maxRtt = Integer.MIN_VALUE;
        for (IPConnectInfo info : list) {
            maxRtt = Math.max(maxRtt, info.getRtt());
        }

        for (IPConnectInfo info : list) {
            float score = info.getGrade();
            float value = getMinScore();
            // The slowest entries get nothing, and so do all entries when the largest rtt is 0.
            // With max 200 and rtt 50, the share is 150 / 200 = 0.75.
            if (info.getRtt() != maxRtt && maxRtt != 0) {
                value = 1.0f * (maxRtt - info.getRtt()) / maxRtt * getPriority();
            }

            info.setGrade(score + value);
        }
    }

    @Override
    public int getPriority() {
        return DnsConfig.retryCount;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }
}
