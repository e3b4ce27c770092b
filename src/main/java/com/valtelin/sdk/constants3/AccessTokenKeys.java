/*
 * Holds the single string key "accessToken" as a shared constant.
 */
package com.valtelin.sdk.constants3;

/**
 * AccessToken相关常量
 */
public class AccessTokenKeys {
    public static final String ACCESS_TOKEN = "accessToken";
}
