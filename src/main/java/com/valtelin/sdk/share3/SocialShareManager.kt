/*
 * Wires the sharing platforms into the share4 SocialShareManager singleton and runs a Facebook
 * share that, on success, asks the server to record the share for reward. registerPlatforms fills
 * two EnumMaps keyed by SocialType, one of share providers and one of result handlers, and passes
 * both on. shareToFacebook starts a ShareAction with a FacebookShareCallback that holds the role
 * details. Only that callback's onSuccess goes on to sendShareRequest, which posts the request
 * from a coroutine and logs the outcome. Nothing is reported back to the caller of
 * shareToFacebook.
 */
package com.valtelin.sdk.share3

import android.app.Activity
import android.os.Bundle
import com.valtelin.sdk.callback7.ResultCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.constants3.ShareContent
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils
import com.valtelin.sdk.core.share.SocialType
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.share.FacebookShare
import com.valtelin.sdk.share.KakaoShare
import com.valtelin.sdk.share.LineShare
import com.valtelin.sdk.share.MessengerShare
import com.valtelin.sdk.share.NaverSimpleShare
import com.valtelin.sdk.share.ShareProvider
import com.valtelin.sdk.share.SystemSimpleShare
import com.valtelin.sdk.share.TwitterShare
import com.valtelin.sdk.share.VkSimpleShare
import com.valtelin.sdk.share2.ShareAction
import com.valtelin.sdk.sharehandler.FbSocialShareHandler
import com.valtelin.sdk.sharehandler.ShareHandler
import com.valtelin.sdk.sharehandler.SocialShareHandler
import com.valtelin.sdk.sharehandler.ThirdPartyShareHandler
import java.util.EnumMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object SocialShareManager {
    private const val logTag = "GlobalSocialShareManager"
    /**
     * Sent as the "action" value in every reward request built by sendShareRequest.
     */
    const val FB_SHARE_ACTION = "fb_share"

    /**
     * New maps are built on each call, so calling it again hands a fresh set of instances to the
     * share4 manager.
     */
    fun registerPlatforms() {
        val shareInfoMap: EnumMap<SocialType, ShareProvider> =
            EnumMap(SocialType::class.java)
        shareInfoMap[SocialType.FACEBOOK_TYPE] = FacebookShare()
        shareInfoMap[SocialType.MESSENGER_TYPE] = MessengerShare()
        shareInfoMap[SocialType.TWITTER_TYPE] = TwitterShare()
        shareInfoMap[SocialType.KAKAO_TYPE] = KakaoShare()
        shareInfoMap[SocialType.LINE_TYPE] = LineShare()
        shareInfoMap[SocialType.VK_TYPE] = VkSimpleShare()
        shareInfoMap[SocialType.NAVER_TYPE] = NaverSimpleShare()
        shareInfoMap[SocialType.SYSTEM_TYPE] = SystemSimpleShare()
        // Only Facebook, Twitter and Kakao get a handler here, while all eight types in the first
        // map get a provider.
        val callbackMap: EnumMap<SocialType, ShareHandler> =
            EnumMap(SocialType::class.java)
        callbackMap[SocialType.FACEBOOK_TYPE] = FbSocialShareHandler()
        callbackMap[SocialType.TWITTER_TYPE] = ThirdPartyShareHandler()
        callbackMap[SocialType.KAKAO_TYPE] = SocialShareHandler()
        // The share4 manager is named in full because this object has the same simple name.
        com.valtelin.sdk.share4.SocialShareManager.getInstance().registerShareHandlers(shareInfoMap, callbackMap)
    }

    fun shareToFacebook(
        activity: Activity,
        roleId: String,
        roleName: String,
        roleLevel: String,
        serverId: String,
        contentUrl: String,
    ) {
        // Only the URL goes into the shared content. The role details never reach the platform and
        // are kept in the callback for the reward request.
        val shareContent = ShareContent().apply {
            this.contentUrl = contentUrl
        }
        ShareAction()
            .setPlatform(PlatformInfo.Platform.FACEBOOK)
            .shareContent(
                activity, shareContent, FacebookShareCallback(
                    activity = activity,
                    roleId = roleId,
                    roleName = roleName,
                    roleLevel = roleLevel,
                    serverId = serverId
                )
            )
    }

    /**
     * Holds the role details from shareToFacebook so that a successful share can be turned into a
     * reward request for that role.
     */
    class FacebookShareCallback(
        private val activity: Activity,
        private val roleId: String,
        private val roleName: String,
        private val roleLevel: String,
        private val serverId: String,
    ) : ResultCallback<Bundle> {
        override fun onSuccess(data: Bundle) {
            // Bundle.getString returns null when the result has no "postId", so the log may show
            // null.
            LogHelper.i(logTag, "requestFBShare onSuccess postId=" + data.getString("postId"))
            // The reward request is sent only after the share succeeds. Failure, cancel and error
            // paths only log.
            sendShareRequest(activity, roleId, roleName, roleLevel, serverId)
        }

        override fun onFailure(code: Int, msg: String) {
            LogHelper.w(logTag, "facebookShare onFailed code = $code msg = $msg")
        }

        override fun onCancel() {
            // A cancel is logged as a failure with code -1.
            onFailure(-1, "user cancel!")
        }

        override fun onError(code: Int, msg: String, ext: Map<String, Any>?) {
            // The ext map is dropped, and only the code and message are logged.
            onFailure(code, msg)
        }
    }

    fun sendShareRequest(
        activity: Activity,
        roleId: String,
        roleName: String,
        roleLevel: String,
        serverId: String,
    ) {
        // The Bundle carries three strings: game_id, params (the JSON below as text) and action.
        val params = Bundle(4)
        // Android's JSONObject.put removes the key when the value is null, so a missing device id
        // or login account leaves its key out of the params JSON.
        val obj = JSONObject()
        obj.put("device", SDKInformation.getInstance().getDeviceId(activity))
        obj.put("user", UserInformation.getInstance().loginAccount)
        obj.put("role_name", roleName)
        obj.put("role_id", roleId)
        obj.put("role_level", roleLevel)
        obj.put("sid", serverId)
        params.putString("game_id", SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
        params.putString("params", obj.toString())
        params.putString("action", FB_SHARE_ACTION)

        // GlobalScope ties the request to no activity or caller, so it runs to completion even
        // after the activity is gone.
        GlobalScope.launch {
            try {
                // Only CoroutineNetException is caught below; any other exception, including a
                // failed cast of the result, escapes the coroutine.
                val result = CoroutineNetRequestUtils.getRequestServer(
                    ApiEndpoints.INSTANCE.getRiverExecutePath(),
                    RequestEntity.obtain(params)
                ) as JSONObject?
                if (result != null && result.optInt("result") == 1) {
                    LogHelper.i(logTag, "getShareReward callbackSuccess!")
                } else {
                    // A null response leaves errMsg null, and the log then shows "msg = null".
                    val errMsg = result?.optString("msg")
                    LogHelper.w(logTag, "getShareReward fail! msg = $errMsg")
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(logTag, "getShareReward callbackError! msg = ${e.message}")
            }
        }
    }
}
