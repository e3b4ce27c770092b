/*
 * Holds one reward entry parsed from a JSON object: an id, a name, a target count, a state code
 * and display text for that state. Only the state can change after construction.
 */
package com.valtelin.sdk.model2;

import org.json.JSONObject;

public class RewardItem {
    private int rewardId;
    private String rewardName;
    private int targetCount;
    private int rewardState;
    private String rewardText;

    // 定义状态常量
    public final class RewardStatus {
        public static final int STATE_LOCKED = 0;
        public static final int STATE_AVAILABLE = 1;
        public static final int STATE_CLAIMED = 2;
    }


    public RewardItem(JSONObject jo) {
        // optInt and optString never throw here. A missing or unparsable key gives 0 or an empty
        // string, so a missing REWARD_STATE reads as STATE_LOCKED.
        rewardId = jo.optInt("ID");
        rewardName = jo.optString("NAME");
        targetCount = jo.optInt("TARGET");
        rewardState = jo.optInt("REWARD_STATE");
        rewardText = jo.optString("REWARD_STATE_DISPLAY");
    }



    public void setRewardState(int rewardState) {
        this.rewardState = rewardState;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardState() {
        return rewardState;
    }

    public String getRewardText() {
        return rewardText;
    }

    public int getTargetCount() {
        return targetCount;
    }

    @Override
    public String toString() {
        return "RewardItem{" +
                "id=" + rewardId +
                ", name='" + rewardName + '\'' +
                ", targetCount=" + targetCount +
                ", rewardState=" + rewardState +
                ", rewardText='" + rewardText + '\'' +
                '}';
    }

    public int getRewardId() {
        return rewardId;
    }
}
