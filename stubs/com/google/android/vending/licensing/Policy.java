// Stand-in for Google Play Licensing (com.google.android.vending.licensing, the LVL library),
// which no Maven registry serves. Only what the app calls is here.
package com.google.android.vending.licensing;

/**
 * Decides whether the app may run from the licence server's answer.
 */
public interface Policy {
    /** The server says the user holds a licence. */
    int LICENSED = 0x0100;
    /** The server says the user holds no licence. */
    int NOT_LICENSED = 0x0231;
    /** The server could not be asked. */
    int RETRY = 0x0123;

    /** True when the app may run. */
    boolean allowAccess();
}
