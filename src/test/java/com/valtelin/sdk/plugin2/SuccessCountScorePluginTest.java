/*
 * Runs SuccessCountScorePlugin over IPConnectInfo lists, adding to each grade the weight taken
 * from DnsConfig.minScore, scaled by the IP's success count over the best count in the list.
 */
package com.valtelin.sdk.plugin2;

import static org.junit.Assert.assertEquals;

import com.valtelin.sdk.dns.DnsConfig;
import com.valtelin.sdk.dns3.IPConnectInfo;

import java.util.Arrays;

import org.junit.Test;

/** IP grading: more successes earn a larger share of the plugin's weight. */
public class SuccessCountScorePluginTest {

    private static IPConnectInfo info(int successes, float grade) {
        IPConnectInfo info = new IPConnectInfo("h", "ip" + successes);
        info.setTotalSuccCount(successes);
        info.setGrade(grade);
        return info;
    }

    @Test
    public void successCountScoresAgainstTheBestIp() {
        SuccessCountScorePlugin plugin = new SuccessCountScorePlugin();
        float weight = DnsConfig.minScore;
        IPConnectInfo best = info(6, 0f);
        IPConnectInfo half = info(3, 0f);
        plugin.execute(Arrays.asList(best, half));
        assertEquals(weight, best.getGrade(), 1e-4);
        // Worked: the best count is 6, so 6/6 gives the full weight and 3/6 gives half of it.
        assertEquals(weight / 2, half.getGrade(), 1e-4);

        IPConnectInfo untried = info(0, 1f);
        plugin.execute(Arrays.asList(untried));
        // When no IP has any success, nothing is added and the grade stays at 1.
        assertEquals(1f, untried.getGrade(), 1e-4);
    }
}
