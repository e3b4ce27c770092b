/*
 * Resolves an Android Uri to a filesystem path string, or null when it cannot. getPath chooses a
 * branch from the Uri. Storage-provider document Uris are recognized by their authority through
 * the three is...Document checks. Other content Uris are queried directly, and file Uris give
 * their own path. The downloads, media and plain content branches all end in getDataColumn, which
 * reads the DATA column of the first matching row through the ContentResolver.
 */
package com.valtelin.sdk.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 将 Uri 解析为文件路径
 * 1.content://
 * 2.file://
 */
public class DocumentPathUtil {

    /**
     * Compares the authority exactly, so a Uri with a null authority gives false.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static String getPath(final Context context, final Uri uri) {

        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context.getApplicationContext() , uri)) {
            // ExternalStorageProvider
            if (DocumentPathUtil.isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Document ids here take the form "volume:relative/path", so "primary:DCIM/a.jpg"
                // yields the external storage directory followed by "/DCIM/a.jpg".
                final String [] split = docId.split(":");
                final String type = split[0];

                // Any volume other than primary leaves this block and reaches the final return
                // null.
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            else if (DocumentPathUtil.isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri;
                try {
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads") , Long.valueOf(id));
                } catch (NumberFormatException e) {
                    return null;
                }
                return DocumentPathUtil.getDataColumn(context.getApplicationContext(), contentUri, null, null);
            }
            else if (DocumentPathUtil.isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String [] split = docId.split(":");
                // The prefix before ":" picks the MediaStore table and the part after it becomes
                // the _id filter, so "image:17" queries the external images table for row 17.
                final String type = split[0];

                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Types other than image, video and audio have no table and give null.
                if (contentUri == null) {
                    return null;
                }
                final String selection = "_id=?";
                final String [] selectionArgs = new String[] {split[1]};
                return DocumentPathUtil.getDataColumn(context.getApplicationContext(), contentUri, selection, selectionArgs);
            }
        }
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A content Uri that is not a document Uri is queried as it is, with no filter.
            return DocumentPathUtil.getDataColumn(context.getApplicationContext(), uri, null, null);
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * Asks only for the DATA column and returns its value from the first row, or null when the
     * cursor is null or empty; getColumnIndexOrThrow throws if the provider has no such column.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Files.FileColumns.DATA;
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            // Runs both after the return inside the try and on exceptions, so the cursor is closed
            // on every path.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
