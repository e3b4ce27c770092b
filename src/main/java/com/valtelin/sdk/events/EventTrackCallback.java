/*
 * Callbacks for the outcome of tracking one event, each carrying a string map.
 */
package com.valtelin.sdk.events;

import java.util.Map;

public interface EventTrackCallback {

    void onEventTrackSuccess(Map<String, String> conversionData);

    void onEventTrackFailure(Map<String, String> newConversionData);

}
