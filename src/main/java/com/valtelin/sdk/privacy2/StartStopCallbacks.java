package com.valtelin.sdk.privacy2;

/**
 * A pair of start and stop hooks. Implementers decide what each one begins and ends.
 */
public interface StartStopCallbacks {
    void start();
    void stop();
}
