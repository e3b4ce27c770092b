/*
 * Holds one pending web operation. All four fields are final and set only by the constructor, and
 * only the extra parameter is normalised.
 */
package com.valtelin.sdk.core.monitor.model;

/**
 * One web page operation waiting to be reported: its type, the operation, an optional extra
 * parameter and the formatted time it was recorded (the key WebOperationsDao stores it under).
 */
public class WebOperationNode {

    private final String type;
    private final String operation;
    private final String extentParam;
    /**
     * The time is kept as the preformatted string it was given; nothing here parses or checks it.
     */
    private final String oprationTime;

    public WebOperationNode(String type, String operation, String extentParam, String oprationTime) {
        this.type = type;
        this.operation = operation;
        // An absent extra parameter is kept as "", so callers can test it with isEmpty().
        this.extentParam = extentParam == null ? "" : extentParam;
        this.oprationTime = oprationTime;
    }

    public String getType() {
        return type;
    }

    public String getOperation() {
        return operation;
    }

    public String getExtentParam() {
        return extentParam;
    }

    public String getOprationTime() {
        return oprationTime;
    }
}
