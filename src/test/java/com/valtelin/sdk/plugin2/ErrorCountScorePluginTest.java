package com.valtelin.sdk.plugin2;

import static org.junit.Assert.assertEquals;

import com.valtelin.sdk.dns.DnsConfig;
import com.valtelin.sdk.dns3.IPConnectInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** IP grading: fewer errors and more successes earn a larger share of each plugin's weight. */
public class ErrorCountScorePluginTest {

    private static IPConnectInfo info(int errors, int successes, float grade) {
        IPConnectInfo info = new IPConnectInfo("h", "ip" + errors + successes);
        info.setTotalErrorCount(errors);
        info.setTotalSuccCount(successes);
        info.setGrade(grade);
        return info;
    }

    @Test
    public void errorCountScoresAgainstTheWorstIp() {
        ErrorCountScorePlugin plugin = new ErrorCountScorePlugin();
        float weight = DnsConfig.maxRecordsPerHost;
        assertEquals(weight, plugin.getMaxScore(), 0f);

        IPConnectInfo clean = info(0, 0, 1f);
        IPConnectInfo some = info(1, 0, 0f);
        IPConnectInfo worst = info(4, 0, 0f);
        plugin.execute(Arrays.asList(clean, some, worst));
        assertEquals(1f + weight, clean.getGrade(), 1e-4);
        assertEquals(0.75f * weight, some.getGrade(), 1e-4);
        assertEquals(0f, worst.getGrade(), 1e-4);

        // No errors anywhere: everyone gets the full weight added.
        List<IPConnectInfo> none = Arrays.asList(info(0, 0, 2f), info(0, 0, 0f));
        plugin.execute(none);
        assertEquals(2f + weight, none.get(0).getGrade(), 1e-4);
        assertEquals(weight, none.get(1).getGrade(), 1e-4);
    }

    @Test
    public void successCountScoresAgainstTheBestIp() {
        SuccessCountScorePlugin plugin = new SuccessCountScorePlugin();
        float weight = DnsConfig.minScore;
        IPConnectInfo best = info(0, 6, 0f);
        IPConnectInfo half = info(0, 3, 0f);
        plugin.execute(Arrays.asList(best, half));
        assertEquals(weight, best.getGrade(), 1e-4);
        assertEquals(weight / 2, half.getGrade(), 1e-4);

        IPConnectInfo untried = info(0, 0, 1f);
        plugin.execute(Arrays.asList(untried));
        assertEquals(1f, untried.getGrade(), 1e-4);
    }
}
