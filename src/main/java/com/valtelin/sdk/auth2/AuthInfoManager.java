/*
 * Saves a single AuthInfo as a JSON string through PersistentStore, reads it back and clears it.
 * Each call creates its own store, so this class keeps no state between save, load and clear.
 */
package com.valtelin.sdk.auth2;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.storage.PersistentStore;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfoManager {
    private static final String TAG = "AuthInfoManager";

    public static void cacheAuthInfo(Context context, AuthInfo authInfo) {
        // A null authInfo throws here, before the try. Failures inside the try are only logged, so
        // a caller cannot tell whether saving worked.
        LogHelper.d(TAG, "updateCacheToken" + authInfo.toString());
        try {
            JSONObject jsonObject = authInfo.toJson();
            PersistentStore store = new PersistentStore();
            store.save(context,jsonObject.toString());
        } catch (Exception e) {
            LogHelper.exception(TAG,e);
        }
    }
    public static AuthInfo loadAuthInfo(Context context) {
        PersistentStore store = new PersistentStore();
        String cached = store.load(context);
        // Null or empty stored text and unparseable JSON both return null, so callers must handle
        // a missing AuthInfo.
        if (StringUtils.isNotEmpty(cached)) {
            LogHelper.d(TAG,"loadCachedAuthToken current authToken exist!");
            try {
                JSONObject jsonObject = new JSONObject(cached);
                return AuthInfo.fromJson(jsonObject);
            } catch (JSONException e) {
                LogHelper.exception(TAG,e);
                return null;
            }
        }
        return null;
    }
    public static void clearAuthInfo(Context context) {
        LogHelper.d(TAG, "clearAuthInfo");
        PersistentStore store = new PersistentStore();
        store.clear(context);
    }
}
