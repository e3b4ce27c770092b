/*
 * Contract for one named flow that hands out an id from start onward.
 */
package com.valtelin.sdk.core.monitor.flow;

public interface FlowTrack<T> {

    //标记流程开始，并生成唯一flowId
    void startFlow(T t);

    //标记流程结束
    void finishFlow();

    String getFlowId();

    String getFlowName();
}
