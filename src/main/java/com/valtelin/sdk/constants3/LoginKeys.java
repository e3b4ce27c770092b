/*
 * Groups four string keys for the login token, username, user id and secret as shared constants.
 */
package com.valtelin.sdk.constants3;

/**
 * 登录相关常量
 */
public class LoginKeys {

    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String LOGIN_USERNAME = "LOGIN_USERNAME";
    public static final String LOGIN_USER_ID = "LOGIN_USERID";
    public static final String LOGIN_SECRET = "LOGIN_SECRET";

}
