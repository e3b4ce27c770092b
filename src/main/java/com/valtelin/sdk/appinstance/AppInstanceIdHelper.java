/*
 * Reads the Firebase Analytics app instance id and sends it as the custom_firebase event, retrying
 * on a dedicated background HandlerThread. scheduleReport starts the cycle with a runnable that
 * re-enters reportInstanceId. Each attempt posts the next one 10 seconds later, until the reported
 * flag is set or retryCount reaches MAX_RETRY. All state is static and shared by every caller: the
 * flag, the counter, and the thread, handler and pending runnable. A successful send tears down
 * the thread, handler and pending runnable.
 */
package com.valtelin.sdk.appinstance;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.monitor.analytics.AnalyticsProvider;
import com.valtelin.sdk.core.monitor.utils.TrackEventUtil;
import com.valtelin.sdk.events.EventTrackCallback;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;

/**
 * 功能说明: 获取firebase上报 appinstanceid辅助类
 */
public class AppInstanceIdHelper {

    public static final String TAG = "AppInstanceIdHelper";

    /**
     * 上报event
     */
    public static final String CUSTOM_EVENT = "custom_firebase";

    /**
     * appinstanceid key
     */
    public static final String KEY_INSTANCE_ID = "instance_id";

    /**
     * 是否已经成功上报
     */
    private volatile static boolean reported;

    /**
     * 最多上报次数
     */
    public static final int MAX_RETRY = 3;

    /**
     * 重试 次数
     */
    public static volatile int retryCount;
    /**
     * 重试时间间隔
     */
    private static final int RETRY_DELAY_MS = 10 * 1000;

    /**
     * Created on the first reportInstanceId call and quit after a successful send; workHandler
     * runs on its looper and holds the delayed retry.
     */
    private static HandlerThread workThread;

    private static Handler workHandler;
    /**
     * Only the most recently posted retry is kept here, and it is the one the success callback
     * removes.
     */
    private static Runnable retryRunnable;

    public static boolean isReported() {
        return reported;
    }


    /**
     * Puts the id under instance_id in a map from TrackEventUtil and sends it to the single
     * provider AnalyticsProvider.APPSFLYER; a null context drops the id without sending.
     */
    private static void trackInstanceId(Context context, String instanceId) {
        if (context == null) {
            return;
        }

        Map<String, Object> extraInfoMap = TrackEventUtil.getSuitableMap();
        extraInfoMap.put(KEY_INSTANCE_ID, instanceId);

        RiverDataMonitor.getInstance().trackEventInSingleAnalytics(AnalyticsProvider.APPSFLYER,
                CUSTOM_EVENT, extraInfoMap, 1, new EventTrackCallback() {
                    @Override
                    public void onEventTrackSuccess(Map<String, String> msgMap) {
                        LogHelper.i("---onTrackingRequestSuccess:" + instanceId);
                        // The flag is set before teardown, so any attempt that runs afterwards
                        // returns at the reported check.
                        setReported(true);
                        if (workThread != null) {
                            // Fields are cleared only when quit() returns true, and the queued
                            // retry is removed so it cannot raise retryCount again.
                            if (workThread.quit()) {
                                workThread = null;
                                if (retryRunnable != null && workHandler != null) {
                                    workHandler.removeCallbacks(retryRunnable);
                                }
                                retryRunnable = null;
                                workHandler = null;
                            }
                        }

                    }

                    @Override
                    public void onEventTrackFailure(Map<String, String> failureMsgMap) {
                        // A failure is only logged; the retry already posted by reportInstanceId
                        // sends again later.
                        LogHelper.i("---onTrackingRequestFailure reason:" + failureMsgMap.get("msg"));
                    }
                });
    }


    /**
     * Each call is one attempt: it fetches the id asynchronously and, regardless of that result,
     * posts retryAction after RETRY_DELAY_MS. retryAction must call back into this method for the
     * chain to continue, as the runnable from scheduleReport does.
     */
    public static void reportInstanceId(Context context, final Runnable retryAction) {
        if (context == null) {
            return;
        }
        if (AppInstanceIdHelper.isReported()) {
            return;
        }

        // MAX_RETRY counts attempts. With 3, attempts run at 0, 10 and 20 seconds; the runnable
        // posted by the third raises retryCount to 3, so the next call returns here.
        if (retryCount >= MAX_RETRY) {
            return;
        }

        // The thread is rebuilt here if a successful send has quit it, but the reported check
        // above stops calls first once the flag is set.
        if (workThread == null) {
            workThread = new HandlerThread("Report-AppInstanceId-Thread");
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
        }

        LogHelper.i(TAG, "report instanceId try index:" + retryCount);

        fetchAppInstanceId(context, new InstanceIdCallback<String>() {
            @Override
            public void onFailed(int code, String msg) {
                LogHelper.w(TAG, "get firebase instance failed msg:" + msg);
            }

            @Override
            public void onSuccess(String appInstanceId) {
                LogHelper.i(TAG, "get firebase instance id[user_pseudo_id]:" + appInstanceId);
                // An empty id is not sent, so this attempt relies on the posted retry.
                if (StringUtils.isNotEmpty(appInstanceId)) {
                    AppInstanceIdHelper.trackInstanceId(context, appInstanceId);
                }
            }
        });

        if (workHandler != null) {
            // Each post replaces retryRunnable; retryCount is raised before retryAction runs, so
            // the next call sees the new count.
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    AppInstanceIdHelper.retryCount++;
                    retryAction.run();
                }
            };
            workHandler.postDelayed(retryRunnable, RETRY_DELAY_MS);
        }
    }

    public static void scheduleReport(final Context context) {

        // The runnable passes itself as retryAction, so every retry reuses the same object and
        // keeps the chain going.
        reportInstanceId(context, new Runnable() {
            @Override
            public void run() {
                AppInstanceIdHelper.reportInstanceId(context, this);
            }
        });

    }

    public static void fetchAppInstanceId(Context context, final InstanceIdCallback<String> callback) {
        FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    callback.onSuccess(task.getResult());
                } else {
                    // A failed task is reported with code 0 and the exception's localized message.
                    callback.onFailed(0, task.getException().getLocalizedMessage());
                }

            }
        });
    }

    /**
     * Writes are synchronized, while isReported reads the volatile field directly.
     */
    public static synchronized void setReported(boolean reported) {
        AppInstanceIdHelper.reported = reported;
    }
}
