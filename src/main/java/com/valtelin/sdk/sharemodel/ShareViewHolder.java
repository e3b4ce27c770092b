/*
 * Groups a title string, a bitmap image and a view as public fields.
 */
package com.valtelin.sdk.sharemodel;

import android.graphics.Bitmap;
import android.view.View;

public class ShareViewHolder<T extends View> {
    public String title;
    public Bitmap image;
    public View view;
}
