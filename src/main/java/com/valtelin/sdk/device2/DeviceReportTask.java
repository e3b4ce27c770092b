/*
 * Reports device information to the server at most once a day, and forwards integrity results to
 * event tracking. Each report runs on TaskExecutor. It builds an EnvironmentInfo, which starts two
 * asynchronous lookups that each count down a shared latch. It then waits for those lookups and
 * for fingerprint detection within one 15-second budget, and finally builds the info map and
 * passes it to onDeviceInfoReported. Whether a report is due depends on a time stored in
 * preferences, and only saveReportTime writes that time.
 */
package com.valtelin.sdk.device2;

import android.content.Context;

import com.valtelin.sdk.fingerprint2.FingerprintManager;
import com.valtelin.sdk.json.PrefsHelper;
import com.valtelin.sdk.json.TaskExecutor;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/** 上报设备信息 一天一次 **/
public class DeviceReportTask {

    private static final String TAG = "EnvReportTask";
    private static final String INTEGRITY_TYPE = "integrity";
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private static final long TIMEOUT_MILLIS = 15000L;
    private static String SP_STORAGE_NAME = "LAASGLOBAL_DEVICE_REPORT_SP_STORAGE";
    /**
     * appendParams may be null; when it is given, it is merged into the map last, so its keys
     * override collected values with the same name.
     */
    private void reportDeviceInfo(Context context, final Map<String, Object> appendParams){
        LogHelper.d(TAG, "reportDeviceInfo context=" + context + " appendParams=" + appendParams);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // One deadline covers both waits: if the latch releases after 12000 ms, 3000 ms
                // remain for fingerprint detection; if the latch times out at 15000 ms, the
                // fingerprint wait is skipped.
                final long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
                // waits for the Firebase instance id and the integrity token
                final CountDownLatch latch = new CountDownLatch(2);
                final EnvironmentInfo envInfo = new EnvironmentInfo(context, latch);
                Map<String, Object> finalParams = null;
                if(appendParams != null){
                    envInfo.setAppendParams(appendParams);
                }
                try {
                    // The timed-out result is not checked, so a lookup that has not answered
                    // leaves its field at its initial value.
                    latch.await(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                    long remainTimeout = (deadline - System.currentTimeMillis());
                    if(remainTimeout > 0){
                        FingerprintManager.INSTANCE.awaitDetectBlocking(remainTimeout);
                    }
                }catch (Exception e){
                    LogHelper.e(TAG, "Exception-reportDeviceInfo-message:" + e.getMessage());
                    return;
                }finally {
                    // This runs even after the catch block returns, so a map is built and passed
                    // on whatever happened during the waits.
                    finalParams = envInfo.buildInfoMap(context);
                    onDeviceInfoReported(context, finalParams);
                }
            }
        };
        TaskExecutor.getInstance().execute(task);
    }

    private boolean isReportDue(Context context) {
        final long lastTime = getLastReportTime(context);
        // A stored time of 0, meaning never saved, makes the first check due; a check exactly
        // 86,400,000 ms after the last save also counts as due because of >=.
        return (System.currentTimeMillis() - lastTime) >= ONE_DAY_MILLIS;
    }

    public void reportDeviceInfoIfDue(Context context){
        if(isReportDue(context)){
            reportDeviceInfo(context, null);
        }
    }

    public void saveReportTime(Context context){
        long time = System.currentTimeMillis();
        PrefsHelper.putLong(context, SP_STORAGE_NAME, "LAST_TIME_REPORT_DEVICE_INFORMATION", time);
    }

    public void reportWithAppendParams(Context context, Map<String, Object> appendParams){
        reportDeviceInfo(context, appendParams);
    }

    public void reportIntegrityResult(JSONObject data) {
        if(data == null){
            return;
        }
        // optString returns an empty string for a missing key, so all four entries are present
        // even when data lacks them.
        Map<String, Object> retValue = new HashMap<>(8);
        retValue.put("logId", data.optString("logId"));
        retValue.put("deviceLegality", data.optString("deviceLegality"));
        retValue.put("packageIntegrity", data.optString("packageIntegrity"));
        retValue.put("appOwner", data.optString("appOwner"));
        trackIntegrity(retValue);
    }
    public static void trackIntegrity(Map<String, Object> retValue){
        if(retValue != null){
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", INTEGRITY_TYPE,
                    retValue);
        }
    }

    public long getLastReportTime(Context context){
        return PrefsHelper.getLong(context, SP_STORAGE_NAME, "LAST_TIME_REPORT_DEVICE_INFORMATION",
                0L);
    }

    /**
     * Does nothing here; since it is public and the class is not final, a subclass can override it
     * to receive each built map, on the executor thread.
     */
    public void onDeviceInfoReported(Context context, Map<String, Object> reportedObj) {

    }
}
