/*
 * Attribution callbacks: app-open attribution data or its error message, and conversion data or
 * its error message.
 */
package com.valtelin.sdk.settings;

import java.util.Map;

public interface ConversionListener {

    void onAppOpenAttribution(Map<String, String> conversionData);

    void onAttributionFailure(String errorMessage);

    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);
}
