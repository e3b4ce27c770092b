/*
 * Adds to each IP's grade a score that favours IPs which last succeeded within the past day.
 */
package com.valtelin.sdk.plugin2;

import com.valtelin.sdk.dns.DnsConfig;
import com.valtelin.sdk.dns3.IPConnectInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LastSuccTimeScorePlugin extends BaseScorePlugin {

    private static final String PLUGIN_NAME = "LastSuccTimeScorePlugin";

    @Override
    public void execute(List<IPConnectInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        long now = System.currentTimeMillis();
        long threshold = now - TimeUnit.DAYS.toMillis(1);

        for (IPConnectInfo info : list) {
            float score = info.getGrade();
            float value = getMinScore();
            long time = info.getLastSuccTime();
            // Inside the day, the share grows with recency. A success 12 hours ago gives 12 h / 24
            // h = 0.5 of the priority, and one just now gives nearly all of it. Older success
            // times add 0.
            if (time > threshold) {
                value = 1.0f * (time - threshold) / TimeUnit.DAYS.toMillis(1) * getPriority();
            }

            info.setGrade(score + value);
        }

    }

    @Override
    public int getPriority() {
        return DnsConfig.maxConnections;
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
