/*
 * Cache key strings, each equal to its constant's name. API_KEY holds the same text as
 * ConfigKeys.API_KEY, so both would hit one entry in a shared map.
 */
package com.valtelin.sdk.billing;

public class CacheKeys {

    public static final String API_KEY = "API_KEY";

    public static final String UNCONSUME_DATA_LIST = "UNCONSUME_DATA_LIST";

    public static final String PRODUCT_DETAIL = "PRODUCT_DETAIL";

    public static final String PURCHASE_INFO = "PURCHASE_INFO";

    public static final String CONSUME_SUCCESS_LIST = "CONSUME_SUCCESS_LIST";

    public static final String CONSUME_FAIL_MAP = "CONSUME_FAIL_MAP";

}
