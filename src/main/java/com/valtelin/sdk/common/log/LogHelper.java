/*
 * Routes every log call through one print method that picks the outputs from logMode and
 * appContext, which are static state shared by all threads. init should run first. It sets the
 * tag, takes the application context, lets a saved mode override the given one and hands the
 * context to RiverLogger; until then, lines reach logcat at most. The level methods accept either
 * one message or several values joined by spaces. router and net clamp out-of-range level numbers
 * into 1 to 5.
 */
package com.valtelin.sdk.common.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.valtelin.sdk.log.RiverLogger;

/**
 * SDK log entry point: prints to logcat (log mode 1) and hands every line to RiverLogger, which
 * writes it to the day's log file on its own thread once a context is known.
 * Log modes: 1 = console and file, 2 = file only, anything else = off.
 */
public class LogHelper {

    /** Indexed by level - 1 (1 = verbose ... 5 = error), as RiverLogger reads it. */
    public static final String[] LOGLEVEL = {"V", "D", "I", "W", "E"};
    /**
     * Joins a message to its stack trace in print; falls back to "\n" when the property is
     * missing.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    /**
     * These values stay equal to the LOGLEVEL index plus one, since RiverLogger receives these
     * numbers.
     */
    private static final int LEVEL_V = 1;
    private static final int LEVEL_D = 2;
    private static final int LEVEL_I = 3;
    private static final int LEVEL_W = 4;
    private static final int LEVEL_E = 5;

    private static final String PREFS_NAME = "laas_global_log";
    private static final String KEY_LOG_MODE = "log_mode";

    private static String logTag = "LAASGlobalSDK";
    /**
     * volatile so that a mode change made on one thread is seen by the threads that log.
     */
    private static volatile int logMode = 1;
    private static volatile Context appContext;

    private LogHelper() {
    }

    /**
     * Sets the tag and the log mode; a mode saved earlier (saveLogMode / reSetLogMode) wins over
     * the one given.
     */
    public static void init(Context context, String tag, int mode) {
        // A null or empty tag leaves the previous tag in place.
        if (tag != null && tag.length() > 0) {
            logTag = tag;
        }
        // With a null context the given mode stays, no saved mode is read and appContext is not
        // changed.
        logMode = mode;
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            int saved = readSavedMode(appContext);
            // -1 is the default read when nothing was saved; e.g. a saved 2 turns an init mode of
            // 1 into file only.
            if (saved != -1) {
                logMode = saved;
            }
            RiverLogger.setContext(appContext);
        }
    }

    /** Sets the log mode now and keeps it for later starts. */
    public static void reSetLogMode(Context context, int mode) {
        logMode = mode;
        saveLogMode(context, mode);
    }

    /** Keeps the log mode for later starts and applies it now. */
    public static void saveLogMode(Context context, int mode) {
        logMode = mode;
        // With a null context the mode changes only for this run.
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(KEY_LOG_MODE, mode).apply();
    }

    private static int readSavedMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getInt(KEY_LOG_MODE, -1);
    }

    /** Resumes writing log files after the log looper was quit. */
    public static void resumePrint(Context context) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        RiverLogger.init(appContext);
    }

    public static String getLogTag() {
        return logTag;
    }

    /** @return true when log lines (also http logs) go to logcat */
    public static boolean logToConsole() {
        return logMode == 1;
    }

    private static boolean logToFile() {
        return (logMode == 1 || logMode == 2) && appContext != null;
    }

    private static String join(Object... msgs) {
        // A null varargs array, as from d(tag, (Object[]) null), logs "null"; otherwise, e.g.,
        // join("a", 1, null) gives "a 1 null".
        if (msgs == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < msgs.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(msgs[i]);
        }
        return sb.toString();
    }

    private static int priorityOf(int level) {
        switch (level) {
            case LEVEL_V:
                return Log.VERBOSE;
            case LEVEL_D:
                return Log.DEBUG;
            case LEVEL_I:
                return Log.INFO;
            case LEVEL_W:
                return Log.WARN;
            // Level 5 and any other value map to ERROR.
            default:
                return Log.ERROR;
        }
    }

    private static void print(int level, String tag, String msg, Throwable tr) {
        if (tag == null) {
            tag = logTag;
        }
        if (msg == null) {
            msg = "null";
        }
        if (tr != null) {
            // The stack trace is appended after a line break, so it reaches logcat and the file as
            // part of one message.
            msg = msg + LINE_SEPARATOR + Log.getStackTraceString(tr);
        }
        if (logToConsole()) {
            Log.println(priorityOf(level), tag, msg);
        }
        if (logToFile()) {
            RiverLogger.log(level, tag, msg);
        }
    }

    public static void v(String tag, Object... msgs) {
        print(LEVEL_V, tag, join(msgs), null);
    }

    /**
     * With one String argument this overload wins over the varargs one, so d("x") logs under
     * logTag while d("t", "x") uses "t" as the tag.
     */
    public static void d(String msg) {
        print(LEVEL_D, logTag, msg, null);
    }

    public static void d(String tag, Object... msgs) {
        print(LEVEL_D, tag, join(msgs), null);
    }

    public static void i(String msg) {
        print(LEVEL_I, logTag, msg, null);
    }

    public static void i(String tag, Object... msgs) {
        print(LEVEL_I, tag, join(msgs), null);
    }

    public static void w(String msg) {
        print(LEVEL_W, logTag, msg, null);
    }

    public static void w(String tag, Object... msgs) {
        print(LEVEL_W, tag, join(msgs), null);
    }

    public static void e(String msg) {
        print(LEVEL_E, logTag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(LEVEL_E, tag, msg, tr);
    }

    public static void e(String tag, Object... msgs) {
        print(LEVEL_E, tag, join(msgs), null);
    }

    /** Logs an exception with its stack trace at error level. */
    public static void exception(String tag, Throwable tr) {
        // String.valueOf turns a null exception message into "null".
        print(LEVEL_E, tag, tr == null ? "null" : String.valueOf(tr.getMessage()), tr);
    }

    /** Router logs: level 1 (verbose) to 5 (error). */
    public static void router(int level, String tag, String msg) {
        // Out-of-range levels are clamped; e.g. 0 becomes 1 and 9 becomes 5.
        print(Math.max(LEVEL_V, Math.min(LEVEL_E, level)), tag, msg, null);
    }

    /** Network logs, given an android.util.Log priority. */
    public static void net(int priority, String tag, String msg) {
        // Android priorities start at VERBOSE = 2, hence the minus one. DEBUG 3 becomes level 2,
        // and ASSERT 7 gives 6, which is clamped to 5.
        print(Math.max(LEVEL_V, Math.min(LEVEL_E, priority - 1)), tag, msg, null);
    }
}
