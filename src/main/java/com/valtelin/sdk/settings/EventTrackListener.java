/*
 * Success and failure string-map callbacks for one tracked event, used by the plugin trackEvent
 * variant.
 */
package com.valtelin.sdk.settings;

import java.util.Map;

public interface EventTrackListener {

    void onEventTrackSuccess(Map<String, String> conversionData);

    void onEventTrackFailure(Map<String, String> newConversionData);

}
