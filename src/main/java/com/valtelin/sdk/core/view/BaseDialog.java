/*
 * Subclasses call a super constructor, which strips the title and background before they set their
 * own content. Afterwards they may dim the backdrop, stretch the window with fullScreen, and
 * attach a tag through the chained setTag.
 */
package com.valtelin.sdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the SDK's dialogs: no title bar and a transparent window background, so the content
 * layout draws the whole dialog.
 */
public class BaseDialog extends Dialog {

    /** Names this dialog for logs and click tracking. */
    private String tag;

    public BaseDialog(Context context) {
        super(context);
        init();
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        // requestWindowFeature only works before content is added, which is why it runs in the
        // constructor ahead of any subclass setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Dims what lies behind the dialog: 0 leaves it as it is, 1 makes it black. */
    public void setBackgroundAlpha(float alpha) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = alpha;
        window.setAttributes(params);
        // dimAmount has no visible effect unless FLAG_DIM_BEHIND is set, so both are applied. For
        // example, 0.6 darkens what lies behind to 60 percent black.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /** Lets the dialog window fill the screen, edge to edge. */
    public void fullScreen() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The decor view's default padding would keep a gap around MATCH_PARENT content, so it is
        // cleared first.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    public BaseDialog setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getTag() {
        return tag;
    }
}
