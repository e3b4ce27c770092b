/*
 * Ranks IP entries by a combined grade. execute sets every grade to zero, lets each enabled plugin
 * in the static list adjust the grades, then sorts the list in place from highest to lowest grade.
 * Plugins run in the order they were registered; priority is not used.
 */
package com.valtelin.sdk.score;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.dns3.IPConnectInfo;
import com.valtelin.sdk.plugin2.ErrorCountScorePlugin;
import com.valtelin.sdk.plugin2.LastFailedTimePlugin;
import com.valtelin.sdk.plugin2.LastSuccTimeScorePlugin;
import com.valtelin.sdk.plugin2.SpeedTestScorePlugin;
import com.valtelin.sdk.plugin2.SuccessCountScorePlugin;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScorePluginManager implements ScorePlugin {
    private static final String TAG = "ScorePluginManager";

    /**
     * Shared by all instances and filled once in the static block below. That order is the order
     * in which plugins run.
     */
    private static final List<ScorePlugin> plugins = new ArrayList<>();

    static {
        plugins.add(new SpeedTestScorePlugin());
        plugins.add(new SuccessCountScorePlugin());
        plugins.add(new ErrorCountScorePlugin());
        plugins.add(new LastSuccTimeScorePlugin());
        plugins.add(new LastFailedTimePlugin());
    }

    @Override
    public void execute(List<IPConnectInfo> ips) {
        LogHelper.d(TAG, "execute infos=" + ips);
        if (ips == null || ips.size() == 0)
            return;

        for (IPConnectInfo info : ips) {
            // Grades are reset so scores from an earlier run do not carry into this one.
            info.setGrade(0.0F);
        }

        for (ScorePlugin scorePlugin : plugins) {
            if (scorePlugin.isEnabled()) {
                scorePlugin.execute(ips);
            }
        }

        Comparator<IPConnectInfo> comparator = new Comparator<IPConnectInfo>() {
            @Override
            public int compare(IPConnectInfo o1, IPConnectInfo o2) {
                if (o1 == null || o2 == null)
                    return 0;
                // The arguments are swapped to sort in descending order; for example, grades 4.0
                // and 2.5 put the 4.0 entry first. A null entry compares equal to anything.
                return Double.compare(o2.getGrade(), o1.getGrade());
            }
        };
        Collections.sort(ips, comparator);

        LogHelper.i(TAG, "after caluate score:" + StringUtils.stringify(ips));
    }

    @Override
    public String getName() {
        return "ScorePluginManager";
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
