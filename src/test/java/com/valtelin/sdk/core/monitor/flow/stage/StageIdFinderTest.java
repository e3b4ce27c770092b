/*
 * Checks that StageIdFinder, after init, maps stage names to fixed ids for each flow type. Ids go
 * up in steps of 10 in the order of the flow. Unknown stages, stages of the other flow and unknown
 * flow types give StageTrack.UNKNOWN_STAGE. Calling init twice must leave the ids unchanged.
 */
package com.valtelin.sdk.core.monitor.flow.stage;

import static org.junit.Assert.assertEquals;

import com.valtelin.sdk.core.monitor.flow.FlowType;

import org.junit.Test;

/** Stage ids reported with login and purchase flow events. */
public class StageIdFinderTest {

    @Test
    public void stagesMapToTheirFlowPositionIds() {
        // A singleton, so an id shift from a repeated init would show up in every later use.
        StageIdFinder finder = StageIdFinder.getInstance();
        finder.init();
        finder.init(); // a repeated init must not shift or duplicate ids

        assertEquals(10, finder.getStageId(FlowType.PURCHASE, "init_start"));
        assertEquals(20, finder.getStageId(FlowType.PURCHASE, "init_end"));
        assertEquals(90, finder.getStageId(FlowType.PURCHASE, "inapp_purchase_start"));
        assertEquals(160, finder.getStageId(FlowType.PURCHASE, "resupply_end"));
        assertEquals(10, finder.getStageId(FlowType.LOGIN, "show_privacy_dialog"));
        assertEquals(50, finder.getStageId(FlowType.LOGIN, "request_login_api"));

        // A stage name is only looked up inside its own flow: init_start is known for PURCHASE but
        // not for LOGIN.
        assertEquals(StageTrack.UNKNOWN_STAGE, finder.getStageId(FlowType.LOGIN, "init_start"));
        assertEquals(StageTrack.UNKNOWN_STAGE, finder.getStageId(FlowType.PURCHASE, "nope"));
        // The flow type is given as a plain string here, and an unknown type gives UNKNOWN_STAGE
        // instead of throwing.
        assertEquals(StageTrack.UNKNOWN_STAGE, finder.getStageId("share", "init_start"));
    }
}
