/*
 * Checks copyImageToLocalLegacy. A 20000-byte PNG in the cache dir must come out byte for byte in
 * files/crop_images, named temp_crop_ plus digits and still ending in .png. A uri to a file that
 * does not exist must give null instead of throwing.
 */
package com.zenravik.piccropper.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A picked photo is copied into the app's crop folder before cropping, keeping its type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileUtilsTest {

    @Test
    public void legacyCopyKeepsBytesAndExtensionAndFailsSoftly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(context.getCacheDir(), "picked.png");
        byte[] bytes = new byte[20000];
        // Each byte is its index cast to byte, cycling through all 256 values, so a lost or
        // shifted chunk changes the array compared below.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(source.toPath(), bytes);

        Uri copy = FileUtils.INSTANCE.copyImageToLocalLegacy(context, Uri.fromFile(source));

        File copied = new File(copy.getPath());
        assertEquals(new File(context.getFilesDir(), "crop_images"), copied.getParentFile());
        assertTrue(copied.getName(), copied.getName().matches("temp_crop_\\d+\\.png"));
        assertArrayEquals(bytes, Files.readAllBytes(copied.toPath()));

        assertNull(FileUtils.INSTANCE.copyImageToLocalLegacy(context,
            Uri.fromFile(new File(context.getCacheDir(), "missing.jpg"))));
    }
}
