/*
 * Adds to each IP's grade a share of the plugin priority that shrinks as its total error count
 * approaches the highest count in the list.
 */
package com.valtelin.sdk.plugin2;

import com.valtelin.sdk.dns.DnsConfig;
import com.valtelin.sdk.dns3.IPConnectInfo;

import java.util.List;

public class ErrorCountScorePlugin extends BaseScorePlugin {

    private static final String PLUGIN_NAME = "ErrorCountScorePlugin";

    @Override
    public void execute(List<IPConnectInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        int maxTotalErrorCount = Integer.MIN_VALUE;
        for (IPConnectInfo info : list) {
            maxTotalErrorCount = Math.max(maxTotalErrorCount, info.getTotalErrorCount());
        }

        for (IPConnectInfo info : list) {
            float score = info.getGrade();
            float value = getMinScore();
            // When no IP has errors, every entry gets the full priority. Otherwise the share is
            // (max - count) / max: with max 4, count 1 and a priority of 10, that is 7.5, while
            // entries at the max get 0.
            if (maxTotalErrorCount == 0) {
                value = getMaxScore();
            } else if (info.getTotalErrorCount() != maxTotalErrorCount) {
                value =
                        1.0f * (maxTotalErrorCount - info.getTotalErrorCount()) / maxTotalErrorCount * getPriority();
            }

            info.setGrade(score + value);
        }
    }

    @Override
    public int getPriority() {
        return DnsConfig.maxRecordsPerHost;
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
