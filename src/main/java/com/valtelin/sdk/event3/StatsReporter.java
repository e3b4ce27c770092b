/*
 * Declares statistics reporting callbacks that take an action, screen type, error code and
 * category, with one variant also carrying a status code and URL.
 */
package com.valtelin.sdk.event3;

public interface StatsReporter {
    void report(String action, String screenType, String errorCode, String cateType);
    void reportWithCode(String action, String screenType, String errorCode, String cateType, int statusCode, String url);
    void reportEvent(String action, String screenType, String errorCode, String cateType);
    void reportError(String action, String screenType, String errorCode, String cateType);
}
