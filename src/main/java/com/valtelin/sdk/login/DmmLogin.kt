/*
 * Logs a user in through DMM by signing the DMM games id and its signature, or the stored pair
 * when either is missing, and sending them to the DMM emulator login endpoint. loginDmm gathers
 * the timestamp and the config values for game code, product id and secret key. It then builds the
 * signed bundle and passes it to requestServerByCoroutine. onPreLogin reuses the last stored login
 * type and falls back to DMM when there is none.
 */
package com.valtelin.sdk.login

import android.app.Activity
import android.os.Bundle
import com.valtelin.sdk.crypto.SignUtils
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.account.AccountStore
import com.valtelin.sdk.userinfo.UserInfoManager

class DmmLogin : DefaultLoginManager() {

    override fun loginDmm(
        activity: Activity,
        dmmGamesId: String,
        dmmGamesIdSignature: String,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        UserInformation.getInstance().setThirdPlatform("dmm")
            // 时间戳
        val timeStatm = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE")
        val gamesId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID")
        val key = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY")
        var dmmUserId = dmmGamesId
        var dmmSign = dmmGamesIdSignature
        // If either argument is empty, both are replaced by the stored pair, so a supplied value
        // is never mixed with a stored one. Otherwise the supplied pair is saved for later calls.
        if (StringUtils.isEmpty(dmmSign) || StringUtils.isEmpty(dmmUserId)) {
            dmmSign = UserInfoManager.dmmGamesIdSig
            dmmUserId = UserInfoManager.getDmmGamesId()
        } else {
            UserInfoManager.setDmmGamesId(dmmUserId, dmmSign)
        }

        // The pieces are joined in this fixed order with no separator, so reordering them changes
        // the sign. The signature signed is the same one that is sent.
        val sign = SignUtils.sign(dmmSign + dmmUserId + gameCode + timeStatm + key)
        val bundle = Bundle(8)
        bundle.putString("dmmUserId",dmmUserId)
        bundle.putString("dmmGamesIdSignature", dmmSign)
        bundle.putString("timeStamp",timeStatm)
        bundle.putString("gameCode",gameCode)
        bundle.putString("gameId", gamesId)
        bundle.putString("sign",sign)
        // The DMM user type and the resolved user id are passed alongside the signed bundle.
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.dmmEmulatorLoginPath, bundle,UserType.DMM_TYPE,dmmUserId,callback)

    }

    override fun onPreLogin(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        val cache = AccountStore.Prefs.getLastLoginType(activity)
        // An empty cache or the NULL_TYPE string gives DMM_TYPE. Any other stored value is
        // converted by UserType.toUserType.
        val userType = if (StringUtils.isEmpty(cache) || UserType.NULL_TYPE.toString() == cache) {
            UserType.DMM_TYPE
        } else {
            UserType.toUserType(cache)
        }

        // The chosen type goes to doLoginAction with null as its third argument.
        doLoginAction(activity, userType, null, callback)
    }
}
