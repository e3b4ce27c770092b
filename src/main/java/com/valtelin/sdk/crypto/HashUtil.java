/*
 * Two static helpers: getStringHash hands its input straight to SignUtils.sign. getFileHash
 * streams the file through an MD5 digest and formats the 16-byte result as hex itself.
 */
package com.valtelin.sdk.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 of a string (cache file names) or of a file's bytes (the check code the
 * server lists for each cached web resource).
 */
public final class HashUtil {

    private HashUtil() {
    }

    public static String getStringHash(String source) {
        return com.valtelin.sdk.security.SignUtils.sign(source);
    }

    /** Returns null when the file is missing or cannot be read. */
    public static String getFileHash(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is read in 8 KB chunks, so its size does not bound memory use.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff maps a negative byte into 0 to 255, so %02x prints two digits:
                // -1 becomes "ff", and 16 bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
