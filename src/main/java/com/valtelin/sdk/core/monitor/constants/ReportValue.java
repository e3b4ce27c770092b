/*
 * Shared report constants: one numeric code for a network exception and three status strings used
 * as report values.
 */
package com.valtelin.sdk.core.monitor.constants;

public class ReportValue {

    public static final int NETWORK_EXCEPTION =  100001 ;
    public static final String INVOKE  = "0";
    public static final String OK  = "1";
    public static final String OPEN  = "open";
}
