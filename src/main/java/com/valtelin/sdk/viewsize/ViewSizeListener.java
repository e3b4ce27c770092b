/*
 * Callback receiving a view together with its new width and height.
 */
package com.valtelin.sdk.viewsize;

import android.view.View;

public interface ViewSizeListener {
    void onViewSizeChanged(View view, int width, int height);
}
