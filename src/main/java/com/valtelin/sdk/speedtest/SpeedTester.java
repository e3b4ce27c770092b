/*
 * Single operation: measure the round-trip time to a host and return it as an int.
 */
package com.valtelin.sdk.speedtest;

public interface SpeedTester {
    int measureRtt(String host, String ip);
}
