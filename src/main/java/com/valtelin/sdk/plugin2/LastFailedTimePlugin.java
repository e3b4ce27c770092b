/*
 * Adds to each IP's grade a score that lowers IPs which failed within the last two minutes.
 */
package com.valtelin.sdk.plugin2;

import com.valtelin.sdk.dns.DnsConfig;
import com.valtelin.sdk.dns3.IPConnectInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LastFailedTimePlugin extends BaseScorePlugin {

    private static final String PLUGIN_NAME = "LastFailedTimePlugin";

    @Override
    public void execute(List<IPConnectInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        int thresholdInSeconds = (int) TimeUnit.MINUTES.toSeconds(2);
        long now = System.currentTimeMillis();
        long threshold = now - TimeUnit.SECONDS.toMillis(thresholdInSeconds);

        for (IPConnectInfo info : list) {

            float score = info.getGrade();
            float value = getMaxScore();
            long time = info.getLastFailedTime();
            // Failures inside the window score linearly by age. One 30 seconds ago gives 30000 /
            // 120000 = 0.25 of the priority, and one just now gives about 0. Older failure times
            // keep the full priority.
            if (time >= threshold) {
                value = 1.0f * (now - time) / TimeUnit.SECONDS.toMillis(thresholdInSeconds) * getPriority();
            }

            // The value is added to the existing grade, so contributions from several plugins
            // accumulate.
            info.setGrade(score + value);
        }

    }

    @Override
    public int getPriority() {
        return DnsConfig.maxIpsPerHost;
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
