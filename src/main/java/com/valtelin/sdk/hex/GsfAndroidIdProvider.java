/*
 * Reads the android_id entry from the Google Services Framework content provider and returns it as
 * a hexadecimal string. SafeRunner wraps the lookup, and an empty string is returned when it
 * reports a failure.
 */
package com.valtelin.sdk.hex;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.valtelin.sdk.util.SafeRunner;

import kotlin.Result;

public final class GsfAndroidIdProvider {
    private final ContentResolver contentResolver;

    public GsfAndroidIdProvider(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    private final String readGsfAndroidId() {
        Uri uri = Uri.parse("content://com.google.android.gsf.gservices");
        String key = "android_id";
        try {
            // The key goes in as the selection argument; the answer is expected to have at least
            // two columns, with the value in the second.
            Cursor cursor = contentResolver.query(uri, null, null, new String[]{key}, null);

            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getColumnCount() >= 2) {
                    try {
                        // The value is parsed as a decimal long and printed in lowercase hex, for
                        // example "255" becomes "ff"; a negative value becomes its 16-digit
                        // two's-complement form.
                        long id = Long.parseLong(cursor.getString(1));
                        String hex = Long.toHexString(id);
                        cursor.close();
                        return hex;
                    } catch (NumberFormatException e) {
                        cursor.close();
                        // A non-numeric value gives null rather than an exception.
                        return null;
                    }
                }
                cursor.close();
            }
        } catch (Exception ignored) {
            // Ignore exceptions
        }
        // Null also covers a null cursor, an empty cursor, fewer than two columns and any
        // Exception from the query.
        return null;
    }

    public final String getAndroidId() {
        Object foundResult = SafeRunner.runWithDefaultTimeout(0L, () -> {
            return fetchGsfAndroidId();
        }, 1, null);

        return (String) ((foundResult instanceof Result.Failure) ? "" : foundResult);
    }

    private final String fetchGsfAndroidId() {
        return readGsfAndroidId();
    }
}
