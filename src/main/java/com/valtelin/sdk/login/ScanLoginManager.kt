package com.valtelin.sdk.login

import android.app.Activity
import android.content.Intent
import com.valtelin.sdk.globalbind.GlobalScanCodeManager

/**
 * Scan-to-login for the game: starts the code scan of [GlobalScanCodeManager] and hands it the
 * scan screen's activity results.
 */
object ScanLoginManager {

    fun scanToLogin(activity: Activity?) {
        GlobalScanCodeManager.instance.startScanCode(activity)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        GlobalScanCodeManager.instance.onActivityResult(activity, requestCode, resultCode, data)
    }
}
