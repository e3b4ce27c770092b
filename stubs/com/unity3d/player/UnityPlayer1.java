// Stand-in for the game's own subclass of the Unity engine's player view (com.unity3d.player
// UnityPlayer1), shipped with the Unity runtime and served by no registry. It keeps the frame
// rate, hides the soft keyboard and finds layouts by name; the stand-in shows no keyboard dialog.
package com.unity3d.player;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UnityPlayer1 extends UnityPlayer {

    private int frameRate = -1;

    private View keyboardDialog;

    public UnityPlayer1(Context context) {
        super(context);
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public void SetFrameRate(int value) {
        frameRate = value;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * The view of the text input dialog the engine shows for its input fields, or null while none
     * is shown.
     */
    public View GetUnityKeyboardDialog() {
        return keyboardDialog;
    }

    public void hideSoftInpuExtra() {
        View focus = keyboardDialog != null ? keyboardDialog : this;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
