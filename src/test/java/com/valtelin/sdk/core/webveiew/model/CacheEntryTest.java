/*
 * Checks CacheEntry.equals for html pages and static files. A helper builds each entry from URL
 * and hash, then sets the html flag.
 */
package com.valtelin.sdk.core.webveiew.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Cached web resources: pages match by URL, static files by URL and content hash. */
public class CacheEntryTest {

    private static CacheEntry entry(String url, String hash, boolean html) {
        CacheEntry entry = new CacheEntry(url, hash);
        entry.setHtml(html);
        return entry;
    }

    @Test
    public void htmlMatchesByUrlAndStaticFilesAlsoByHash() {
        assertEquals(entry("https://h/a.js", "h1", false), entry("https://h/a.js", "h1", false));
        assertNotEquals(entry("https://h/a.js", "h1", false), entry("https://h/a.js", "h2", false));
        assertNotEquals(entry("https://h/a.js", "h1", false), entry("https://h/b.js", "h1", false));

        // For html entries the hash is ignored, so h1 and h2 under the same URL are equal.
        assertEquals(entry("https://h/index.html", "h1", true), entry("https://h/index.html", "h2", true));
        assertNotEquals(entry("https://h/index.html", "h1", true), entry("https://h/other.html", "h1", true));

        // A page never equals a static file with the same URL and hash.
        assertNotEquals(entry("https://h/x", "h1", true), entry("https://h/x", "h1", false));
        // A plain string with the same URL is unequal, so equals compares against entries only.
        assertNotEquals(entry("https://h/x", "h1", false), "https://h/x");
    }

    @Test
    public void staticFilesWithoutHashMatchByUrl() {
        // the fallback download builds its entries from the URL alone
        assertEquals(new CacheEntry("https://h/a.js"), new CacheEntry("https://h/a.js"));
        // An entry built from the URL alone differs from one with a hash, so entries without a
        // hash only match each other.
        assertNotEquals(new CacheEntry("https://h/a.js"), new CacheEntry("https://h/a.js", "h1"));
    }
}
