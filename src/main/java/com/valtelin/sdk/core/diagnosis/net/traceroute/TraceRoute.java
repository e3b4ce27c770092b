/*
 * Runs a native traceroute against hosts and reports progress and outcome to one shared listener
 * on the main thread. The static initializer loads the native library and creates the main-thread
 * Handler once. All state is static and shared by every caller: the listener and the buffered
 * output. Text handed to appendResult is buffered and streamed to the listener. executeTraceRoute
 * then reports the buffered text when the native call returns 0, or a fixed failure message
 * otherwise. traceRoute runs a trace either on the caller's thread or on the ExecutorManager pool,
 * and initialize walks each diagnosis host in turn.
 */
package com.valtelin.sdk.core.diagnosis.net.traceroute;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valtelin.sdk.diagnosis.DiagnosisManager;
import com.valtelin.sdk.plugin.Plugin;
import com.valtelin.sdk.traceroutelog.TraceRouteCallbacks;
import com.valtelin.sdk.traceroutelog.TraceRouteListener;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.common.log.LogHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TraceRoute implements Plugin {

    private static final String TAG = "TraceRoute";

    public static final TraceRoute INSTANCE = new TraceRoute();

    private static Handler mainHandler;

    private static TraceRouteListener callback;

    private static StringBuilder resultBuilder;

    static {
        try {
            // A load failure is only logged, so the class still initialises, and calling the
            // native execute would then throw UnsatisfiedLinkError.
            System.loadLibrary("traceroute");
            LogHelper.d(TAG, "TraceRoute load success!");
        } catch (Throwable e) {
            LogHelper.e(TAG, "TraceRoute load error: " + e);
        }
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private TraceRoute() {
    }

    private static final void runTraceRoute(String[] strings) {
        INSTANCE.executeTraceRoute(strings);
    }

    private static final void notifyOutput(String output) {
        // Each notify method reads the listener when the posted task runs, not when it was posted,
        // so replacing or clearing the listener in between changes who is told.
        TraceRouteListener traceRouteListener = callback;
        if (traceRouteListener != null) {
            traceRouteListener.onUpdate(output);
        }
    }

    private static final void notifyFailed(TraceRouteResult traceRouteResult) {
        TraceRouteListener traceRouteListener = callback;
        if (traceRouteListener != null) {
            traceRouteListener.onFailed(traceRouteResult.getCode(), traceRouteResult.getMessage());
        }
    }

    private static final void notifyResult(TraceRouteResult traceRouteResult) {
        TraceRouteListener traceRouteListener = callback;
        if (traceRouteListener != null) {
            traceRouteListener.onSuccess(traceRouteResult);
        }
    }

    public final void setCallback(TraceRouteListener traceRouteListener) {
        callback = traceRouteListener;
    }

    public final void appendResult(String output) {
        StringBuilder sb = resultBuilder;
        if (sb == null) {
            sb = new StringBuilder();
            resultBuilder = sb;
        }
        StringBuilder stringBuilder = resultBuilder;
        if (stringBuilder != null) {
            stringBuilder.append(output);
        }
        // Output is posted to the listener only if one is set at append time, but it is buffered
        // either way.
        if (callback != null) {
            mainHandler.post(() -> notifyOutput(output));
        }
    }

    public final void clearResult() {
        // Dropping the buffer is the only reset; executeTraceRoute never clears it, so output from
        // consecutive runs accumulates until this is called.
        resultBuilder = null;
    }

    public final void traceRouteWith(Function1<? super TraceRouteCallbacks, Unit> traceRouteCallback) {
        TraceRouteCallbacks callbacks = new TraceRouteCallbacks();
        traceRouteCallback.invoke(callbacks);
        setCallback(callbacks);
    }

    /**
     * Kotlin default-argument bridge: when bit value 2 is set in defaultsMask, async falls back to
     * false; unused is ignored.
     */
    public static TraceRouteResult traceRoute(TraceRoute route, String host, boolean async, int defaultsMask, Object unused) {
        if ((defaultsMask & 2) != 0) {
            async = false;
        }
        return route.traceRoute(host, async);
    }

    /**
     * Synchronized on the singleton, as is executeTraceRoute, so pool tasks and direct calls run
     * one trace at a time; the async branch returns null at once and the outcome arrives only
     * through the listener.
     */
    public final synchronized TraceRouteResult traceRoute(String host, boolean async) {
        String cmd = "traceroute";
        String[] args = {cmd, host};
        if (async) {
            ExecutorManager.getInstance().submitTask(() -> runTraceRoute(args));
            return null;
        }
        return executeTraceRoute(args);
    }

    private final void traceHost(String host) {
        traceRoute(host, false);
    }

    public final synchronized TraceRouteResult executeTraceRoute(String[] commands) {
        TraceRouteResult result = TraceRouteResult.Companion.instance();
        result.setCode(execute(commands));
        if (result.getCode() == 0) {
            // String.valueOf turns a buffer that is still null into the text "null".
            String value = String.valueOf(resultBuilder);
            result.setMessage(value);
            mainHandler.post(() -> notifyResult(result));
        } else {
            result.setMessage("execute traceroute failed.");
            mainHandler.post(() -> notifyFailed(result));
        }
        return result;
    }

    public final native int execute(String[] commands);

    @Override
    public String getName() {
        return "---------- Traceroute Task ----------";
    }

    @Override
    public void initialize(Context context) {
        TraceRouteListener listener = callback;
        if (listener != null) {
            // The header goes to the listener directly on the calling thread, unlike the posted
            // notifications, and each host is then traced synchronously, so this blocks until all
            // are done.
            listener.onUpdate(getName() + "\n");
        }
        for (String element : DiagnosisManager.INSTANCE.getDiagnosisItems()) {
            INSTANCE.traceHost(element);
        }
    }
}
