package com.valtelin.sdk.media;

import com.valtelin.sdk.core.webveiew.model.CacheEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Opens the local copy of a cached web resource: the file named by the entry's path and file
 * name. Returns null when there is no entry or no readable file.
 */
public final class CacheFileReader {

    private CacheFileReader() {
    }

    public static InputStream openStream(CacheEntry entry) {
        if (entry == null || entry.getFilePath() == null || entry.getFileName() == null) {
            return null;
        }
        File file = new File(entry.getFilePath(), entry.getFileName());
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
