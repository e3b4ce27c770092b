/*
 * Purchase stage table that derives each id from a stage's position in an ordered list, so the id
 * order follows the purchase steps; unknown names, or lookups before sortStages, give
 * UNKNOWN_STAGE.
 */
package com.valtelin.sdk.core.monitor.flow.stage;

import com.valtelin.sdk.core.monitor.flow.FlowType;

import java.util.ArrayList;
import java.util.List;

class PurchaseStageTrack implements StageTrack {
    private List<String> stages = new ArrayList<>();

    @Override
    public int getStageId(String stage) {
        // Linear scan; the first match wins, so ids run from 10 to 160 over the sixteen entries.
        for (int i = 0; i < stages.size(); i++) {
            if (stages.get(i).equals(stage)) {
                // Position times ten, e.g. query_product_start at index 4 gives (4 + 1) * 10 = 50.
                return (i + 1) * 10;
            }
        }
        return UNKNOWN_STAGE;
    }

    @Override
    public void sortStages() {
        // Clearing first keeps the list at sixteen entries if this runs again.
        stages.clear();
        stages.add("init_start");
        stages.add("init_end");
        stages.add("query_purchase_start");
        stages.add("query_purchase_end");
        stages.add("query_product_start");
        stages.add("query_product_end");
        stages.add("get_orderid_start");
        stages.add("get_orderid_end");
        stages.add("inapp_purchase_start");
        stages.add("inapp_purchase_end");
        stages.add("consume_start");
        stages.add("consume_end");
        stages.add("deliver_start");
        stages.add("deliver_end");
        stages.add("resupply_start");
        stages.add("resupply_end");
    }

    @Override
    public String getFlowType() {
        return FlowType.PURCHASE;
    }
}
