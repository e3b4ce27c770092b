/*
 * A dialog whose content is one empty view spread across a transparent, full-screen window, so it
 * covers the screen without showing anything. Each click on that view is passed, with the dialog
 * itself, to the given listener. The window is sized in the constructor, after setContentView.
 */
package com.valtelin.sdk.global.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valtelin.sdk.dialog2.DialogTouchListener;

public final class TransFullScreenDialog extends Dialog {

    /**
     * The callback may be null, and clicks are then ignored.
     */
    public TransFullScreenDialog(Context context, DialogTouchListener callback) {
        super(context);
        View contentView = new View(context);
        setContentView(contentView);
        setWindowFullScreen();
        // The back key cannot close it, so only a click reaching the listener reacts to user
        // input.
        setCancelable(false);
        contentView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onTouch(this);
            }
        });
    }

    /**
     * Removes the decor padding, sets width and height to MATCH_PARENT and clears the background,
     * rechecking getWindow() for null before each step.
     */
    private void setWindowFullScreen() {
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.setPadding(0, 0, 0, 0);
            }
        }
        if (getWindow() != null) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            if (attributes != null) {
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
        }
        if (getWindow() != null) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            if (attributes != null) {
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
        }
        if (getWindow() != null) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                decorView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

}
