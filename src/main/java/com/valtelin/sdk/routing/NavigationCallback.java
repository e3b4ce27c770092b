package com.valtelin.sdk.routing;

import com.valtelin.sdk.postcard.Postcard;

/**
 * Callback
 */
public interface NavigationCallback {
    /**
     * Callback when found the destination
     *
     * @param postcard postcard
     */
    void onFound(Postcard postcard);

    /**
     * Callback when navigation is interrupted.
     *
     * @param postcard postcard
     */
    void onInterrupt(Postcard postcard);

    /**
     * Callback when navigation failed.
     *
     * @param error error
     */
    void onError(String error);

    /**
     * Callback when arrival destination.
     *
     * @param postcard postcard
     */
    void onArrival(Postcard postcard);
}
