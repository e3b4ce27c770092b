/*
 * Defines string identifiers for platforms as constants.
 */
package com.valtelin.sdk.core.model;

public final class SDKPlatform {
    public final static String GLOBAL = "global";
    public final static String GM99 = "LAASGlobalg9";

    /**
     * Marked deprecated, so compilers warn wherever JP37 is still used.
     */
    @Deprecated
    public final static String JP37 = "LAASGlobalj7";
}
