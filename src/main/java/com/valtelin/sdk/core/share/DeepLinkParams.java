/*
 * String constants used as parameter keys for deep link data, such as media source and event.
 */
package com.valtelin.sdk.core.share;

public class DeepLinkParams {
    public static final String MEDIA_SOURCE ="media_source";
    public static final String EVENT ="event";
    public static final String DATA ="data";
    public static final String DEEPLINK_URL ="deeplink_url";


}
