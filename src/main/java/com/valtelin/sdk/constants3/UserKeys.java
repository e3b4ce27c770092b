/*
 * Holds the string keys for a user id and an access token.
 */
package com.valtelin.sdk.constants3;

/**
 * 用户相关常量
 */
public class UserKeys {
    public static final String USER_ID = "userId";
    public static final String ACCESS_TOKEN = "accessToken";
}
