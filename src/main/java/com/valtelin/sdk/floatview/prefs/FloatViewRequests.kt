/*
 * Defines the action names sent to the server for floating-window features and builds requests for
 * them. setUnreadState fires a background clear-red-point request: it packs the device, account
 * and config id into a JSON string, wraps that with the product id and action in a Bundle, and
 * posts it to the execute path through CoroutineNetRequestUtils, only logging the outcome.
 * getFunctionListParams builds a comparable Bundle from role data without sending anything,
 * leaving the request to its caller.
 */
package com.valtelin.sdk.floatview.prefs

import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.config3.RoleData
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils
import com.valtelin.sdk.endpoints.ApiEndpoints
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class FloatViewRequests {
    companion object {


        const val ACTION_FB_SHARE = "fb_share"

        const val ACTION_OPEN_WINDOW = "open_window"
        const val ACTION_HIDE_WINDOW = "hide_window"
        const val ACTION_SHOW_WINDOW = "show_window"

        /**
         * 检查兑换码
         */
        const val ACTION_SERIAL_EXCHANGE = "serial_exchange"

        /**
         * 用户中心
         */
        const val ACTION_USER_CENTER = "user_center"

        const val ACTION_SUPPORT = "support"

        /**
         * 用户隐私
         */
        const val ACTION_USER_POLICY = "user_policy"

        /**
         * 清理红点
         */
        const val ACTION_CLEAR_RED_POINT = "clear_red_point"

        /**
         * 自定模块
         */
        const val ACTION_CUSTOM = "custom"

        /**
         * 绑定奖励
         */
        const val ACTION_BIND_AWARD = "bind_award"


        const val ACTION_GET_SDK_PARAM = "get_sdk_param"

        const val TAG = "FloatViewNetRequestUtils"

        /**
         * 浮点上报
         */
        @Deprecated("域名已停止解析，跟iOS统一，停止上报")
        fun reportClick(context: Context?, ext: String?,
                        functionName: String?, functionType: String?) {
        }

        /**
         * Returns at once, because the work runs in a GlobalScope coroutine. It is therefore not
         * tied to any screen's lifetime, and the caller gets no result. A JSON put that throws is
         * only printed, and the request still goes out with whatever fields were added before it.
         */
        fun setUnreadState(context: Context?, configId: String) {
            GlobalScope.launch {
                val params = JSONObject()
                try {
                    params.put("device", SDKInformation.getInstance().getDeviceId(context))
                    params.put("user", UserInformation.getInstance().loginAccount)
                    params.put("config_id", configId)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                val bundle = Bundle(4)
                // game_id is read from the PRODUCTID entry of the SDK config map inside the
                // coroutine on each call.
                bundle.putString("game_id", SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
                bundle.putString("params", params.toString())
                bundle.putString("action", ACTION_CLEAR_RED_POINT)
                var responseCode:Int?
                var responseMsg:String?
                try {
                    val path: String = ApiEndpoints.INSTANCE.getRiverExecutePath()
                    val requestEntity: RequestEntity = RequestEntity.obtain(bundle)
                    val serverResult =
                        CoroutineNetRequestUtils.getRequestServer(
                            path,
                            requestEntity
                        ) as JSONObject?
                    if (serverResult != null && serverResult.optInt("result") == 1) {
                        LogHelper.i(TAG, "setUnreadState[configId = $configId] callbackSuccess!")
                    } else {
                        responseMsg = serverResult?.optString("msg")
                        responseCode = serverResult?.optInt("code")
                        LogHelper.w(
                            TAG,
                            "setUnreadState[configId = $configId] fail! msg= $responseMsg code = $responseCode"
                        )
                    }
                } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                    LogHelper.e(
                        TAG,
                        "setUnreadState[configId = $configId] callbackError! msg = " + e.message
                    )
                }
            }
        }

        /**
         * For a null roleData, every role field becomes an empty string, both in the JSON params
         * and in the top-level Bundle keys. The role id appears twice, once inside params and once
         * as roleId.
         */
        fun getFunctionListParams(roleData: RoleData?): Bundle {
            val params = JSONObject()
            try {
                params.put("device", SDKInformation.getInstance().getDeviceId(LAASGlobalApplicationProxy.getContext()))
                params.put("user", UserInformation.getInstance().loginAccount)
                params.put("role_id", roleData?.roleId ?: "")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            val bundle = Bundle(8)
            bundle.putString("params", params.toString())
            bundle.putString("roleId", roleData?.roleId ?: "")
            bundle.putString("roleLevel", roleData?.roleLevel ?: "")
            bundle.putString("serverId", roleData?.serverId ?: "")
            bundle.putString("roleName", roleData?.roleName ?: "")
            return bundle
        }
    }
}
