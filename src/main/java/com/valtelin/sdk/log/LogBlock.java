package com.valtelin.sdk.log;

import android.util.Log;

/**
 * Draws the top and bottom border of a boxed block of log lines, whose inner lines start with
 * "\u2551 ".
 */
final class LogBlock {

    private static final String TOP_BORDER =
            "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550";

    private static final String BOTTOM_BORDER =
            "\u255A\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550";

    private LogBlock() {
    }

    /**
     * @param start true before the block's lines, false after them
     */
    static void setBlock(String tag, boolean start) {
        Log.d(tag, start ? TOP_BORDER : BOTTOM_BORDER);
    }
}
