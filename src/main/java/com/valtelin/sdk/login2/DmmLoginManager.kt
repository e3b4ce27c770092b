/*
 * Implements DMM login on top of BaseLoginManager. onGamesAuth signs and sends the DMM games id
 * and signature through requestServerByCoroutine. onLoginFallback restarts login with DMM as the
 * default type. In doLoginAction, DMM_TYPE is tracked as a third-party auth and then handed to
 * performLogout.
 */
package com.valtelin.sdk.login2

import android.app.Activity
import android.os.Bundle
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.data2.GlobalUserInformation
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.login.GlobalLoginDao
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.StringUtils

class DmmLoginManager: BaseLoginManager() {

    /**
     * Sets the platform name to "dmm" and posts to the DMM emulator login path. The DMM user id is
     * the unique id for caching, and the result goes through the default success handling of
     * requestServerByCoroutine.
     */
    override fun onGamesAuth(
        activity: Activity,
        dmmGamesId: String?,
        dmmGamesIdSignature: String,
        isAutoLogin: Boolean,
        callback: RequestCallback<Map<String, String>>
    ) {
        UserInformation.getInstance().thirdPlatform = "dmm"
        val timestamp = CommonUtils.currentTimestamp()
        val gameModuleCode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        var signature = dmmGamesIdSignature
        var userId = dmmGamesId
        // If either value is empty, both are replaced by the pair read from GlobalUserInformation;
        // otherwise the new pair is passed to bindDmmGames before signing. Unlike the base class,
        // the sign uses SignUtil.sign rather than digest.
        if (StringUtils.isEmpty(dmmGamesIdSignature) || StringUtils.isEmpty(dmmGamesId)) {
            signature = GlobalUserInformation.getDmmGamesIdSignature()
            userId = GlobalUserInformation.getDmmGamesId()
        } else {
            GlobalUserInformation.bindDmmGames(userId, signature)
        }
        // The sign covers the concatenation, in this order, of the signature that is sent,
        // userId, game code, timestamp and secret key. Changing the order changes the sign.
        val sign = SignUtil.sign(
            signature + userId + gameModuleCode + timestamp + secretKey
        )
        val requestBundle = Bundle(8).apply {
            putString("dmmUserId", userId)
            putString("dmmGamesIdSignature", signature)
            putString("timeStamp", timestamp)
            putString("gameCode", gameModuleCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.dmmEmulatorLoginPath, requestBundle, UserType.DMM_TYPE, userId, callback)

    }

    /**
     * An empty or NULL stored type logs in as DMM, and any other stored type is reused as is.
     * Unlike BaseLoginManager, this fallback has no server-cache step and does not rewrite a
     * migration code.
     */
    override fun onLoginFallback(activity: Activity, callback: RequestCallback<Map<String, String>>) {
        val userTypeStr = GlobalLoginDao.getUserTypeString(activity)
        doLoginAction(activity, if (StringUtils.isEmpty(userTypeStr) || UserType.NULL_TYPE.toString() == userTypeStr) UserType.DMM_TYPE else
            UserType.toUserType(userTypeStr), null, callback)
    }

}
