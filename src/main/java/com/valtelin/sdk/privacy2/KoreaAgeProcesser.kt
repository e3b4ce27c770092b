/*
 * Shows a Korea age-classification dialog when the app language is "ko-KR", the configured age
 * level is 15 or above, and the stored check allows it. The dialog receives this object as its
 * StartStopCallbacks: start records 2 as the dialog state and passes the event with 0, while stop
 * fails it with 1.
 */
package com.valtelin.sdk.privacy2

import android.app.Activity
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.userinfo.UserInfoManager
import com.valtelin.sdk.global.privacy.AgeClassificationDialog
import com.valtelin.sdk.login.GlobalLoginDao
import com.valtelin.sdk.privacy.PrivacyEvent
import com.valtelin.sdk.privacy.PrivacyHandler

class KoreaAgeProcesser(activity:Activity,parent:PrivacyHandler): PrivacyHandler(activity,parent),StartStopCallbacks {
    override fun start() {
        GlobalLoginDao.setAgeClassificationDialog(activity,2)
        handleResult(currentEvent,0)
    }

    override fun stop() {
        handleResult(currentEvent,1)
    }

    override fun evaluate(event: PrivacyEvent): Int {
        val appLanguage = UserInformation.getInstance().appLanguage;
        val koreaAgeLevel = UserInfoManager.loadGlobalSettings(activity).koreaAgeLevel;
        // Level defaults to 12 when the setting is empty or not a number. For example, "16" gives
        // 16 and can show the dialog, while "abc" keeps 12 and defers to the parent.
        var level = 12;
        if (!koreaAgeLevel.isNullOrEmpty()) {
            try {
                level = koreaAgeLevel.toInt();
            }catch (e: NumberFormatException) {
                // keep the default level
            }
        }
        if("ko-KR" == appLanguage && level >= 15){
            if(GlobalLoginDao.isShowAgeClassificationDialog(activity)){
                AgeClassificationDialog(activity, this).show()
                return 2;
            }
            return super.evaluate(event);
        }
        return super.evaluate(event);
    }
}
