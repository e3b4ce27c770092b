package com.valtelin.sdk.privacy2;

import com.valtelin.sdk.privacy.AgeSelectionCallback;

/**
 * A pair of start and stop hooks. Implementers decide what each one begins and ends. As an age
 * selection callback, an allowed age starts and a restricted age stops.
 */
public interface StartStopCallbacks extends AgeSelectionCallback {
    void start();
    void stop();

    @Override
    default void onAgeAllowed() {
        start();
    }

    @Override
    default void onAgeRestricted() {
        stop();
    }
}
