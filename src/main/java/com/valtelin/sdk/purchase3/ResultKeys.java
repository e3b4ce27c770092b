/*
 * Defines string key names for result fields such as code, message, sku detail, user, token and
 * auth data, and purchase and consume lists.
 */
package com.valtelin.sdk.purchase3;

public class ResultKeys {

    public static final String code = "code";
    public static final String msg = "msg";

    public static final String skuDetail = "skuDetail";

    public static final String userId = "userId";

    public static final String idToken = "idToken";

    public static final String authCode = "authCode";

    public static final String hasConsume = "hasConsume";

    /**
     * These key values are snake_case, while the keys above equal their constant names.
     */
    public static final String purchaseList = "purchase_list";
    public static final String purchase = "purchase";
    public static final String consumeSuccList = "consume_succ_list";
    public static final String consumeFailMap = "consume_fail_map";
}
