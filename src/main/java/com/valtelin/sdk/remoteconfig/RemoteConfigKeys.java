/*
 * Names the string keys used to read remote config values, as public constants so every caller
 * uses one spelling; the class holds no behavior beyond these fields.
 */
package com.valtelin.sdk.remoteconfig;

/**
 * remote config key的统一维护类
 */
public class RemoteConfigKeys
{
    public static final String CONDITION = "condition";

    public static final String PREDICTION_EVENTS = "predictionEvents";

    public static final String IS_WORK = "isWork";

    //single
    public static final String SINGLE = "single";
    public static final String DOLLAR = "dollar";

    //multi
    public static final String MULTI = "multi";

    //will_pay
    public static final String WILL_PAY = "will_pay";

    //prediction_payer
    public static final String PREDICTION_PAYER = "prediction_payer";

}
