/*
 * Per-flow mapping from stage names to numeric ids, filled by sortStages.
 */
package com.valtelin.sdk.core.monitor.flow.stage;

public interface StageTrack {
    int UNKNOWN_STAGE = -1;

    int getStageId(String stage);

    void sortStages();

    String getFlowType();
}
