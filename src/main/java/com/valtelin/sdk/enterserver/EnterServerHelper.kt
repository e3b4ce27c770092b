/*
 * Two static hooks for the game's launch and server entry. handleIntent forwards the intent, null
 * included, to DeepLinkHandler. reportRoleInfo triggers an install-report retry tagged with the
 * enter-server type.
 */
package com.valtelin.sdk.enterserver

import android.content.Context
import android.content.Intent
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.deeplink.DeepLinkHandler
import com.valtelin.sdk.platform.InstallReportManager
import com.valtelin.sdk.prefs.RoleInfo

/**
 * The game-launch and enter-server steps around the role report: an inbound link intent is
 * recorded when the game starts or gets a new intent, and entering a server retries an install
 * report that has not reached the server yet.
 */
object EnterServerHelper {

    private const val TAG = "EnterServerHelper"

    /** Records the link the game was opened with (its URI and source flag). */
    @JvmStatic
    fun handleIntent(context: Context, intent: Intent?) {
        DeepLinkHandler.handleInboundIntent(context, intent)
    }

    /** Entering a server is a retry point of the install report. */
    @JvmStatic
    fun reportRoleInfo(context: Context, roleInfo: RoleInfo) {
        LogHelper.d(TAG, "reportRoleInfo serverCode=${roleInfo.serverCode}")
        // Only serverCode is read from roleInfo, and only for the log. The retry receives the
        // application context, not the one passed.
        InstallReportManager.retryInstallReport(context.applicationContext, InstallReportManager.ENTER_SERVER_TYPE)
    }
}
