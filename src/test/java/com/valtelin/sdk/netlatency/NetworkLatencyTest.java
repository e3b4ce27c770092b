/*
 * Exercises the latency report through SDKApi. Starting it with a NetConfig corrects that config
 * in place and emits a net_latency_start event, stopping it emits net_latency_stop, and a null
 * config starts nothing. PingManager.PingOutputHandler turns raw ping text into a PingResult for
 * its callback. Events are caught by an interceptor on the RiverDataMonitor singleton that only
 * records each name with its values.
 */
package com.valtelin.sdk.netlatency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.diagnosis.net.ping.PingInfo;
import com.valtelin.sdk.core.diagnosis.net.ping.PingResult;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.net.model.NetConfig;
import com.valtelin.sdk.factory2.SdkFactory;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's network latency report (sqSDKReportNetworkLatency / Stop) and its ping results. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLatencyTest {

    @Test
    public void reportStartsWithCorrectedSettingsAndStopsOnRequest() {
        SDKApi api = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String statistic = SDKInformation.getInstance().getRiverSDKSettings(activity).getSdkNetworkLatencyStatistic();
        // Turned on so the report runs; the value read just above is written back once the report
        // is stopped, because SDKInformation keeps the setting across tests.
        SDKInformation.getInstance().getRiverSDKSettings(activity).setSdkNetworkLatencyStatistic("1");
        // A thread-safe list, in case the interceptor adds to it from a thread other than the
        // test's.
        List<String> events = new CopyOnWriteArrayList<>();
        RiverDataMonitor.getInstance().addEventInterceptor((name, values) -> {
            events.add(name + "=" + values);
            return false;
        });

        // Arguments in order: hosts, ping count 0, ping interval 0.5 s, task interval 1, upload
        // interval 0, then the upload url, trace id and server id that the start and stop events
        // are expected to carry.
        NetConfig config = new NetConfig(Arrays.asList("127.0.0.1"), 0, 0.5f, 1L, 0L,
            "http://127.0.0.1:9/latency", "trace-1", "s1");
        api.sqSDKReportNetworkLatency(activity, config);
        // values that are not positive take the defaults, and a round must fit its pings
        assertEquals(10, config.getPingCount());
        // Worked: the count defaults to 10, and the task interval of 1 is raised to 10 pings × 0.5
        // s = 5 s, so one round has room for all its pings.
        assertEquals(5L, config.getTaskInterval());
        // An upload interval of 0 is not positive, so it takes the default of 60.
        assertEquals(60L, config.getUploadInterval());
        api.sqSDKStopReportNetworkLatency(activity);
        SDKInformation.getInstance().getRiverSDKSettings(activity).setSdkNetworkLatencyStatistic(statistic);

        // Each recorded entry reads "name=values", so matching on the event name finds the first
        // start and stop events; "none" keeps the failure message readable when an event is
        // missing.
        String start = events.stream().filter(e -> e.contains("net_latency_start")).findFirst().orElse("none");
        String stop = events.stream().filter(e -> e.contains("net_latency_stop")).findFirst().orElse("none");
        assertTrue(start, start.contains("hosts=127.0.0.1") && start.contains("traceId=trace-1"));
        assertTrue(stop, stop.contains("uploadUrl=http://127.0.0.1:9/latency") && stop.contains("serverId=s1"));
    }

    @Test
    public void reportWithoutConfigIsIgnored() {
        SDKApi api = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new CopyOnWriteArrayList<>();
        RiverDataMonitor.getInstance().addEventInterceptor((name, values) -> {
            events.add(name + "=" + values);
            return false;
        });
        // the game's thread gets no exception; the SDK logs the missing config and starts nothing
        api.sqSDKReportNetworkLatency(activity, null);
        // Only the absence of a start event is checked; the recorded events serve as the failure
        // message.
        assertTrue(events.toString(), events.stream().noneMatch(e -> e.contains("net_latency_start")));
    }

    @Test
    public void pingOutputBecomesTheReportedResult() {
        NetConfig config = new NetConfig(Arrays.asList("gpassport.examplebrand.com"), 4, 0.2f, 5L, 60L,
            "http://127.0.0.1:9/latency", "trace-2", "s2");
        // Single-element arrays let the anonymous callback pass the result or error it receives
        // back to the test.
        PingResult[] result = new PingResult[1];
        String[] error = new String[1];
        PingManager.PingCallback callback = new PingManager.PingCallback() {
            @Override public void onPingComplete(PingResult r) { result[0] = r; }
            @Override public void onPingError(String e) { error[0] = e; }
        };
        PingManager.PingOutputHandler handler =
            new PingManager.PingOutputHandler(config, "gpassport.examplebrand.com", "192.0.2.7", callback);

        // Worked: the summary line gives 4 transmitted (the config's count is also 4), 3 received
        // and "25%" loss; the rtt line's min/avg/max/mdev values 19.876/20.412/21.003/0.455 map in
        // that order to min, avg, max and stddev.
        handler.OnNetPingFinished("PING gpassport.examplebrand.com (192.0.2.7) 56(84) bytes of data.\n"
            + "64 bytes from 192.0.2.7: icmp_seq=1 ttl=57 time=20.1 ms\n\n"
            + "--- gpassport.examplebrand.com ping statistics ---\n"
            + "4 packets transmitted, 3 received, 25% packet loss, time 603ms\n"
            + "rtt min/avg/max/mdev = 19.876/20.412/21.003/0.455 ms\n");
        assertNull(error[0]);
        PingInfo info = result[0].getPingInfo();
        // The sid and trace id come from the config ("s2", "trace-2"), not from the ping output.
        assertEquals("s2", result[0].getSid());
        assertEquals("trace-2", result[0].getTraceid());
        assertEquals("android", result[0].getPlat());
        assertEquals("192.0.2.7", info.getHost_ip());
        assertEquals("25%", info.getLoss());
        assertEquals(4, info.getCount());
        assertEquals(3, info.getResponseNum());
        assertEquals("19.876", info.getMin());
        assertEquals("20.412", info.getAvg());
        assertEquals("21.003", info.getMax());
        assertEquals("0.455", info.getStddev());
        // The config's 0.2 s ping interval is reported in milliseconds as "200ms".
        assertEquals("200ms", info.getInterval());

        // output with no packet summary (no ping, unknown host) is an error, not an empty result
        handler.OnNetPingFinished("ping: unknown host\n");
        // The same handler reports this through onPingError, so error[0] now holds the
        // parse-failure message.
        assertEquals("Failed to parse ping result", error[0]);
    }
}
