/*
 * Static helpers with no shared state. formatSize turns a byte count into text, and the storage
 * readers query StatFs on the data directory and return 0 on failure. readFileText lets an
 * IOException reach the caller, and delete works depth first.
 */
package com.valtelin.sdk.json;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * File helpers: storage sizes, reading small system files, deleting.
 */
public final class FileUtils2 {

    private FileUtils2() {
    }

    /** Bytes as B, KB, MB, GB or TB with two decimals (1024 based). */
    public static String formatSize(long size) {
        // Sizes below 1024 get no decimals, so 1023 gives "1023B"; negative sizes also take this
        // branch.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides until the value is under 1024 or TB is reached. For example, 1536 becomes 1.5 at
        // unit 0 and prints as "1.50KB", while anything past 1024 TB stays in TB, such as
        // "2048.00TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /** Total bytes of the data partition. */
    public static long getTotalStorage() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getTotalBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Free bytes of the data partition available to apps. */
    public static long getAvailableStorage() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    /** The file's text with surrounding whitespace trimmed. */
    public static String readFileText(String path) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with '\n', since readLine strips every terminator, so "\r\n"
                // endings come back as "\n".
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        }
        return sb.toString().trim();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are removed first because File.delete fails on a non-empty
                    // directory. Their results are ignored, and the final delete reports false if
                    // any child stayed.
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
