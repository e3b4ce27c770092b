/*
 * Rates an address for the speed-test manager by timing a TCP connect to port 443, giving up after
 * 1000 ms, and always reports itself active.
 */
package com.valtelin.sdk.socket;

import com.valtelin.sdk.network.log.NetworkPinger;
import com.valtelin.sdk.speedtest.SpeedTestStrategy;

/**
 * Measures the TCP connect time to the HTTPS port of an address.
 */
public class TcpSpeedTest extends SpeedTestStrategy {
    private static final String TEST_NAME = "TcpSpeedTest";

    private static final int HTTPS_PORT = 443;

    private static final int TIMEOUT_MS = 1000;

    /**
     * SpeedTestManager passes the address first and the host name second.
     */
    @Override
    public int measureRtt(String ip, String host) {
        // The host name is not used; the result is whatever NetworkPinger.ping returns for that
        // connect.
        return NetworkPinger.ping(ip, HTTPS_PORT, TIMEOUT_MS);
    }

    @Override
    public String getName() {
        return TEST_NAME;
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
