package com.valtelin.sdk.core.monitor.flow;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of flow tracks keyed by each track's getFlowName().
 */
public class FlowTrackManager {

    private static final Map<String, FlowTrack> flowTrackMap = new HashMap<>();

    public static FlowTrack getFlowTrack(String flowType) {
        // Returns null when no track of that type has been set.
        return flowTrackMap.get(flowType);
    }

    public static void removeFlowTrack(String flowType) {
        if (flowTrackMap.containsKey(flowType)) {
            flowTrackMap.remove(flowType);
        }
    }

    public static void setFlowTrack(FlowTrack track) {
        if (track != null) {
            // Null tracks are ignored; a later track with the same name replaces the earlier one.
            flowTrackMap.put(track.getFlowName(), track);
        }
    }

    /**
     * The id of the running purchase flow; when none is set, a purchase flow is started and set
     * first, so events sent before the purchase call still share one flow id.
     */
    public static String getOrCreatePurchaseFlowId() {
        FlowTrack flowTrack = flowTrackMap.get(FlowType.PURCHASE);
        if (flowTrack == null) {
            flowTrack = new PurchaseFlowTrack();
            flowTrack.startFlow(null);
            setFlowTrack(flowTrack);
        }
        return flowTrack.getFlowId();
    }
}
