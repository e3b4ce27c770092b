/*
 * Integer status codes declared as interface fields, which are implicitly public static final.
 * Each name only restates its number, negative values included, and callers compare results
 * against these constants.
 */
package com.valtelin.sdk.common;

/**
 * 错误码集合接口类
 */
public interface ErrorCodes2 {

    int CODE_120010= 120010;

    int CODE_3 = 3;

    int CODE_6 = 6;

    int CODE_7 = 7;

    int CODE_MINUS_1002 = -1002;

    int CODE_10004 = 10004;

    int CODE_MINUS_1003 = -1003;

    int CODE_120001 = 120001;

    int CODE_120002 = 120002;

    int CODE_121000 = 121000;

    int CODE_MINUS_400006 = -400006;

    int CODE_MINUS_100107 = -100107;

    int CODE_MINUS_100007 = -100007;

    int CODE_MINUS_100005 = -100005;

}
