/*
 * Exposes GoogleLoginApi's sign-in, sign-out, result and error handling under plain names; each
 * method forwards its arguments unchanged, so all behaviour, including how results end the
 * activity, comes from GoogleLoginApi.
 */
package com.valtelin.sdk.auth3

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.valtelin.sdk.google.GoogleLoginApi

/**
 * One Google sign-in session of the Google login activity, run by [GoogleLoginApi]: init and
 * connect, then sign in or out; results and connection errors end the activity with the result.
 */
class AuthSession : GoogleLoginApi() {

    fun signIn(activity: FragmentActivity) {
        startSignIn(activity)
    }

    fun signOut(activity: FragmentActivity) {
        logout(activity)
    }

    /**
     * The host activity's onActivityResult has to be passed here for the sign-in result to arrive.
     */
    fun handleActivityResult(activity: FragmentActivity, requestCode: Int, resultCode: Int, data: Intent?) {
        onActivityResult(activity, requestCode, resultCode, data)
    }

    fun handleConnectionError(activity: FragmentActivity, errorCode: Int, result: ConnectionResult?) {
        onConnectionFailed(activity, errorCode, result)
    }
}
