/*
 * Measures round-trip time to a host by trying strategies in a fixed order, the socket probe first
 * and then the TCP test. Inactive strategies are skipped, and the first result above NO_RESULT is
 * returned. If every strategy is inactive or returns NO_RESULT or lower, the method gives
 * NO_RESULT.
 */
package com.valtelin.sdk.speedtest;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.socket.SocketHostProbe;
import com.valtelin.sdk.socket.TcpSpeedTest;

import java.util.ArrayList;
import java.util.List;

public class SpeedTestManager implements SpeedTester {
    private static final String TAG = "SpeedTestManager";

    private final List<SpeedTestStrategy> strategies = new ArrayList<>();

    public static final int NO_RESULT = -1;

    public SpeedTestManager() {
        strategies.add(new SocketHostProbe());
        strategies.add(new TcpSpeedTest());
    }

    @Override
    public int measureRtt(String host, String ip) {
        int rtt = NO_RESULT;
        // Also covers an empty list, though the constructor always adds two strategies.
        if (strategies.size() == 0) return rtt;

        for (SpeedTestStrategy strategy : strategies) {
            if (!strategy.isActive()) continue;

            String strategyName = strategy.getName();
            boolean pass = strategy.isActive();

            LogHelper.i(TAG, "SpeedTest:" + strategyName + " start! isActivate：" + pass);
            rtt = strategy.measureRtt(ip, host);
            LogHelper.i(TAG, "SpeedTest:" + strategyName + " end! host:" + host + " ip:" + ip + " rtt:" + rtt);
            // Zero counts as success because any value above -1 ends the loop. For example, a
            // probe result of -1 followed by a TCP result of 42 returns 42.
            if (rtt > NO_RESULT) return rtt;
        }

        return NO_RESULT;
    }
}
