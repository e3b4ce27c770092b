/*
 * Checks MimeTypeHelper's two steps: extractExtension takes the lowercased extension of a URL's
 * last path segment, ignoring any query or fragment, and mimeTypeForExtension maps it to a MIME
 * type. getMimeTypeFromUrl chains the two, so an unknown extension gives null.
 */
package com.valtelin.sdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** MIME types for resources served from the web cache, picked from the URL's extension. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MimeTypeHelperTest {

    @Test
    public void extensionIgnoresQueryFragmentAndCase() {
        // "B.JS?x=1#t" gives "js": the query and fragment are cut and the case is lowered.
        assertEquals("js", MimeTypeHelper.extractExtension("https://cdn.example.com/a/B.JS?x=1#t"));
        // Dots in a directory ("img.v2") or in the query ("a.b") are ignored; only the last path
        // segment counts.
        assertEquals("png", MimeTypeHelper.extractExtension("https://cdn.example.com/img.v2/logo.png?v=a.b"));
        // No dot in the last segment, a trailing slash, or an empty string all give "".
        assertEquals("", MimeTypeHelper.extractExtension("https://cdn.example.com/img.v2/logo"));
        assertEquals("", MimeTypeHelper.extractExtension("https://cdn.example.com/dir/"));
        assertEquals("", MimeTypeHelper.extractExtension(""));
    }

    @Test
    public void mimeTypeComesFromTheExtension() {
        assertEquals("application/javascript", MimeTypeHelper.getMimeTypeFromUrl("https://h/app.js?v=3"));
        assertEquals("application/javascript", MimeTypeHelper.mimeTypeForExtension("js"));
        assertEquals("image/png", MimeTypeHelper.getMimeTypeFromUrl("https://h/logo.PNG"));
        assertEquals("text/html", MimeTypeHelper.getMimeTypeFromUrl("https://h/index.html#top"));
        // An extension with no mapping gives null rather than a default type.
        assertNull(MimeTypeHelper.getMimeTypeFromUrl("https://h/file.unknownext"));
    }
}
