/*
 * Sends two kinds of role report, role creation and server entry, to the server. Each function
 * takes the login account and user id from UserInformation and game settings from SDKInformation's
 * data map. It signs the concatenation of those values with a timestamp, packs the result with the
 * role fields into a Bundle, and enqueues a NetRequestMessage. The success callback only logs,
 * based on the response's result field. A network error instead hands a new RequestEntity built
 * from the same Bundle to DatastorePlugin.saveBizData under a per-report key.
 */
package com.valtelin.sdk.enterserver

import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.datastore2.DatastorePlugin
import com.valtelin.sdk.crypto.SignUtils
import com.valtelin.sdk.callback.SimpleCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.http2.NetRequestManager
import com.valtelin.sdk.http2.NetRequestMessage
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.prefs.RoleInfo
import org.json.JSONObject

/**
 * 进游戏控制器
 */
class EnterServerManager {

    companion object {
        private const val TAG = "EnterServerManager"

        /**
         * 上报创角数据
         */
        fun reportCreateCharacter(roleData: RoleInfo) {
            LogHelper.i(TAG, "reportCreateCharacter roleData=${StringUtils.toSafeString(roleData)}")
            val loginAccount = UserInformation.getInstance().loginAccount
            val userId = UserInformation.getInstance().userId
            val timeStamp = ActivityUtils.timeStamp()
            val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
            val privateKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
            // The sign input is a plain concatenation in this fixed order with no separators, so
            // reordering, adding or dropping a value changes the sign for the same data.
            val sign = SignUtils.sign(loginAccount + userId + gameCode + timeStamp + privateKey)

            // The 16 is only a capacity hint; nine keys are put here, and the enter-server report
            // puts thirteen.
            val data = Bundle(16)
            data.putString("gameId", SDKInformation.getInstance().dataMap.getStringData("PRODUCTID"))
            data.putString("gameCode", gameCode)
            data.putString("timeStamp", timeStamp)
            data.putString("sign", sign)
            data.putString("gameServerId", roleData.gameServerId)
            data.putString("loginName", loginAccount)
            data.putString("uid", userId)
            data.putString("roleId", roleData.roleId)
            data.putString("roleName", roleData.roleName)
            val netRequestManager = NetRequestManager.getInstance()
            val netRequestMessage = NetRequestMessage.obtain()
            // This limit applies only to this message; each report builds its own message with the
            // same limit of 3.
            netRequestMessage.setMaxRetryTimes(3)
            netRequestMessage.setUrl(ApiEndpoints.INSTANCE.createCharacterPath)
            netRequestMessage.setRequestMethod(4)
            netRequestMessage.setRequestParams(RequestEntity.obtain(data))
            netRequestMessage.setCallback(object : SimpleCallback<JSONObject?> {
                override fun callbackSuccess(obj: JSONObject?) {
                    // A null obj makes the comparison false, and optInt gives 0 for a missing key,
                    // so only an explicit result of 1 counts as success; for example
                    // {"result":0,"msg":"x"} takes the warning branch and logs msg = x.
                    val result = obj?.optInt("result") == 1
                    if (result) {
                        LogHelper.i(TAG, "reportCreateCharacter Enter Server Success!")
                    } else {
                        LogHelper.w(TAG, "reportCreateCharacter fail msg = ${obj?.optString("msg")}")
                    }
                }

                override fun callbackError(msg: String?) {
                    LogHelper.w(TAG, "reportCreateCharacter net error msg = $msg")
                    // Only the create-character error path reports to RiverDataMonitor, with the
                    // fixed code 10001 and the network message; the enter-server error path does
                    // not.
                    RiverDataMonitor.getInstance()
                        .trackCreateCharacterFailed(roleData, 10001, msg)
                    // The closure still holds the original Bundle, so the saved request carries
                    // the first attempt's timeStamp and sign under the key "createCharacter".
                    DatastorePlugin.getInstance().saveBizData("createCharacter", RequestEntity.obtain(data))
                }
            })
            netRequestManager.enqueueRequest(netRequestMessage)
        }

        /**
         * 上报进服角色数据
         */
        fun reportServerCodeAndRoleInfo(context: Context?, roleData: RoleInfo) {
            LogHelper.d("EnterServerManager\$Companion", "reportServerCodeAndRoleInfo context=$context roleData=$roleData")
            val loginAccount = UserInformation.getInstance().loginAccount
            val userId = UserInformation.getInstance().userId
            val timeStamp = ActivityUtils.timeStamp()
            val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
            val privateKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
            val sign = SignUtils.sign(loginAccount + userId + gameCode + timeStamp + privateKey)
            val data = Bundle(16)
            data.putString("gameId", SDKInformation.getInstance().dataMap.getStringData("PRODUCTID"))
            data.putString("gameCode", gameCode)
            data.putString("timeStamp", timeStamp)
            data.putString("sign", sign)
            data.putString("gameServerId", roleData.gameServerId)
            data.putString("loginName", loginAccount)
            data.putString("uid", userId)
            data.putString("roleId", roleData.roleId)
            data.putString("roleName", roleData.roleName)
            // These four progression fields are what this report adds to the create-character
            // payload; they are stored as strings in the form RoleInfo supplies them.
            data.putString("roleLevel", roleData.roleLevel)
            data.putString("vipLevel", roleData.vipLevel)
            data.putString("diamonds", roleData.diamonds)
            data.putString("castleLevel", roleData.castleLevel)
            val netRequestManager = NetRequestManager.getInstance()
            val netRequestMessage = NetRequestMessage.obtain()
            // Only this report attaches a Context to the message, and the parameter allows it to
            // be null.
            netRequestMessage.setContext(context)
            netRequestMessage.setMaxRetryTimes(3)
            netRequestMessage.setRequestMethod(4)
            netRequestMessage.setUrl(ApiEndpoints.INSTANCE.addServerPath)
            netRequestMessage.setRequestParams(RequestEntity.obtain(data))
            netRequestMessage.setCallback(object : SimpleCallback<JSONObject?> {
                override fun callbackSuccess(obj: JSONObject?) {
                    val result = obj?.optInt("result") == 1
                    if (result) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!")
                    } else {
                        LogHelper.w(TAG, "reportServerCodeAndRoleInfo fail msg = ${obj?.optString("msg")}")
                    }
                }

                override fun callbackError(msg: String?) {
                    LogHelper.w(TAG, "reportServerCodeAndRoleInfo net error msg = $msg")
                    // Saved under "enterServer"; unlike the create-character path, no monitor
                    // event is sent here.
                    DatastorePlugin.getInstance().saveBizData("enterServer", RequestEntity.obtain(data))
                }
            })
            netRequestManager.enqueueRequest(netRequestMessage)
        }
    }
}
