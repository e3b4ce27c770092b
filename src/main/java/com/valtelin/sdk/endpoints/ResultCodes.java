/*
 * Adds three negative result codes to what ErrorCodes declares, both as interface constants and
 * through the nested Codes holder, so ResultCodes.CODE_900101 and Codes.CODE_900101 both equal
 * -900101.
 */
package com.valtelin.sdk.endpoints;

import com.valtelin.sdk.config2.ErrorCodes;

public interface ResultCodes extends ErrorCodes {
    int CODE_900101 = Codes.CODE_900101;
    int CODE_900111 = Codes.CODE_900111;
    int CODE_900200 = Codes.CODE_900200;

    Codes CODES = Codes.INSTANCE;

    final class Codes {
        public static final int CODE_900101 = -900101;
        public static final int CODE_900111 = -900111;
        public static final int CODE_900200 = -900200;

        static final Codes INSTANCE = new Codes();

        private Codes() {}
    }
}
