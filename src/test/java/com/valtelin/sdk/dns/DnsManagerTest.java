/*
 * Checks that DnsManager stores a connect result for a whitelisted host once init has run, and
 * reads the stored rows back through QueryManager. The order of calls matters: the host is
 * whitelisted and init is called before the result is recorded.
 */
package com.valtelin.sdk.dns;

import static org.junit.Assert.assertEquals;

import com.valtelin.sdk.dns2.QueryManager;
import com.valtelin.sdk.dns3.IPConnectInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Address preference per whitelisted host: connect results are recorded once init has run. */
@RunWith(RobolectricTestRunner.class)
public class DnsManagerTest {

    @Test
    public void aConnectResultOfAWhitelistedHostIsStoredAfterInit() throws Exception {
        DnsManager dns = DnsManager.getInstance();
        dns.addHostToWhitelist("records.dns.test");
        dns.init(RuntimeEnvironment.getApplication());
        dns.recordIpConnectInfo("records.dns.test", "127.0.0.1", "https://records.dns.test/api", true);

        // the record is written on the executor
        List<IPConnectInfo> stored = QueryManager.getAllConnectInfo(null);
        // The write is not synchronous, so the query is repeated every 50 ms for up to 5 s. One
        // successful connect should give exactly one row, with the given IP and a success count of
        // 1.
        for (long end = System.currentTimeMillis() + 5000; stored.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            stored = QueryManager.getAllConnectInfo(null);
        }
        assertEquals(1, stored.size());
        assertEquals("127.0.0.1", stored.get(0).getIp());
        assertEquals(1, stored.get(0).getTotalSuccCount());
    }
}
