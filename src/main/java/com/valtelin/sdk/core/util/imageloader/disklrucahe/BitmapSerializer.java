/*
 * Compresses a bitmap into a fresh byte array and picks the format by whether it has an alpha
 * channel. A null bitmap gives null.
 */
package com.valtelin.sdk.core.util.imageloader.disklrucahe;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Turns a bitmap into bytes for the disk cache: PNG keeps transparency, JPEG is used otherwise.
 */
public final class BitmapSerializer {

    private BitmapSerializer() {
    }

    public static byte[] toByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // PNG is lossless and ignores the quality value, so 100 only matters for JPEG.
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }
}
