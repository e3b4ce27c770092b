/*
 * Holds one entry of a reward history parsed from JSON: date and name strings, a numeric reward
 * type with its display text, and display text for its state. Every field can be overwritten
 * through setters after parsing.
 */
package com.valtelin.sdk.model2;

import org.json.JSONObject;

public class RewardRecordItem {
    private String date;
    private String name;
    private String rewardTypeDisplay;
    private String stateDisplay;
    private int rewardType;

    public RewardRecordItem(JSONObject jo) {
        // The date is kept as the raw string from the JSON, not parsed. Any missing string key
        // becomes an empty string.
        date = jo.optString("DATE");
        name = jo.optString("NAME");
        rewardTypeDisplay = jo.optString("REWARD_TYPE_DISPLAY");
        stateDisplay = jo.optString("STATE_DISPLAY");
        // A missing or non-numeric REWARD_TYPE becomes 0.
        rewardType = jo.optInt("REWARD_TYPE");
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public void setRewardTypeDisplay(String rewardTypeDisplay) {
        this.rewardTypeDisplay = rewardTypeDisplay;
    }

    public String getRewardTypeDisplay() {
        return rewardTypeDisplay;
    }

    public String getStateDisplay() {
        return stateDisplay;
    }

    /**
     * Includes every field, so it can log a whole record.
     */
    @Override
    public String toString() {
        return "RewardRecordItem{" +
                "date='" + date + '\'' +
                ", name='" + name + '\'' +
                ", rewardTypeDisplay='" + rewardTypeDisplay + '\'' +
                ", stateDisplay='" + stateDisplay + '\'' +
                ", rewardType=" + rewardType +
                '}';
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }


    public int getRewardType() {
        return rewardType;
    }

    public void setStateDisplay(String stateDisplay) {
        this.stateDisplay = stateDisplay;
    }


    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }
}
