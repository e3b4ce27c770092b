/*
 * Decides when to send the device environment report and produces it, and separately sends an
 * integrity event. checkAndReport compares the time stored by saveReportTime with a one-day
 * interval, while reportWithParams skips that check and adds caller values. Either way a pooled
 * task builds an EnvironmentInfo, which starts two asynchronous lookups; the task waits for both
 * on a shared latch, then collects the map and hands it to onReportFinished.
 */
package com.valtelin.sdk.devicereport;

import android.content.Context;

import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.PrefUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EnvReportTask {
    private static String SP_NAME = "LAASGLOBAL_DEVICE_REPORT_SP_STORAGE";

    private static final String TAG = "EnvReportTask";
    /**
     * 86,400,000 ms; the product fits in int before widening to long.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    private static final String INTEGRITY_EVENT = "integrity";

    /**
     * 发送device report
     */
    private void reportDeviceInfo(final Context context, final Map<String, Object> appendParams) {
        LogHelper.d(TAG, "reportDeviceInfo context=" + context + " appendParams=" + appendParams);
        // 启动子线程获取firebase id及integrity token
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The count of 2 matches the two callbacks EnvironmentInfo registers, each
                // counting down once on success or on failure.
                CountDownLatch countDownLatch = new CountDownLatch(2);
                EnvironmentInfo configuration = new EnvironmentInfo(context, countDownLatch);
                if (appendParams != null) {
                    configuration.setAppendParams(appendParams);
                }
                try {
                    // Bounded wait: if a lookup never calls back, the task continues after 15
                    // seconds with that field at its initial value; the timeout result is ignored.
                    countDownLatch.await(15, TimeUnit.SECONDS);
                } catch (Exception e) {
                    LogHelper.e(TAG, "Exception-reportDeviceInfo-message:" + e.getMessage());
                } finally {
                    // In finally, so the map is built and handed on after success, timeout or
                    // interruption alike.
                    Map<String, Object> params = configuration.collect(context);
                    onReportFinished(context, params);
                }
            }
        };
        ExecutorManager.getInstance().submitTask(runnable);
    }

    /**
     * 时间间隔是否不小于1天
     *
     * @return true, 当前时间与上次时间间隔不小于1天
     */
    private boolean shouldReport(Context context) {
        long lastTime = getLastReportTime(context);
        // With no stored time the default 0 makes the difference the whole current time, so the
        // first check reports; a report 23 hours ago gives 82,800,000 < 86,400,000 and is skipped.
        return (System.currentTimeMillis() - lastTime) >= ONE_DAY_MILLIS;
    }


    public void checkAndReport(Context context) {
        if (shouldReport(context)) {
            reportDeviceInfo(context, null);
        }
    }

    /**
     * 记录获取时间
     */
    public void saveReportTime(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        PrefUtils.putLong(context, SP_NAME, "LAST_TIME_REPORT_DEVICE_INFORMATION", currentTimeMillis);
    }

    public void reportWithParams(Context context, Map<String, Object> appendParams) {
        reportDeviceInfo(context, appendParams);
    }

    /**
     * 上报integrity校验结果（logId、deviceLegality、packageIntegrity、appOwner）
     */
    public void reportIntegrity(JSONObject retValue) {
        if (retValue == null) {
            return;
        }

        // optString yields an empty string for a missing field, so all four keys are always
        // present.
        Map<String, Object> values = new HashMap<>(8);
        values.put("logId", retValue.optString("logId"));
        values.put(DeviceReportKeys.DEVICE_LEGALITY, retValue.optString(DeviceReportKeys.DEVICE_LEGALITY));
        values.put(DeviceReportKeys.PACKAGE_INTEGRITY, retValue.optString(DeviceReportKeys.PACKAGE_INTEGRITY));
        values.put(DeviceReportKeys.APP_OWNER, retValue.optString(DeviceReportKeys.APP_OWNER));

        trackIntegrity(values);
    }

    /**
     * 上报integrity
     */
    public static void trackIntegrity(Map<String, Object> retValue) {
        if (retValue == null) {
            return;
        }
        // 上报
    RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", INTEGRITY_EVENT,retValue);

    }

    /**
     * Called on the pool thread with each collected map; the body is empty here.
     */
    public void onReportFinished(final Context context, final Map<String, Object> params) {
    }

    public long getLastReportTime(Context context) {
        return PrefUtils.getLong2(context, SP_NAME, "LAST_TIME_REPORT_DEVICE_INFORMATION", 0L);
    }
}
