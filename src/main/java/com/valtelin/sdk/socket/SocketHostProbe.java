/*
 * Speed-test strategy that measures latency by pinging the given IP on port 80 through
 * NetworkPinger with 1000 as its timeout; isActive returns false.
 */
package com.valtelin.sdk.socket;

import com.valtelin.sdk.network.log.NetworkPinger;
import com.valtelin.sdk.speedtest.SpeedTestStrategy;

public class SocketHostProbe extends SpeedTestStrategy {
    private static final String PROBE_NAME = "SocketTest";

    @Override
    public int measureRtt(String host, String ip) {
        return NetworkPinger.ping(ip, 80, 1000);
    }

    @Override
    public String getName() {
        return PROBE_NAME;
    }

    @Override
    public boolean isActive() {
        return false;
    }


}
