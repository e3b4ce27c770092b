/*
 * Fixed login stage table mapping stage names to ids from 10 to 50 in steps of ten; names outside
 * it, or any lookup before sortStages, give UNKNOWN_STAGE.
 */
package com.valtelin.sdk.core.monitor.flow.stage;

import com.valtelin.sdk.core.monitor.flow.FlowType;

import java.util.HashMap;
import java.util.Map;

class LoginStageTrack implements StageTrack {
    private Map<String, Integer> stageIds = new HashMap<>();

    @Override
    public int getStageId(String stage) {
        // Checking the key first avoids unboxing a null Integer for an unknown stage.
        if (stageIds.containsKey(stage)) {
            return stageIds.get(stage);
        }
        return UNKNOWN_STAGE;
    }

    @Override
    public void sortStages() {
        // Gaps of ten leave room to insert stages later without renumbering.
        stageIds.put("show_privacy_dialog", 10);
        stageIds.put("login_start", 20);
        stageIds.put("login_view", 30);
        stageIds.put("third_auth", 40);
        stageIds.put("request_login_api", 50);
    }

    @Override
    public String getFlowType() {
        return FlowType.LOGIN;
    }
}
