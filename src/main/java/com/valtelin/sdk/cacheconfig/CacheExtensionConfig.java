/*
 * Looks up a file extension in a cacheable set and in an excluded set, both filled once from the
 * fixed arrays when an instance is built. Both lookups normalize first: they trim, lower-case with
 * the root locale and drop one leading dot, so " .PNG" matches "png". A null extension, or one on
 * neither list, gets false from both.
 */
package com.valtelin.sdk.cacheconfig;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Which file extensions the web resource cache keeps. Static assets (scripts, styles, images,
 * fonts, media) are cacheable; pages and data that change per request are excluded.
 */
public class CacheExtensionConfig {

    private static final String[] CACHEABLE = {
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "svg", "ico",
            "woff", "woff2", "ttf", "otf", "eot", "mp3", "mp4", "ogg", "wav", "webm"
    };

    private static final String[] EXCLUDED = {
            "html", "htm", "php", "jsp", "asp", "aspx", "json", "xml", "txt"
    };

    private final Set<String> cacheable = new HashSet<>();
    private final Set<String> excluded = new HashSet<>();

    public CacheExtensionConfig() {
        for (String ext : CACHEABLE) {
            cacheable.add(ext);
        }
        for (String ext : EXCLUDED) {
            excluded.add(ext);
        }
    }

    public boolean isCacheable(String extension) {
        return extension != null && cacheable.contains(normalize(extension));
    }

    public boolean isExcluded(String extension) {
        return extension != null && excluded.contains(normalize(extension));
    }

    private static String normalize(String extension) {
        String ext = extension.trim().toLowerCase(Locale.ROOT);
        // Only one dot is removed: "..js" becomes ".js" and matches nothing.
        return ext.startsWith(".") ? ext.substring(1) : ext;
    }
}
