/*
 * Adds three negative login-failure codes to the inherited ones.
 */
package com.valtelin.sdk.constant;

import com.valtelin.sdk.common.ErrorCodes2;

public interface SdkErrorCodes extends ErrorCodes2 {

    /*
    调用第三方登录异常
    */
    int ERROR_900101 = -900101;

    /*
    登录失败，个推初始化异常
    */
    int ERROR_900111 = -900111;

    /*
    登录失败
    */
    int ERROR_900200 = -900200;

    Codes CODES = Codes.INSTANCE;

    /**
     * Repeats the same three values as static fields so callers can reach them through CODES, and
     * CODES.ERROR_900200 equals -900200 just as the interface field does.
     */
    final class Codes {
        public static final int ERROR_900101 = -900101;
        public static final int ERROR_900111 = -900111;
        public static final int ERROR_900200 = -900200;

        static final Codes INSTANCE = new Codes();

        private Codes() {}
    }
}
