/*
 * Configuration key names kept as string constants, each value spelling its own constant name.
 */
package com.valtelin.sdk.billing;

public class ConfigKeys {

    public static final String APPID = "APPID";

    public static final String CPID = "CPID";

    public static final String API_KEY = "API_KEY";

    /**
     * Lookups compare exact text, so PURCHASEINFO, with no underscore, differs from
     * CacheKeys.PURCHASE_INFO.
     */
    public static final String PURCHASEINFO = "PURCHASEINFO";

    public static final String PURCHASE_PLATFORM = "PURCHASE_PLATFORM";

    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";

    public static final String PURCHASE_EXPAND = "PURCHASE_EXPAND";

    public static final String PURCHASE_LOADING_VISIBLE = "PURCHASE_LOADING_VISIBLE";

}
