/*
 * Kotlin entry point that only delegates to FirebaseHelper; @JvmStatic lets Java callers write
 * FirebaseIdFetcher.fetch without INSTANCE.
 */
package com.valtelin.sdk.firebase

import android.content.Context

/**
 * Fetches the Firebase instance ID (the Analytics app instance ID) for the fingerprint report.
 */
object FirebaseIdFetcher {

    @JvmStatic
    fun fetch(context: Context, callback: ResultCallback<String>) {
        FirebaseHelper.getFirebaseInstanceId(context, callback)
    }
}
