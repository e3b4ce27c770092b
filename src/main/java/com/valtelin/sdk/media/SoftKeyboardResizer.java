/*
 * Watches the activity's root content view for layout passes and, while the soft keyboard covers
 * more than a quarter of the screen, sets that view's height to the visible window height. When
 * the covered part shrinks again, it restores the height to the full root view height. One
 * instance is created per attach call, and the layout listener it registers keeps it alive.
 */
package com.valtelin.sdk.media;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {

    /* 被遮挡高度超过根视图的1/4(软键盘弹出)时, 把内容高度缩到可见区域 */

    private View contentView;

    private FrameLayout.LayoutParams contentParams;

    private int lastVisibleHeight;

    /**
     * Takes the first child of the content frame, so setContentView must already have run; if
     * there is no child, nothing is registered.
     */
    private SoftKeyboardResizer(Activity activity) {

        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);

        if (contentView != null) {

            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    resizeContent();
                }
            });

            // The cast assumes the child sits in a FrameLayout; if it fails, the exception goes to
            // the catch in attach.
            contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        }

    }

    private void resizeContent() {
        try {

            if (contentView == null) return;
            if (contentParams == null) return;

            int visibleHeight = getVisibleHeight();

            // Acting only on a change matters, because requestLayout starts another layout pass
            // that calls onGlobalLayout again.
            if (visibleHeight != lastVisibleHeight) {

                int rootViewHeight = contentView.getRootView().getHeight();
                // For example, root 2000 and visible 1200 give 800 hidden, which is more than 500,
                // so the height becomes 1200; visible 1900 gives 100 hidden, so the height goes
                // back to 2000.
                int height = rootViewHeight - visibleHeight;

                if (height > (rootViewHeight / 4)) {
                    contentParams.height = rootViewHeight - height;
                } else {
                    contentParams.height = rootViewHeight;
                }

                contentView.requestLayout();
                lastVisibleHeight = visibleHeight;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void attach(Activity activity) {
        try {
            new SoftKeyboardResizer(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getVisibleHeight() {
        Rect visibleRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleRect);
        // The window's visible display frame leaves out the area the keyboard covers, so this is
        // the height still on screen.
        return visibleRect.bottom - visibleRect.top;
    }

}
