package com.valtelin.sdk.functions.pgs

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.app.ActivityCompat
import com.google.android.gms.games.PlayGames
import com.valtelin.sdk.core.social.SocialHandler

/**游戏内的社交模块*/
class PGSSocialHandler : SocialHandler() {

    override fun init(context: Context) {}

    override fun showAchievements(activity: Activity) {
        // The achievements screen opens only when the intent Task succeeds. On failure nothing is
        // shown.
        PlayGames.getAchievementsClient(activity)
                .getAchievementsIntent()
                .addOnSuccessListener { intent -> launchAchievementsIntent(activity, intent) }
    }

    private fun launchAchievementsIntent(activity: Activity, intent: Intent) {
        // The result comes back to the activity's onActivityResult with REQUEST_CODE.
        ActivityCompat.startActivityForResult(activity, intent, REQUEST_CODE, null)
    }

    override fun incrementAchievement(activity: Activity, achieveId: String, amount: Int) {
        // The returned Task is not observed, so the caller gets no success or failure signal.
        PlayGames.getAchievementsClient(activity)
                .increment(achieveId, amount)
    }

    override fun unlockAchievement(activity: Activity, achieveId: String) {
        PlayGames.getAchievementsClient(activity).unlock(achieveId)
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
