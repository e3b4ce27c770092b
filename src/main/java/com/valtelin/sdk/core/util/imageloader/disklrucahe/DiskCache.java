/*
 * put writes each entry through a temporary file and then trims the folder. get reads a whole file
 * and touches its modification time, which trimToSize uses as the recency order. Both are
 * synchronized on the instance, so one cache object never interleaves a write, a trim and a read;
 * separate instances on the same folder are not coordinated.
 */
package com.valtelin.sdk.core.util.imageloader.disklrucahe;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Byte cache on disk for downloaded images: one file per key, named by the key's MD5, in a folder
 * of the app's cache. When the folder grows past MAX_SIZE the least recently used files go first.
 */
public class DiskCache {

    /**
     * 50 MiB, that is 52,428,800 bytes, counted over every file in the folder.
     */
    private static final long MAX_SIZE = 50L * 1024 * 1024;

    private final File directory;

    public DiskCache(Context context, String dirName) throws IOException {
        // The external cache is preferred; when it is null the internal cache directory is used.
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        directory = new File(base, dirName);
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create cache dir " + directory);
        }
    }

    public synchronized void put(String key, byte[] data) {
        if (key == null || data == null) {
            return;
        }
        File target = fileFor(key);
        // Writing to a .tmp sibling and then renaming means a reader never sees a half-written
        // entry under the key's name. If the write or the rename fails, the temp file is removed
        // and nothing is cached.
        File temp = new File(directory, target.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        } catch (IOException e) {
            temp.delete();
            return;
        }
        if (!temp.renameTo(target)) {
            temp.delete();
            return;
        }
        trimToSize();
    }

    /** Returns null when nothing is stored under the key. */
    public synchronized byte[] get(String key) {
        if (key == null) {
            return null;
        }
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        // The buffer is sized from the file length, and the loop keeps reading because one read
        // may return fewer bytes. A file that ends early gives null.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    return null;
                }
                offset += read;
            }
        } catch (IOException e) {
            return null;
        }
        // Touching the file marks it as recently used, so trimToSize deletes it after older
        // entries.
        file.setLastModified(System.currentTimeMillis());
        return data;
    }

    private File fileFor(String key) {
        return new File(directory, hash(key));
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= MAX_SIZE) {
            return;
        }
        // Files are sorted oldest modification first. Deleting stops once the total is at or below
        // MAX_SIZE, and a file that fails to delete is skipped without lowering the total.
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : files) {
            if (total <= MAX_SIZE) {
                break;
            }
            long length = file.length();
            if (file.delete()) {
                total -= length;
            }
        }
    }

    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // %032x pads with leading zeros, since BigInteger drops leading zero bytes, so every
            // name is exactly 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
