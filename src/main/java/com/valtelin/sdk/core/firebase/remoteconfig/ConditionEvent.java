/*
 * Serializable Gson model for a remote-config condition rule: a work flag, lists of multi and
 * single conditions, and a dollar event. It is read from keys isWork, multi, single and dollar.
 * The lists and dollar event remain null when their keys are missing.
 */
package com.valtelin.sdk.core.firebase.remoteconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ConditionEvent implements Serializable {

    @SerializedName("isWork")
    private String isWork;

    @SerializedName("multi")
    private List<MultiCondition> multiConditions;
    @SerializedName("single")
    private List<SingleCondition> singleConditions;
    @SerializedName("dollar")
    private DollarEvent dollarEvent;

    /**
     * isWork defaults to "1". Gson runs this no-argument constructor, so "1" survives when the
     * JSON has no isWork key.
     */
    public ConditionEvent() {
        this.isWork = "1";
    }

    public DollarEvent getDollarEvent() {
        return dollarEvent;
    }

    public String getIsWork() {
        return isWork;
    }

    public List<MultiCondition> getMultiConditions() {
        return multiConditions;
    }

    public List<SingleCondition> getSingleConditions() {
        return singleConditions;
    }

    public void setDollarEvent(DollarEvent dollarEvent) {
        this.dollarEvent = dollarEvent;
    }

    public void setIsWork(String isWork) {
        this.isWork = isWork;
    }

    public void setMultiConditions(List<MultiCondition> multiConditions) {
        this.multiConditions = multiConditions;
    }

    public void setSingleConditions(List<SingleCondition> singleConditions) {
        this.singleConditions = singleConditions;
    }
}
