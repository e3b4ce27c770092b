/*
 * Creates one shared instance of each analytics channel when the class loads, so other packages
 * can use the package-private implementations through these AnalyticsChannel constants.
 */
package com.valtelin.sdk.core.monitor.analytics;

import com.valtelin.sdk.events.AnalyticsChannel;

public final class AnalyticsProvider {

    public static final AnalyticsChannel APPSFLYER = new AppsFlyerDataAnalytics();

    public static final AnalyticsChannel FIREBASE = new FirebaseDataAnalytics();

    public static final AnalyticsChannel ADJUST = new AdjustDataAnalytics();

    public static final AnalyticsChannel ADJUST_FOR_GAME = new AdjustForGameDataAnalytics();

    public static final AnalyticsChannel TIKTOK = new TiktokDataAnalytics();

}
