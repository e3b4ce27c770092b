/*
 * Neither outcome carries data; callers learn only accept or refuse.
 */
package com.valtelin.sdk.chain;

/**
 * Outcome of a handler chain: every handler accepted, or one refused.
 */
public interface ChainCallback {
    void onAccepted();

    void onRefused();
}
