package com.valtelin.sdk.fingerprint;

/**
 * Holds the prefix used for version tags.
 */
public final class VersionTag {
    /**
     * Private and never read by any code in this class, so nothing outside can reach it.
     */
    private static final String prefix = "v";
}
