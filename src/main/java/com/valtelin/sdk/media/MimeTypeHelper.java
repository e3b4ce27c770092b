/*
 * Finds the lowercase file extension in a URL and maps it, or a bare extension, to a MIME type
 * through Android's MimeTypeMap, with "js" handled before the lookup.
 */
package com.valtelin.sdk.media;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class MimeTypeHelper {

    public static String extractExtension(String url) {

        String extensionAndPath = url.toLowerCase();

        if (!TextUtils.isEmpty(extensionAndPath)) {

            int sepIndex = extensionAndPath.lastIndexOf('#');

            // A '#' or '?' at index 0 is kept, because only indexes greater than 0 are stripped.
            if (sepIndex > 0)
                extensionAndPath = extensionAndPath.substring(0, sepIndex);

            sepIndex = extensionAndPath.lastIndexOf('?');

            if (sepIndex > 0)
                extensionAndPath = extensionAndPath.substring(0, sepIndex);

            sepIndex = extensionAndPath.lastIndexOf('/');

            if (sepIndex >= 0)
                extensionAndPath = extensionAndPath.substring(sepIndex + 1);

            if (!extensionAndPath.isEmpty()) {
                sepIndex = extensionAndPath.lastIndexOf('.');
                if (sepIndex >= 0)
                    return extensionAndPath.substring(sepIndex + 1);
            }
        }

        return "";

    }


    public static String mimeTypeForExtension(String ext) {
        if ("js".equals(ext)) {
            return "application/javascript";
        }
        // MimeTypeMap returns null for an extension it does not know, so callers can get null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    public static String getMimeTypeFromUrl(String url) {
        String mimeType = null;
        if ("js".equals(extractExtension(url))) {
            return "application/javascript";
        }
        // The extension is worked out a second time here, with the same result as the "js" check
        // above.
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extractExtension(url));

        return mimeType;
    }

}
