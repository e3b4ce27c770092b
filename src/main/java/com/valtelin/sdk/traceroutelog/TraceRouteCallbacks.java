/*
 * Adapts TraceRouteListener to three optional Kotlin function slots, so Kotlin callers can set
 * lambdas for success, progress updates and failure. Each listener method invokes its slot only
 * when non-null, and an unset slot drops the event.
 */
package com.valtelin.sdk.traceroutelog;

import com.valtelin.sdk.core.diagnosis.net.traceroute.TraceRouteResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TraceRouteCallbacks implements TraceRouteListener {

    /**
     * Each slot stays null until its setter runs; passing null clears it.
     */
    private Function1<? super TraceRouteResult, Unit> successCallback;
    private Function1<? super String, Unit> updateCallback;
    private Function2<? super Integer, ? super String, Unit> failureCallback;


    @Override
    public void onSuccess(final TraceRouteResult traceRouteResult) {
        // Reading the field into a local once means the null check and the call use the same
        // reference, even if a setter replaces it in between.
        final Function1<? super TraceRouteResult, Unit> currentCB = this.successCallback;
        if(currentCB != null) {
            currentCB.invoke(traceRouteResult);
        }
    }

    @Override
    public void onUpdate(final String info) {
        final Function1<? super String, Unit> currentCB = this.updateCallback;
        if(currentCB != null) {
            currentCB.invoke(info);
        }
    }

    @Override
    public void onFailed(final int code, final String msg) {
        final Function2<? super Integer, ? super String, Unit> currentCB = this.failureCallback;
        if(currentCB != null) {
            currentCB.invoke(code, msg);
        }
    }

    public final void setOnSuccess(final Function1<? super TraceRouteResult, Unit> onSuccess) {
        this.successCallback = onSuccess;
    }

    public final void setOnUpdate(final Function1<? super String, Unit> onUpdate) {
        this.updateCallback = onUpdate;
    }

    public final void setOnFailed(final Function2<? super Integer, ? super String, Unit> onFailed) {
        this.failureCallback = onFailed;
    }

}
