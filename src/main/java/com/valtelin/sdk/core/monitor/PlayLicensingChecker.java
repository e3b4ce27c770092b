/*
 * Runs a Google Play licensing check through `LicenseManager` on a background executor and reports
 * the outcome as a `play_licensing` event. The singleton builds the manager from `SALT` and the
 * `GOOGLE_API_KEY` entry of `SDKInformation`. `LicensingResultHandler` receives each result: allow
 * tracks isAllow "1", and any other denial tracks isAllow "0". A denial with reason 291 instead
 * posts another `checkAccess` to the main looper after `DELAY_TIME`, at most `RETRY_COUNT` times.
 * `retryIndex` lives in the singleton and counts retries over its whole lifetime.
 */
package com.valtelin.sdk.core.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.license.LicenseManager;
import com.valtelin.sdk.license.LicenseResultCallback;

import java.util.HashMap;
import java.util.Map;

public class PlayLicensingChecker {
    public static final String TAG = "PlayLicensingChecker";
    /**
     * Extra checks allowed after reason-291 denials; with 3, at most four checks run in total.
     */
    public static final int RETRY_COUNT = 3;
    /**
     * Wait in milliseconds before a retried check is started.
     */
    public static final long DELAY_TIME = 500;
    private static volatile PlayLicensingChecker instance;
    // Placeholder; supply the app's own 20 random bytes
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private LicenseManager playLicensingApi;
    private LicenseResultCallback resultCallback;
    /**
     * Number of retries scheduled so far; it is only ever incremented.
     */
    private int retryIndex;
    private Handler handler;

    /**
     * Runs once, so only the context passed to the first `getInstance` call is used, and the API
     * key is read at that moment.
     */
    private PlayLicensingChecker(Context context) {
        String googleApiKey = SDKInformation.getInstance()
                .getDataMap()
                .getStringData("GOOGLE_API_KEY");
        playLicensingApi = new LicenseManager(context, SALT, googleApiKey);
        resultCallback = new LicensingResultHandler();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked locking on the volatile field creates a single instance even when threads
     * race on the first call.
     */
    public static PlayLicensingChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayLicensingChecker.class) {
                if (instance == null) {
                    instance = new PlayLicensingChecker(context);
                }
            }
        }
        return instance;
    }

    public void checkAccess() {
        ExecutorManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                playLicensingApi.checkAccess(resultCallback);
            }
        });
    }

    private class LicensingResultHandler implements LicenseResultCallback {
        @Override
        public void allow(int reason) {
            LogHelper.i(TAG, "the app has pass the google play licensing!");

            Map<String, Object> params = new HashMap<>();
            params.put("isAllow", "1");
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "play_licensing", params);
        }

        @Override
        public void dontAllow(int reason) {
            switch (reason) {
                // 291: the check has to be retried
                case 291 -> {
                    // Trace: the first three 291 denials raise `retryIndex` from 0 to 3 and each
                    // schedule a retry. A fourth one finds 3 >= 3, logs and returns without
                    // tracking any event.
                    if (retryIndex >= RETRY_COUNT) {
                        LogHelper.w(TAG, "play licensing retry count reach max limit! check access failed!");
                        return;
                    }
                    retryIndex++;
                    // The retry is posted on the main looper, and `checkAccess` then hands the
                    // actual check back to the executor.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogHelper.i(TAG, "retry count=" + retryIndex);
                            checkAccess();
                        }
                    }, DELAY_TIME);
                }
                default -> {
                    LogHelper.w(TAG, "the app don't pass the google play licensing!");

                    Map<String, Object> params = new HashMap<>();
                    params.put("isAllow", "0");
                    RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "play_licensing", params);
                }
            }
        }

        @Override
        public void applicationError(int errorCode) {
            // Application errors are only logged; no `play_licensing` event is sent.
            LogHelper.w(TAG, "play licensing occured error! errorCode=" + errorCode);
        }
    }
}
