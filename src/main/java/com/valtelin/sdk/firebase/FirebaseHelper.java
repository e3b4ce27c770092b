/*
 * Cannot be instantiated, and only hands the request straight to
 * AppInstanceIdHelper.fetchAppInstanceId. The ID or the failure comes back only through the
 * callback.
 */
package com.valtelin.sdk.firebase;

import android.content.Context;

import com.valtelin.sdk.appinstance.AppInstanceIdHelper;

/**
 * Reads the Firebase instance ID (the Analytics app instance ID) for device reports.
 */
public final class FirebaseHelper {

    private FirebaseHelper() {
    }

    public static void getFirebaseInstanceId(Context context, ResultCallback<String> callback) {
        AppInstanceIdHelper.fetchAppInstanceId(context, callback);
    }
}
