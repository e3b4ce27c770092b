/*
 * Process-wide lookup from flow type and stage name to a stage id, delegating to one StageTrack
 * per flow; until init has filled the map every lookup returns UNKNOWN_STAGE.
 */
package com.valtelin.sdk.core.monitor.flow.stage;

import java.util.HashMap;
import java.util.Map;

public class StageIdFinder {

    private Map<String, StageTrack> stageTrackMap = new HashMap<>();

    private StageIdFinder() {
    }

    public static StageIdFinder getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder class defers creating the instance until getInstance first loads it.
     */
    private static class InstanceHolder {
        private static final StageIdFinder instance = new StageIdFinder();
    }

    public int getStageId(String flowType, String stage) {
        // An unregistered flow type falls back to UNKNOWN_STAGE instead of throwing.
        if (stageTrackMap.containsKey(flowType)) {
            return stageTrackMap.get(flowType).getStageId(stage);
        }
        return StageTrack.UNKNOWN_STAGE;
    }

    /**
     * Each call replaces both entries with freshly sorted tracks.
     */
    public void init() {
        StageTrack loginStageTrack = new LoginStageTrack();
        StageTrack purchaseStageTrack = new PurchaseStageTrack();
        //步骤排序
        loginStageTrack.sortStages();
        purchaseStageTrack.sortStages();

        // Keys come from getFlowType, so they match the FlowType constants callers pass in.
        stageTrackMap.put(loginStageTrack.getFlowType(), loginStageTrack);
        stageTrackMap.put(purchaseStageTrack.getFlowType(), purchaseStageTrack);

    }
}
