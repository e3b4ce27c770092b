/*
 * Starts Play Games sign-in and waits for the player id fetch to finish, running off the UI thread
 * at priority 3. It does nothing unless a player id is stored, the platform is Google Play and a
 * web OAuth id exists. Otherwise it starts auth, fetches the id on another thread, and blocks on a
 * one-count latch that PlayGamesAuthCallback releases.
 */
package com.valtelin.sdk.init

import android.app.Activity
import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.global.GlobalSDKApi
import com.valtelin.sdk.pgs.PgsAuthHandler
import com.valtelin.sdk.platform.PlatformServices
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Play Games Service 鉴权任务。
 *
 * <p>该任务会：</p>
 * <ul>
 *   <li>启动鉴权</li>
 *   <li>拉取 Play Games 账号 ID</li>
 *   <li>在给定超时时间内等待结果</li>
 * </ul>
 *
 */
class PlayGamesAuthTask(private val activity: Activity, sdkApi: GlobalSDKApi) :
    BaseTask("PlayGamesAuthTask", activity, sdkApi, 3, false) {
    companion object {
        const val TAG = "PlayGamesAuthTask"
    }
    private var authHandler: PgsAuthHandler

    init {
        authHandler = PgsAuthHandler()
    }

    /**
     * All three checks must pass for the task to run. Because of the && chain, the first false
     * check stops the evaluation.
     */
    private fun isPgsConfigured(context: Context): Boolean {
        val pgsManager = PlatformServices.pgsManager
        return pgsManager.isPlayerIdStored() && pgsManager.isGooglePlayPlatform() && pgsManager.hasWebOauthId(
            context
        )
    }

    override fun execute() {
        if (!isPgsConfigured(activity)) {
            LogHelper.d(TAG, "PGS is not config")
            return
        }
        LogHelper.d(TAG, "${PlayGamesAuthTask.TAG} is running")
        val completionLatch = CountDownLatch(1)
        val pgsManager = PlatformServices.pgsManager
        pgsManager.startAuth(activity, authHandler)
        pgsManager.fetchPgsIdOnThread(activity, PlayGamesAuthCallback(completionLatch))
        try {
            // The wait ends after 5000 ms even if the callback never fires. The result of await is
            // not checked, so the task returns the same way whether it timed out or not.
            completionLatch.await(5000L, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
}
