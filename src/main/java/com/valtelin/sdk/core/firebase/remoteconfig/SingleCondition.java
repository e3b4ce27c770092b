/*
 * Serializable rule linking one event name and one condition to a report name. The repeat value is
 * also kept as a plain string rather than a number or boolean. Every field stays null until set.
 */
package com.valtelin.sdk.core.firebase.remoteconfig;

import java.io.Serializable;

public class SingleCondition implements Serializable {

    private String condition;
    private String eventName;
    private String repeat;
    private String reportName;

    public SingleCondition() {
    }

    public String getCondition() {
        return this.condition;
    }

    public String getEventName() {
        return this.eventName;
    }

    public String getRepeat() {
        return this.repeat;
    }

    public String getReportName() {
        return this.reportName;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * Field order here differs from the declaration order: eventName comes first, then condition,
     * reportName and repeat.
     */
    @Override
    public String toString() {
        return "SingleCondition{eventName='" + this.eventName + '\'' + ", condition='" + this.condition + '\'' + ", reportName='" + this.reportName + '\'' + ", repeat='" + this.repeat + '\'' + '}';
    }
}
