/*
 * Measures web page load times against a start mark set by setOpenTime and a WebView creation mark
 * set by setInitWebViewTime, both of which must be called before reportLoadTime. The report adds
 * the timings and a first-load flag to the caller's map and sends it to RiverDataMonitor.
 */
package com.valtelin.sdk.cache2;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.webstorage.WebResourcePrefs;

import java.util.Map;

public final class WebViewStatistics {

    private static long initTimeMillis;
    private static long openTimeMillis;

    public static final WebViewStatistics INSTANCE = new WebViewStatistics();

    public static final String TAG = "WebViewStatisticManager";

    private WebViewStatistics(){

    }

    public final void  setInitWebViewTime(long time) {
        initTimeMillis = time;
    }

    public final void  setOpenTime(long time) {
        openTimeMillis = time;
    }

    public final void  reportLoadTime(Context context, Map<String, Object> reportParams) {
        long tempEndTimeMillis = System.currentTimeMillis();
        long finalInitTimeMillis = initTimeMillis;
        long finalOpenTimeMillis = openTimeMillis;
        // Example: open at 1000 ms, init at 1150 and report at 2400 give loadTotalTime "1400" and
        // createWebTime "150"; an unset mark stays 0.
        reportParams.put("loadTotalTime", String.valueOf(tempEndTimeMillis - finalOpenTimeMillis));
        reportParams.put("createWebTime", String.valueOf(finalInitTimeMillis - finalOpenTimeMillis));
        reportParams.put("firstLoad", String.valueOf(INSTANCE.isFirstLoad(context)));
        RiverDataMonitor.getInstance().trackNewUserCenterLoadTime(reportParams);
        // The flag is read above before being cleared here, so only the first report after it is
        // set carries true.
        INSTANCE.saveFirstLoad(context, false);
        LogHelper.d(TAG, "webViewLoadTimeStatistic,reportMap:" + reportParams);

    }

    private final boolean isFirstLoad(Context context) {
        return new WebResourcePrefs().isFirstLoginWebFlag(context);
    }

    private final void saveFirstLoad(Context context, boolean isFirstLoad) {
        new WebResourcePrefs().setFirstLoginWebFlag(context, isFirstLoad);
    }

}
