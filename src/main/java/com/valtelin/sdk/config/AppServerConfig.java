/*
 * Key names for the server-side app host and secret key settings.
 */
package com.valtelin.sdk.config;

/**
 * 服务端相关配置项的键名
 */

public class AppServerConfig {
    public static final String APP_HOST = "FBSOCIAL_APP_HOST";
    public static final String SECRET_KEY = "SECRETKEY";
}
