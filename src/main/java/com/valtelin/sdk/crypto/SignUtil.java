/*
 * Offers several names for one string hash, all routed to SignUtils.sign. It also has a file hash
 * that streams the file through MD5 itself.
 */
package com.valtelin.sdk.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Signatures and hashes: the lower-case hex MD5 of the input, as {@link SignUtils} makes it; for
 * files, of their bytes.
 */
public final class SignUtil {

    private SignUtil() {
    }

    public static String sign(String source) {
        return SignUtils.sign(source);
    }

    public static String digest(String source) {
        return SignUtils.sign(source);
    }

    public static String generateSign(String source) {
        return SignUtils.sign(source);
    }

    public static String hash(String source) {
        return SignUtils.sign(source);
    }

    /** The hash a cached page of [url] is named by. */
    public static String getUrlHash(String url) {
        return SignUtils.sign(url);
    }

    /** The MD5 of the file's bytes, or null when it can't be read. */
    public static String getFileHash(File file) {
        // Null, missing or directory paths return null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Reading in 8 KB pieces keeps memory use flat however large the file is.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Masking with 0xff makes a negative byte such as -1 print as ff. Each of MD5's 16
                // bytes therefore gives exactly two digits, and the result has 32.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
