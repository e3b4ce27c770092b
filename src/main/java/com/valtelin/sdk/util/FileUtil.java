/*
 * Static file helpers for the SDK's caches and share uploads. Most helpers answer false, 0, null
 * or "" on missing input rather than throwing, and I/O failures are logged and turned into false,
 * null or "". Copying and writing create missing parent folders first, deleting and sizing walk
 * directories recursively, and saveImageFromUri stores its copies in the share_images folder from
 * getCacheDirectory.
 */
package com.valtelin.sdk.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.valtelin.sdk.common.log.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * File and directory helpers: cache directories, size, copy, delete, text read/write, storage
 * totals and readable size text.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    private FileUtil() {
    }

    /**
     * The app's directory of that name on external storage, or under internal storage when
     * external storage is not mounted; created if missing.
     */
    public static File getCacheDirectory(Context context, String dirName) {
        File dir = CommonUtils.getExternalDirectory(context, dirName);
        // Only a null from the external lookup switches to internal storage.
        if (dir == null) {
            dir = CommonUtils.getInternalDirectory(context, dirName);
        }
        return dir;
    }

    /** Creates the directory (and its parents) when it does not exist. */
    public static boolean ensureDir(String dirPath) {
        if (StringUtils.isEmpty(dirPath)) {
            return false;
        }
        File dir = new File(dirPath);
        // isDirectory comes first because mkdirs answers false for a folder that already exists; a
        // regular file at the path also gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isRegularFile(File file) {
        return file != null && file.isFile();
    }

    /** Bytes of a file, or of everything under a directory; 0 for null or a missing path. */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A file answers its length; anything else that exists is walked as a directory.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles answers null on an I/O error or without permission; such a folder adds 0.
        if (children != null) {
            for (File child : children) {
                // Sums depth-first: a folder with 10- and 20-byte files and a subfolder holding 5
                // bytes gives 35.
                size += getSize(child);
            }
        }
        return size;
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean deletePath(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        // A missing path counts as deleted, so deleting twice still returns true.
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children's results are ignored; if one stays, the folder is not empty and
                    // its own delete returns false.
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    /** Copies a file; @return true on success */
    public static boolean copy(String srcPath, String destPath) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        // Creating parents comes first; if that fails nothing is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // The source is opened before the destination, so a missing source throws before dest is
        // created or truncated.
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(dest)) {
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            LogHelper.e(TAG, "copy " + srcPath + " failed: " + e.getMessage());
            return false;
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read may fill less than the buffer, so only n bytes are written per pass; -1 ends the
        // stream.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /** The file's text (UTF-8), or null when it can't be read. */
    public static String readString(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // Sized from the length when opened; the loop stops at end of stream, and off limits
            // the text to the bytes actually read.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogHelper.e(TAG, "readString " + file + " failed: " + e.getMessage());
            return null;
        }
    }

    /** Writes the text (UTF-8) to the file, replacing what it held; @return true on success */
    public static boolean writeStringToFile(String filePath, String content) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            // null content writes nothing, leaving an empty file.
            out.write(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            LogHelper.e(TAG, "writeStringToFile " + filePath + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Copies the image a content Uri points at into the app's cache and returns the copy's path;
     * "" when it can't be read.
     */
    public static String saveImageFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return "";
        }
        // file: Uris are not copied; their own path comes back, outside the cache folder.
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return uri.getPath();
        }
        File dir = getCacheDirectory(context, "share_images");
        // Always named .jpg; the bytes are copied as they are, whatever the image format.
        File target = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return "";
            }
            copyStream(in, out);
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            LogHelper.e(TAG, "saveImageFromUri " + uri + " failed: " + e.getMessage());
            return "";
        }
    }

    /** Bytes of the internal data partition. */
    public static long getTotalStorage() {
        // StatFs is read at call time, so each call reflects the partition's current state.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes();
    }

    /** Free bytes of the internal data partition. */
    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /** Readable size, e.g. "512 B", "1.50 KB", "3.66 GB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Divides until below 1024 or at TB: 2560 gives "2.50 KB", 5 * 1024^3 gives "5.00 GB", and
        // 2048 TB stays "2048.00 TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot on every device.
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    /** A byte count as whole GB rounded up, e.g. "4GB" (how memory sizes are quoted). */
    public static String formatSizeValue(long bytes) {
        // Uses 1024^3 bytes per GB and rounds up: 3.2 GB of bytes gives "4GB", exactly 4 GB gives
        // "4GB", and even 1 byte gives "1GB".
        double gb = bytes / (1024.0 * 1024.0 * 1024.0);
        return (long) Math.ceil(gb) + "GB";
    }
}
