/*
 * ARGB hex colour strings for overlay backgrounds: fully transparent, and black at half opacity.
 */
package com.valtelin.sdk.config3;

public class OverlayColors {
    /**
     * 透明
     **/
    public static final String TRANSPARENT = "#00000000";

    /**
     * 半透明
     **/
    public static final String DIM = "#80000000";
}
