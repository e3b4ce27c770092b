/*
 * String constants naming the two supported share platforms.
 */
package com.valtelin.sdk.model2;

public final class SharePlatform {
    public static final String FACEBOOK = "FACEBOOK";
    public static final String LINE = "LINE";
}
