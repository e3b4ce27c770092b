/*
 * Maps a numeric level to the matching android.util.Log call: 2 debug, 3 info, 4 warn and 5 error.
 */
package com.valtelin.sdk.log;

import android.util.Log;

public class LogPrinter {
    public static void printLog(int level, String tag, String msg) {
        switch (level) {
            case 2:
                Log.d(tag, msg);
                break;
            case 3:
                Log.i(tag, msg);
                break;
            case 4:
                Log.w(tag, msg);
                break;
            case 5:
                Log.e(tag, msg);
                break;
            // Any other level, such as 0, 1 or 6, falls back to verbose.
            default:
                Log.v(tag, msg);
                break;
        }
    }
}
