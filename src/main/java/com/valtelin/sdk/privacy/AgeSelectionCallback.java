/*
 * The implementer hears the result through one of two calls that take no arguments.
 */
package com.valtelin.sdk.privacy;

/**
 * Outcome of the age classification: the player may go on, or is held back.
 */
public interface AgeSelectionCallback {
    void onAgeAllowed();

    void onAgeRestricted();
}
