package com.valtelin.sdk.functions.pgs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.google.android.gms.games.PlayGames
import com.valtelin.sdk.callback7.ResultCallback
import com.valtelin.sdk.core.social.SocialHandler

/**游戏内的社交模块*/
class PGSSocialHandler : SocialHandler() {

    override fun init(context: Context) {}

    override fun showAchievements(activity: Activity, callback: ResultCallback<Bundle>?) {
        // The achievements screen opens when the intent Task succeeds; its failure (no signed-in
        // player) goes to the caller.
        PlayGames.getAchievementsClient(activity)
                .getAchievementsIntent()
                .addOnSuccessListener { intent ->
                    launchAchievementsIntent(activity, intent)
                    callback?.onSuccess(Bundle())
                }
                .addOnFailureListener { e -> callback?.onFailure(0, e.message) }
    }

    private fun launchAchievementsIntent(activity: Activity, intent: Intent) {
        // The result comes back to the activity's onActivityResult with REQUEST_CODE.
        ActivityCompat.startActivityForResult(activity, intent, REQUEST_CODE, null)
    }

    override fun incrementAchievement(activity: Activity, achieveId: String, amount: Int, callback: ResultCallback<Bundle>?) {
        // Play Games' fire-and-forget form: it records the steps itself and returns no result, so
        // handing them over is the success.
        PlayGames.getAchievementsClient(activity)
                .increment(achieveId, amount)
        callback?.onSuccess(Bundle())
    }

    override fun unlockAchievement(activity: Activity, achieveId: String, callback: ResultCallback<Bundle>?) {
        PlayGames.getAchievementsClient(activity).unlock(achieveId)
        callback?.onSuccess(Bundle())
    }

    override fun getName(): String {
        return TAG
    }

    fun release(context: Context) {}


    companion object {
        private const val REQUEST_CODE = 20737
        private const val TAG = "PGSSocialHandler"
    }
}
