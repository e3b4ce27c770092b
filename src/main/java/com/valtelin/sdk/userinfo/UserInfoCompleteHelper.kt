/*
 * A static shortcut for Java callers; the activity, null included, goes to DialogManager
 * unchecked.
 */
package com.valtelin.sdk.userinfo

import android.app.Activity
import com.valtelin.sdk.dialog4.DialogManager

/**
 * Asks the player to complete their user info: shows the write-user-info tip dialog of the
 * current dialog delegate.
 */
object UserInfoCompleteHelper {

    @JvmStatic
    fun showTip(activity: Activity?) {
        DialogManager.instance.showWriteUserInfoDialog2(activity)
    }
}
