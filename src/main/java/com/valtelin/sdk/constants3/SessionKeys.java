/*
 * Holds the string keys for a session's access token and user id.
 */
package com.valtelin.sdk.constants3;

/**
 * Session相关常量
 */
public class SessionKeys {
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String USER_ID = "userId";
}
