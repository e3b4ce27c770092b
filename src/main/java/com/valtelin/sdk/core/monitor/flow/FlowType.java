/*
 * String keys naming each flow, returned by getFlowName and getFlowType.
 */
package com.valtelin.sdk.core.monitor.flow;

public class FlowType {

    public static final String LOGIN = "login";
    public static final String PURCHASE = "purchase";
}
