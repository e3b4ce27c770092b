// Replacement for the crash reporter (com.calsavo.statistics.MeritAction), a library no registry
// serves. It records Java crashes (through the default uncaught-exception handler), main-thread
// stalls (ANR watchdog) and the game's script exceptions, each as one JSON line, together with the
// options and the user data, in files/merit_reports/ of the app.
package com.calsavo.statistics;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MeritAction {
    private static final String TAG = "MeritAction";
    private static final String REPORT_DIR = "merit_reports";
    private static final String REPORT_FILE = "reports.log";
    /** The main thread counts as stalled when a posted tick has not run after this long. */
    private static final long ANR_TIMEOUT_MS = 5000;

    private static volatile MeritAction instance;

    private Context appContext;
    private MeritOptions options;
    private final Map<String, String> userData = new ConcurrentHashMap<>();
    private Thread anrWatchdog;

    public static MeritAction getInstance() {
        if (instance == null) {
            synchronized (MeritAction.class) {
                if (instance == null) {
                    instance = new MeritAction();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context, MeritOptions options) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                JSONObject report = newReport("java_crash");
                report.put("thread", thread.getName());
                report.put("event_name", throwable.toString());
                report.put("event_data", stackTrace(throwable));
                write(report);
            } catch (Exception e) {
                Log.e(TAG, "crash report failed", e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    /**
     * Starts a watchdog that posts a tick to the main thread and records a stall when the tick has
     * not run within ANR_TIMEOUT_MS. With bugTrace the main thread's stack goes into the report.
     */
    public synchronized void startAnrMonitor(Context context, final boolean bugTrace) {
        if (anrWatchdog != null) {
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        anrWatchdog = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                final boolean[] ticked = {false};
                mainHandler.post(() -> ticked[0] = true);
                try {
                    Thread.sleep(ANR_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    return;
                }
                if (!ticked[0]) {
                    try {
                        JSONObject report = newReport("anr");
                        report.put("event_name", "main thread blocked for " + ANR_TIMEOUT_MS + "ms");
                        if (bugTrace) {
                            StringBuilder sb = new StringBuilder();
                            for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
                                sb.append(element).append('\n');
                            }
                            report.put("event_data", sb.toString());
                        }
                        write(report);
                    } catch (Exception e) {
                        Log.e(TAG, "anr report failed", e);
                    }
                }
            }
        }, "merit-anr-watchdog");
        anrWatchdog.setDaemon(true);
        anrWatchdog.start();
    }

    public void putUserData(Context context, String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            userData.remove(key);
        } else {
            userData.put(key, value);
        }
    }

    public void postUnityLuaException(Context context, Map<String, Object> params) {
        try {
            JSONObject report = newReport("lua_exception");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                report.put(entry.getKey(), entry.getValue());
            }
            write(report);
        } catch (Exception e) {
            Log.e(TAG, "exception report failed", e);
        }
    }

    private JSONObject newReport(String type) throws Exception {
        JSONObject report = new JSONObject();
        report.put("type", type);
        report.put("time", System.currentTimeMillis());
        MeritOptions o = options;
        if (o != null) {
            report.put("game_code", o.gameCode);
            report.put("game_version", o.gameVersion);
            report.put("uuid", o.uuid);
            report.put("report_type", o.reportType);
        }
        report.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        report.put("os_version", Build.VERSION.SDK_INT);
        report.put("user_data", new JSONObject(userData));
        return report;
    }

    private synchronized void write(JSONObject report) {
        Log.w(TAG, report.toString());
        if (appContext == null) {
            return;
        }
        File dir = new File(appContext.getFilesDir(), REPORT_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(dir, REPORT_FILE), true)) {
            writer.write(report.toString());
            writer.write('\n');
        } catch (Exception e) {
            Log.e(TAG, "write report failed", e);
        }
    }

    private static String stackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
