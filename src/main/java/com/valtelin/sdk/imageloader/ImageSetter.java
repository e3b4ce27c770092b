package com.valtelin.sdk.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Interface for setting images on a view.
 *
 */
public interface ImageSetter<T extends View> {

    /**
     * Sets the image from a URL string with an additional string argument.
     *
     * @param imageView       The target view to set the image on.
     * @param url             The URL of the image to be loaded.
     * @param defaultDrawable An additional string argument.
     */
    <T> void setImage(View imageView, String url, String defaultDrawable);

    /**
     * Sets the image from a {@link Bitmap}.
     *
     * @param imageView The target view to set the image on.
     * @param bitmap    The {@link Bitmap} to be set.
     * @param text      An additional string argument.
     */
    <T> void setImage(View imageView, Bitmap bitmap, String text);

    /**
     * Sets the image from a URL string.
     *
     * @param imageView The target view to set the image on.
     * @param url       The URL of the image to be loaded.
     */
    <T> void setImage(View imageView, String url);
}
