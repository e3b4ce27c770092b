/*
 * Holds the string names of SDK configuration entries, and each constant's value is spelled
 * exactly like its name. RequestEntity reads PTCODE through the config data map. SDKConfigDataMap
 * puts nine of these keys in its important set, and an empty read of any of them triggers a
 * configuration reload.
 */
package com.valtelin.sdk.core.model;

/**
 * Stores the configuration keys for the SDK in the project.
 */
public final class SDKConfigKey {

    /**
     * These upper-case names are case-sensitive and separate from RequestEntity's request keys.
     * For example, LANGUAGE here is "LANGUAGE", while the request key is "language".
     */
    public static final String LANGUAGE = "LANGUAGE";
    public static final String PRODUCTID = "PRODUCTID";
    public static final String TIKTOK_APP_ID = "TIKTOK_APP_ID";
    public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
    public static final String CHARTBOOST_APP_ID = "CHARTBOOST_APP_ID";
    public static final String CHARTBOOST_APP_SIGNATURE = "CHARTBOOST_APP_SIGNATURE";
    /**
     * PTCODE is in SDKConfigDataMap's important set. An empty value therefore causes one
     * configuration reload before it is returned.
     */
    public static final String PTCODE = "PTCODE";
    public static final String RSA_SECRETKEY = "RSA_SECRETKEY";
    public static final String SECRETKEY = "SECRETKEY";
    public static final String PASSPORTKEY = "PASSPORTKEY";
    public static final String APPFLYER_KEY = "APPFLYER_KEY";
    public static final String GAMECODE = "GAMECODE";
    public static final String ADJUST_APP_TOKEN = "ADJUST_APP_TOKEN";
    public static final String INMOBI_APP_ID = "INMOBI_APP_ID";
    public static final String LOCATION = "LOCATION";
    public static final String ADWORDS_APP_ID = "ADWORDS_APP_ID";
    public static final String ADWORDS_APP_INSTALL_LABEL = "ADWORDS_APP_INSTALL_LABEL";
    public static final String ADWORDS_PURCHASE_LABEL = "ADWORDS_PURCHASE_LABEL";
    public static final String ADWORDS_APP_INSTALL_VALUE = "ADWORDS_APP_INSTALL_VALUE";
    public static final String GOOGLE_API_KEY = "GOOGLE_API_KEY";
    public static final String GA_USER_ID = "GA_USER_ID";
    public static final String LOGIN_SALT = "LOGIN_SALT";
    /**
     * "USER_MODE" is a config key, while RequestEntity.USER_MODE is the request key "userMode".
     * The two name different entries in different maps.
     */
    public static final String USER_MODE= "USER_MODE";
    public static final String ONESTORE_API_KEY= "ONESTORE_API_KEY";
    public static final String ONESTORE_APPID= "ONESTORE_APPID";
    public static final String PURCHASE_MODE= "PURCHASE_MODE";


}
