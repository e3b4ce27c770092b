/*
 * Reports size changes of one view to a single listener. setup reads the size once and creates a
 * layout listener that rechecks it on each global layout. setup must run before dispose, because
 * dispose clears the size listener and disposes the layout listener created there.
 */
package com.valtelin.sdk.viewsize;

import android.view.View;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.floatview.viewsizewatcher.MyOnGlobalLayoutListener;

public class ViewSizeWatcher implements Disposable {
    public static final String TAG = "ViewSizeWatcher";

    private View view;
    private int lastWidth;
    private int lastHeight;

    private ViewSizeListener sizeChangedListener;
    private MyOnGlobalLayoutListener layoutListener;

    public ViewSizeWatcher(View view) {
        this.view = view;
    }

    @Override
    public void dispose() {
        LogHelper.d(TAG, "dispose: ");
        sizeChangedListener = null;
        layoutListener.dispose();
    }

    public void setup() {
        LogHelper.d(TAG, "setup: ");
        layoutListener = new MyOnGlobalLayoutListener(view) {
            @Override
            public void onGlobalLayout() {
                int newWidth = view.getWidth();
                int newHeight = view.getHeight();
                // 已是横向尺寸时忽略竖向尺寸
                if (lastWidth > lastHeight && newHeight > newWidth) {
                    return;
                }
                // Equal sizes notify nothing; the listener runs before lastWidth and lastHeight
                // are updated.
                if (newWidth != lastWidth || newHeight != lastHeight) {
                    notifySizeChanged(newWidth, newHeight);
                    lastWidth = newWidth;
                    lastHeight = newHeight;
                }
            }
        };

        // 手动读取一次当前尺寸
        lastWidth = view.getWidth();
        lastHeight = view.getHeight();
        // A 0x0 view at setup sends nothing; its first nonzero layout will notify.
        if (lastHeight != 0 || lastWidth != 0) {
            notifySizeChanged(lastWidth, lastHeight);
        }
    }

    public void setSizeChangedListener(ViewSizeListener listener) {
        this.sizeChangedListener = listener;
    }

    private void notifySizeChanged(int width, int height) {
        LogHelper.d(TAG, "invokeViewSizeChangedListener: (" + width + ", " + height + ")");
        // Reading the field once means a dispose between the check and the call cannot null it.
        ViewSizeListener listener = sizeChangedListener;
        if (listener != null) {
            listener.onViewSizeChanged(view, width, height);
        }
    }

}
