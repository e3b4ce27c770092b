/*
 * Prepares share images: compressImage does the work, and processImage and markTempFile are entry
 * points that run it, the latter also scheduling the file's deletion at exit. Compression decodes
 * in two passes, first reading only the size, then decoding at a power-of-two sample, before an
 * exact scale and a JPEG rewrite of the same path.
 */
package com.valtelin.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.valtelin.sdk.common.log.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers for share uploads: shrink a saved image in place, mark a copy as temporary, and
 * read an app's icon.
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";
    /** Longest side, in px, an uploaded image keeps. */
    private static final int MAX_SIDE = 1920;
    /** Files up to this size are uploaded as they are. */
    private static final long MAX_BYTES = 1024 * 1024;
    private static final int JPEG_QUALITY = 85;

    private BitmapUtil() {
    }

    /**
     * Shrinks the image file in place when it is over 1 MB: scaled so its longest side is at most
     * 1920 px and saved as JPEG. A file that can't be decoded is left as it is.
     */
    public static void compressImage(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // Files of 1 MB or less return before any decode, keeping their format and bytes.
        if (!file.isFile() || file.length() <= MAX_BYTES) {
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads the size without allocating pixels, so the sample can be chosen before the full
        // decode.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return;
        }
        int sample = 1;
        // Doubles the sample while the halved side still reaches 1920: an 8000x6000 image stops at
        // 4, since 8000/8 = 1000 is below 1920, and decodes as 2000x1500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            // Continuing the example, 1920/2000 = 0.96 scales 2000x1500 to 1920x1440.
            float scale = MAX_SIDE / (float) longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap may hand back the same object; recycling it then would destroy
            // the image about to be saved.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        // false truncates, so the JPEG replaces the original bytes even when the file held another
        // format; the file name is kept.
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            LogHelper.e(TAG, "compressImage " + path + " failed: " + e.getMessage());
        } finally {
            bitmap.recycle();
        }
    }

    /** Prepares a saved share image for upload (shrinks it like compressImage). */
    public static void processImage(String path) {
        compressImage(path);
    }

    /** The file is a temporary copy: shrunk for upload and removed when the process exits. */
    public static void markTempFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        compressImage(path);
        new File(path).deleteOnExit();
    }

    /** The icon of an installed app, or null when the package is unknown. */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
