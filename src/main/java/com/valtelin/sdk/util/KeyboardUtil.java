/*
 * Guesses whether the soft keyboard is showing from how far a view's height extends below the
 * bottom of the window's visible frame.
 */
package com.valtelin.sdk.util;

import android.graphics.Rect;
import android.view.View;

public class KeyboardUtil {

    public static boolean isKeyboardVisible(View view) {
        if (view == null) {
            return false;
        }

        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);

        int rootViewHeight = view.getHeight();

        // For a 2000-pixel view and a visible frame ending at 1200, the gap is 800, above the
        // 100-pixel threshold, so the method returns true.
        int keyBoardHeight = rootViewHeight - r.bottom;

        if (keyBoardHeight > 100) { // 判断软键盘是否显示
            return true;
        } else {
            return false;
        }
    }
}
