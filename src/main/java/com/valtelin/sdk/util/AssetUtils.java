/*
 * Reads files bundled in the app's assets through the context's AssetManager, either only checking
 * that one can be opened or reading it whole as text.
 */
package com.valtelin.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetUtils {

    public static boolean assetExists(Context context, String name) {
        try {
            // Opening the stream and closing it at once is the whole existence test, and any
            // exception returns false, not only a missing file.
            context.getAssets().open(name).close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String readAssetText(String fileName, Context context) {
        AssetManager assetManager = null;
        StringBuilder result = new StringBuilder();
        try {
            assetManager = context.getAssets();
            BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String str = "";
            // readLine strips line endings and nothing is appended in their place, so an asset
            // holding "a\nb" yields "ab"; an IOException returns whatever was read before it.
            while ((str = br.readLine()) != null) {
                result.append(str);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
