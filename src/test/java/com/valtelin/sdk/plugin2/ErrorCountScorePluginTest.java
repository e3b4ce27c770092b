/*
 * Runs ErrorCountScorePlugin over lists of IPConnectInfo and checks that each grade is raised by a
 * share of the plugin's weight, DnsConfig.maxRecordsPerHost, and that the share shrinks as the
 * IP's error count nears the largest in the list.
 */
package com.valtelin.sdk.plugin2;

import static org.junit.Assert.assertEquals;

import com.valtelin.sdk.dns.DnsConfig;
import com.valtelin.sdk.dns3.IPConnectInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** IP grading: fewer errors than the worst IP earn a larger share of the plugin's weight. */
public class ErrorCountScorePluginTest {

    private static IPConnectInfo info(int errors, float grade) {
        IPConnectInfo info = new IPConnectInfo("h", "ip" + errors);
        info.setTotalErrorCount(errors);
        info.setGrade(grade);
        return info;
    }

    @Test
    public void errorCountScoresAgainstTheWorstIp() {
        ErrorCountScorePlugin plugin = new ErrorCountScorePlugin();
        float weight = DnsConfig.maxRecordsPerHost;
        assertEquals(weight, plugin.getMaxScore(), 0f);

        IPConnectInfo clean = info(0, 1f);
        IPConnectInfo some = info(1, 0f);
        IPConnectInfo worst = info(4, 0f);
        plugin.execute(Arrays.asList(clean, some, worst));
        // Worked: the worst count is 4, so 0 errors adds the whole weight to grade 1, 1 error adds
        // (4 − 1) / 4 = 0.75 of it, and 4 errors add nothing.
        assertEquals(1f + weight, clean.getGrade(), 1e-4);
        assertEquals(0.75f * weight, some.getGrade(), 1e-4);
        assertEquals(0f, worst.getGrade(), 1e-4);

        // No errors anywhere: everyone gets the full weight added.
        List<IPConnectInfo> none = Arrays.asList(info(0, 2f), info(0, 0f));
        plugin.execute(none);
        assertEquals(2f + weight, none.get(0).getGrade(), 1e-4);
        assertEquals(weight, none.get(1).getGrade(), 1e-4);
    }
}
