/*
 * Serializable rule that pairs a list of condition strings with the report name they map to. Both
 * stay null until set.
 */
package com.valtelin.sdk.core.firebase.remoteconfig;

import java.io.Serializable;
import java.util.List;

public class MultiCondition implements Serializable {

    private List<String> conditions;
    private String reportName;

    public MultiCondition() {
    }

    public List<String> getConditions() {
        return this.conditions;
    }

    public String getReportName() {
        return this.reportName;
    }

    public void setConditions(List<String> conditions) {
        this.conditions = conditions;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * A null list or name prints as "null", so the text stays readable for logging.
     */
    @Override
    public String toString() {
        return "MultiCondition{conditions=" + this.conditions + ", reportName='" + this.reportName + '\'' + '}';
    }
}
