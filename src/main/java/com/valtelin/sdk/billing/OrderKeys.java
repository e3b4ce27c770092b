/*
 * String key names for order fields, each value equal to its constant's name.
 */
package com.valtelin.sdk.billing;

public class OrderKeys {

    public static final String SDK_ORDER_ID = "SDK_ORDER_ID";

    public static final String SDK_TRANS_ID = "SDK_TRANS_ID";

    public static final String CO_ORDER_ID = "CO_ORDER_ID";

    public static final String PRODUCT_ID = "PRODUCT_ID";

    public static final String EXT_MSG = "EXT_MSG";

    public static final String STORE_PURCHASE_DATA = "STORE_PURCHASE_DATA";

    public static final String PURCHASE_STEP = "PURCHASE_STEP";

    /**
     * The constant name and its text share one spelling, so editing the text changes the key every
     * lookup matches.
     */
    public static final String PURCHSEDATA_LIST = "PURCHSEDATA_LIST";

}
