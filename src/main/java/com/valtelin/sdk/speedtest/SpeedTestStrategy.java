/*
 * Base for one way of measuring RTT, with a name used in logs and an active switch the manager
 * checks.
 */
package com.valtelin.sdk.speedtest;

public abstract class SpeedTestStrategy implements SpeedTester {
    public abstract String getName();
    public abstract boolean isActive();
}
