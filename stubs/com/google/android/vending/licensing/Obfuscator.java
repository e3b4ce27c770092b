// Stand-in for Google Play Licensing (com.google.android.vending.licensing, the LVL library),
// which no Maven registry serves. Only what the app calls is here.
package com.google.android.vending.licensing;

/**
 * Hides the policy's stored values.
 */
public interface Obfuscator {
}
