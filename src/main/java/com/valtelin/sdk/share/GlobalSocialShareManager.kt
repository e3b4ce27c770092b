/*
 * Registers per-platform share handlers and runs a Facebook share that reports the sharing role to
 * the SDK server when it succeeds. registerShareHandlers builds two maps keyed by SocialType and
 * passes both to ShareHandlerRegistry in one call. shareToFacebook wraps a URL in ShareContent and
 * passes in a FacebookShareCallback that holds the role fields. On success that callback calls
 * reportShareAction, which packs role and device data into a Bundle and sends it from a
 * GlobalScope coroutine, so the share flow neither waits for the response nor learns its outcome,
 * which is only logged.
 */
package com.valtelin.sdk.share

import android.app.Activity
import android.os.Bundle
import com.valtelin.sdk.callback.PlatformShareCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.constant.ApiEndpoints
import com.valtelin.sdk.content.ShareContent
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils
import com.valtelin.sdk.core.share.SocialType
import com.valtelin.sdk.platform.PlatformShareClient
import com.valtelin.sdk.registry.ShareHandlerRegistry
import com.valtelin.sdk.social.share.FacebookShareAction
import com.valtelin.sdk.social.share.KakaoShareHandler
import com.valtelin.sdk.social.share.LineShareAction
import com.valtelin.sdk.social.share.MessengerShareAction
import com.valtelin.sdk.social.share.NaverShareAction
import com.valtelin.sdk.social.share.ShareHandler
import com.valtelin.sdk.social.share.SystemShareAction
import com.valtelin.sdk.social.share.TwitterShareHandler
import com.valtelin.sdk.social.share.VkShareAction
import com.valtelin.sdk.shareresult.FacebookShareResultHandler
import com.valtelin.sdk.shareresult.KakaoShareResultHandler
import com.valtelin.sdk.shareresult.ShareResultHandler
import com.valtelin.sdk.shareresult.TwitterShareResultHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.EnumMap

internal object GlobalSocialShareManager {

    private const val LOG_TAG = "GlobalSocialShareManager"

    /**
     * Sent as the "action" field of the report request.
     */
    const val FB_SHARE_ACTION = "fb_share"

    /**
     * 注册相关功能
     */
    fun registerShareHandlers() {
        // EnumMap iterates in SocialType declaration order, not insertion order; eight platforms
        // get a share handler here.
        val shareHandlerMap: EnumMap<SocialType, ShareHandler?> = EnumMap(
            SocialType::class.java
        )
        shareHandlerMap[SocialType.FACEBOOK_TYPE] = FacebookShareAction()
        shareHandlerMap[SocialType.MESSENGER_TYPE] = MessengerShareAction()
        shareHandlerMap[SocialType.TWITTER_TYPE] = TwitterShareHandler()
        shareHandlerMap[SocialType.KAKAO_TYPE] = KakaoShareHandler()
        shareHandlerMap[SocialType.LINE_TYPE] = LineShareAction()
        shareHandlerMap[SocialType.VK_TYPE] = VkShareAction()
        shareHandlerMap[SocialType.NAVER_TYPE] = NaverShareAction()
        shareHandlerMap[SocialType.SYSTEM_TYPE] = SystemShareAction()
        // Only Facebook, Twitter and Kakao get a result handler, so the other five types have no
        // entry in this map.
        val shareResultHandlerMap: EnumMap<SocialType, ShareResultHandler?> = EnumMap(
            SocialType::class.java
        )
        shareResultHandlerMap[SocialType.FACEBOOK_TYPE] = FacebookShareResultHandler()
        shareResultHandlerMap[SocialType.TWITTER_TYPE] = TwitterShareResultHandler()
        shareResultHandlerMap[SocialType.KAKAO_TYPE] = KakaoShareResultHandler()
        ShareHandlerRegistry.getInstance().register(shareHandlerMap, shareResultHandlerMap)
    }

    fun shareToFacebook(activity: Activity, roleId: String, roleName: String, roleLevel: String, serverId: String, contentUrl: String) {
        val contentInfo = ShareContent()
        contentInfo.contentUrl = contentUrl
        // A new PlatformShareClient is built on every call, and the role fields travel only inside
        // the callback until the share finishes.
        PlatformShareClient().getShareService(PlatformInfo.Platform.FACEBOOK).share(activity, contentInfo, FacebookShareCallback(activity, roleId, roleName, roleLevel, serverId))
    }

    fun reportShareAction(activity: Activity?, roleId: String, roleName: String, roleLevel: String, serverId: String) {
        // The 4 is only an initial capacity; three string entries are stored.
        val mapParams = Bundle(4)
        // Role and device details are serialized into one JSON string and sent as the single
        // "params" entry.
        val extrasJson = JSONObject()
        extrasJson.put("device", SDKInformation.instance.deviceBrand)
        extrasJson.put("user", UserInformation.instance.loginAccount)
        extrasJson.put("role_name", roleName)
        extrasJson.put("role_id", roleId)
        extrasJson.put("role_level", roleLevel)
        extrasJson.put("sid", serverId)

        mapParams.putString("game_id", SDKInformation.instance.dataMap.getStringData("PRODUCTID"))
        mapParams.putString("params", extrasJson.toString())
        mapParams.putString("action", FB_SHARE_ACTION)

        // 开启协程发送fb分享回调请求
        GlobalScope.launch {
            try {
                // The request is awaited inside the coroutine, so the caller of reportShareAction
                // returns before any response.
                val result = CoroutineNetRequestUtils.getRequestServer(
                    ApiEndpoints.INSTANCE.getSdkExecuteUrl(),
                    RequestEntity.obtain(mapParams)
                )
                // A null result falls through to the warning branch and logs msg as "null".
                val jsonObject = result as JSONObject?
                if (jsonObject != null && jsonObject.optInt("result") == 1) {
                    LogHelper.i(LOG_TAG, "getShareReward callbackSuccess!")
                } else {
                    LogHelper.w(LOG_TAG, "getShareReward fail! msg = " + jsonObject?.optString("msg"))
                }
            } catch (exception: CoroutineNetRequestUtils.CoroutineNetException) {
                // Only CoroutineNetException is caught here; the failure is logged and not
                // retried.
                LogHelper.e(LOG_TAG, "getShareReward callbackError! msg = " + exception.message)
            }
        }
    }

    /**
     * 分享内容回调
     */
    class FacebookShareCallback(private val activity: Activity, private val roleId: String, private val roleName: String, private val roleLevel: String, private val serverId: String) : PlatformShareCallback<Bundle> {

        override fun onSuccess(params: Bundle) {
            // The post id is only logged; the report is sent without it.
            LogHelper.i(LOG_TAG, "requestFBShare onSuccess postId=" + params.getString("postId"))
            GlobalSocialShareManager.reportShareAction(activity, roleId, roleName, roleLevel, serverId)
        }

        override fun onCancel() {
            // A cancel is treated as a failure with code -1.
            onFailure(-1, "user cancel!")
        }

        /**
         * The extra params map is dropped; only the code and message are kept.
         */
        override fun onError(code: Int, msg: String, params: Map<*, *>) {
            onFailure(code, msg)
        }

        override fun onFailure(code: Int, msg: String) {
            // Failures are logged only, so nothing is reported to the server.
            LogHelper.w(LOG_TAG, "facebookShare onFailed code = $code msg = $msg")
        }
    }
}
