/*
 * Base for flow tracks: startFlow raises a flag and lets the subclass fill flowId, while
 * finishFlow only lowers the flag, so the last id stays readable.
 */
package com.valtelin.sdk.core.monitor.flow;

abstract class AbstractFlowTrack<T> implements FlowTrack<T> {

    private boolean isFlowing = false;
    protected String flowId;

    protected abstract void generateFlowId(T t);

    @Override
    public void finishFlow() {
        isFlowing = false;
    }

    @Override
    public String getFlowId() {
        return flowId;
    }

    @Override
    public void startFlow(T t) {
        // A second start before finishFlow is ignored and keeps the existing id.
        if (isFlowing) {
            return;
        }
        isFlowing = true;
        generateFlowId(t);
    }
}
