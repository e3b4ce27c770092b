package com.valtelin.sdk.constants5;

/**
 * Names of configuration entries; the values are lookup keys, not the host or secret themselves.
 */
public class SdkKeys {
    /**
     * APP 服务器地址 KEY
     */
    public static final String APP_HOST_KEY = "FBSOCIAL_APP_HOST";
    /**
     * SECRETKEY 配置键
     */
    public static final String SECRET_KEY_NAME = "SECRETKEY";


}
