/*
 * Bridges calls from SDK web pages into native SDK features. Each public method takes the page's
 * JSON argument string and reads fields such as the reply function name under "callback". It then
 * hands the work to login, binding, sharing, purchase, captcha, push, popup or diagnosis managers,
 * and replies through FinishListener.onFinished(callbackMethod, json), mostly as a JSParams object
 * serialized by Gson. Login and bind requests run as coroutines on the main thread, and
 * buildPlatBindInfo turns their results into a full snapshot of platform bindings read from the
 * GlobalUserInformation and UserInformation singletons; the game may also be told through
 * callbacks registered in SDKCallbackInstance. When the argument string cannot be parsed, most
 * methods log and return without calling back.
 */
package com.valtelin.sdk.account

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.facebook.AccessToken
import com.valtelin.sdk.activity.ActivityFinisher
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.common.utils.ToastUtil
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.callback.SDKCallbackInstance.SDKCallbackType
import com.valtelin.sdk.core.firebase.api.FirebaseWrapper
import com.valtelin.sdk.core.firebase.model.DetectResultInfo
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.monitor.WebOperationTrackManager
import com.valtelin.sdk.core.monitor.constants.CallLoginType
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.core.share.SocialType
import com.valtelin.sdk.core.webveiew.SDKWebView
import com.valtelin.sdk.core.webveiew.model.WebviewOptions
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.data2.CaptchaVerifyResult
import com.valtelin.sdk.data2.GlobalUserInformation
import com.valtelin.sdk.cache2.VideoConfigHolder
import com.valtelin.sdk.compress.CompressVideoConfig
import com.valtelin.sdk.diagnosis.DiagnosisManager
import com.valtelin.sdk.bind.GlobalLoginManager
import com.valtelin.sdk.popup.PopupManager
import com.valtelin.sdk.envreport.GlobalEnvReportTask
import com.valtelin.sdk.global.login.model.BindInfo
import com.valtelin.sdk.global.login.model.JsUserInfo
import com.valtelin.sdk.global.login.model.PlatBindInfo
import com.valtelin.sdk.global.share.SharePanelDialog
import com.valtelin.sdk.global.webview.model.JSParams
import com.valtelin.sdk.global.utils.GlobalResourceProvider
import com.valtelin.sdk.fcm.PushDetectManager
import com.valtelin.sdk.agreement.WebViewHelper
import com.valtelin.sdk.helper.PurchaseResultHelper
import com.valtelin.sdk.helper.MarketUtils
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.score.rate.RateProcessor
import com.valtelin.sdk.event.EventData
import com.valtelin.sdk.global.purchase.manager.sync.EnrichmentPageConfig
import com.valtelin.sdk.locale.CaptchaManager
import com.valtelin.sdk.login.GlobalLoginDao
import com.valtelin.sdk.loginui.LoginViewFactory
import com.valtelin.sdk.purchase2.PurchaseBusinessFactory
import com.valtelin.sdk.share4.ShareHelper
import com.valtelin.sdk.share4.SocialShareManager
import com.valtelin.sdk.sharing.ShareParams
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.video.VideoCompressManager

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.callback.ResultCallback3
import com.valtelin.sdk.bind.GlobalBindManager
import com.valtelin.sdk.share3.PopupFinishListener
import org.json.JSONException

/**
 * Keeps no mutable fields of its own: every piece of shared state lives in singletons such as
 * UserInformation, GlobalUserInformation and SDKCallbackInstance, so the log tag is the only
 * property. The FinishListener type that carries replies to the page comes from ActivityFinisher.
 */
class GlobalJSPresenter : ActivityFinisher() {
    /**
     * Public so that ProductDetailsCallback can log under the same tag through presenter.tag.
     */
    val tag = "GlobalJSPresenter"

    /**
     * JSON field names and fixed codes shared by the bridge methods; a page must send exactly
     * these spellings for a field to be found.
     */
    companion object {
        const val EXTEND_KEY = "extend"
        const val CALLBACK_KEY = "callback"
        const val CODE_KEY = "code"
        const val TYPE_KEY = "type"
        const val RESULT_KEY = "result"
        const val MSG_KEY = "msg"
        const val PW_KEY = "pw"
        const val URL_KEY = "url"
        const val WAY_KEY = "way"
        const val THIRD_TYPE_KEY = "thridType"
        const val GOOGLE_PAY_KEY = "googlePay"
        const val CONTENT_KEY = "content"
        const val LOGIN_DIR_KEY = "loginDir"
        const val TITLE_KEY = "title"
        const val APPEND_PARAMS_KEY = "appendParams"
        const val ACCOUNT_KEY = "account"
        const val IS_BIND_PHONE_KEY = "IS_BIND_PHONE"
        const val CHECK_BIND_KEY = "checkIsBind"
        const val PHONE_CODE_KEY = "phoneCode"
        const val IS_SUBS_GAME_KEY = "isSubGameNews"
        const val IS_BIND_EMAIL_KEY = "IS_BIND_EMAIL"
        const val PHONE_USER_TYPE = "phone"
        const val MAIL_USER_TYPE = "email"
        private const val FLAG_ON = "1"
        const val BIT_RATE_LEVEL_KEY = "bitRateLevel"
        const val PRESET_LEVEL_KEY = "presetLevel"
        const val BIT_RATE_IN_MBPS_KEY = "bitRateInMbps"
        const val MAX_DURATION_KEY = "maxDuration"
        const val PRODUCT_ID_KEY = "productId"
        private const val UPLOAD_RELATE_ID_KEY = "uploadRelateId"
        const val MAX_SIZE_KEY = "maxSize"
        const val COMPRESS_LOADING_COLOR_KEY = "compressLoadingColor"
        private const val FEEDBACK_ID_KEY = "feedbackId"
        private const val UPLOAD_ID_KEY = "uploadId"
        private const val TOKEN_KEY = "token"
        const val IS_REFUSED_CLOSED_KEY = "isRefusedClosed"
        private const val PAGE_ORIENTATION_KEY = "pageOrientation"
        const val IS_TRANSPARENT_KEY = "isTransparent"
        const val IS_FAILED_KEY = "isFailed"
        const val REMARK_KEY = "remark"
        const val ACTIVITY_ID_KEY = "activityId"
        const val CP_PRODUCT_ID_KEY = "cpProductId"
        const val TCA_ACTION_ID_KEY = "tcaActionId"
        const val DEEP_LINK_ID_KEY = "deepLinkId"
        const val PRODUCT_DETAILS_KEY = "productDetails"
        /**
         * These negative codes go into the reply's result field: queryProductDetails sends -17
         * with MISSING_PARAM_MSG for an empty argument, and ProductDetailsCallback sends -18 when
         * it cannot serialize a product map.
         */
        const val ERROR_CODE_INVALID_JSON = -16
        const val ERROR_CODE_MISSING_PARAM = -17
        const val ERROR_CODE_18 = -18
        const val ERROR_CODE_19 = -19
        const val ERROR_CODE_20 = -20
        const val INVALID_JSON_MSG = "非法JSON参数！"
        const val MISSING_PARAM_MSG = "参数不完整，缺少必要参数！"
        const val UID_KEY = "uid"
        const val LOGIN_ACCOUNT_KEY = "loginAccount"
        const val ROLE_ID_KEY = "role_id"
        const val BIND_DATA_KEY = "bindData"
        const val ROLE_LEVEL_KEY = "role_level"
        const val ROLE_NAME_KEY = "role_name"
        const val PURCHASE_TYPE_KEY = "purchaseType"
        const val IAP_ACTIVITY_TYPE_KEY = "iapActivityType"
        const val LOTTERY_KEY = "lottery"
        const val SERVER_NAME_KEY = "server_name"
        const val SERVER_SID_KEY = "server_sid"

        /**
         * Runs once, when the companion is first initialized, only to log that event.
         */
        init {
            LogHelper.d("GlobalJSPresenter", "<clinit>")
        }
    }

    /**
     * Maps the page's two-letter platform code to a UserType, e.g. "ln" gives LINE_TYPE. Any
     * unknown or empty code, such as "gc" or "", gives NULL_TYPE, which the bind and switch paths
     * then pass on unchanged.
     */
    private fun toUserType(type: String): UserType {
        LogHelper.d(tag, "toUserType type=$type")
        return when (type) {
            "fb" -> UserType.FACEBOOK_TYPE
            "gp" -> UserType.GOOGLE_TYPE
            "tw" -> UserType.TWITTER_TYPE
            "ln" -> UserType.LINE_TYPE
            "hw" -> UserType.HUAWEI_TYPE
            "nv" -> UserType.NAVER_TYPE
            "em" -> UserType.EMAIL_TYPE
            "mg" -> UserType.MIGRATE_CODE
            "vk" -> UserType.VK_TYPE
            "ph" -> UserType.PHONE_TYPE
            else -> UserType.NULL_TYPE
        }
    }

    /**
     * Builds share content from the page's JSON and shows SharePanelDialog. The image URI is
     * resolved first, through a callback, so the dialog only appears once ShareHelper.constructUri
     * reports back. The result chosen in the panel reaches the page through BindJsCallback.
     */
    fun showSharePanel(
        activity: Activity,
        jsonParams: String?,
        callback: FinishListener
    ) {
        LogHelper.d(tag, "showSharePanel activity=$activity jsonParams=$jsonParams callback=$callback")
        val params: JSONObject
        try {
            params = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "showSharePanel Exception = $e")
            return
        }
        // The value is lowercased with the default locale before lookup, so "LINE" and "line" are
        // looked up the same way; a missing field becomes an empty string through optString.
        val socialType = SocialType.toSocialType(params.optString("socialType").lowercase(Locale.getDefault()))
        val text = params.optString("text")
        val imageUrl = params.optString("imageUrl")
        val imageBase64Str = params.optString("imageBase64Str")
        val link = params.optString("link")
        // Either the Base64 image or the image URL may be empty, and the URI handed to onFinish
        // may be null; it is passed into ShareParams as it comes.
        ShareHelper.constructUri(activity, imageBase64Str, imageUrl, object : ShareHelper.ShareCallback {
            override fun onFinish(uri: Uri?) {
                LogHelper.d(
                    tag,
                    "shareToSocialAPP socialType = $socialType" +
                            ", text = $text" +
                            ", imageUrl = $imageUrl" +
                            ", imageUri = $uri" +
                            ", link = $link"
                )
                // BindJsCallback gets the whole params object so that it can read the reply
                // function name at the moment the panel finishes.
                val shareParams = ShareParams(text, link, imageUrl, uri, BindJsCallback(params, callback))
                SharePanelDialog(activity, shareParams).show()
            }
        })
    }

    /**
     * Tells the game about a bind change through the ACCOUNT_BINDINFO callback. With no such
     * callback registered, nothing is sent and nothing is tracked. The map carries the current
     * login from UserInformation plus msg, which may be null.
     */
    private fun callbackAccountBindInfo2Game(userType: UserType?, msg: String?) {
        LogHelper.d(tag, "callbackAccountBindInfo2Game userType=$userType msg=$msg")
        if (SDKCallbackInstance.getInstance()
                .hasCallback(SDKCallbackType.ACCOUNT_BINDINFO)
        ) {
            val callback = SDKCallbackInstance.getInstance()
                .getCallback(SDKCallbackType.ACCOUNT_BINDINFO)
            // A capacity of 8 holds the five entries put below without resizing.
            val reqInfo = HashMap<String, String?>(8)
            reqInfo["USER_TYPE"] = UserInformation.getInstance().curUserType.toString()
            reqInfo["msg"] = msg
            reqInfo["UID"] = UserInformation.getInstance().userId
            reqInfo["GAME_TOKEN"] = UserInformation.getInstance().gameToken
            reqInfo["TIMESTAMP"] = UserInformation.getInstance().loginTimeStamp
            // userType is used only for this tracking event; USER_TYPE in the map comes from
            // UserInformation.curUserType, not from the argument.
            RiverDataMonitor.getInstance().trackBindCallback(CallLoginType.get(userType))
            // The unchecked cast lets the map, declared with nullable values, be passed to
            // callback2Game, which takes Map<String, String>.
            @Suppress("UNCHECKED_CAST")
            GlobalLoginManager.callback2Game(reqInfo as Map<String, String>, callback)
        }
    }

    /**
     * Builds the same map and uses the same ACCOUNT_BINDINFO callback as
     * callbackAccountBindInfo2Game; bindPlatOnly calls it after a silent bind refresh.
     */
    private fun callbackAccountUnbindInfo2Game(userType: UserType?, msg: String?) {
        LogHelper.d(tag, "callbackAccountUnbindInfo2Game userType=$userType msg=$msg")
        if (SDKCallbackInstance.getInstance()
                .hasCallback(SDKCallbackType.ACCOUNT_BINDINFO)
        ) {
            val callback = SDKCallbackInstance.getInstance()
                .getCallback(SDKCallbackType.ACCOUNT_BINDINFO)
            val reqInfo = HashMap<String, String?>(8)
            reqInfo["USER_TYPE"] = UserInformation.getInstance().curUserType.toString()
            reqInfo["msg"] = msg
            reqInfo["UID"] = UserInformation.getInstance().userId
            reqInfo["GAME_TOKEN"] = UserInformation.getInstance().gameToken
            reqInfo["TIMESTAMP"] = UserInformation.getInstance().loginTimeStamp
            RiverDataMonitor.getInstance().trackBindCallback(CallLoginType.get(userType))
            @Suppress("UNCHECKED_CAST")
            GlobalLoginManager.callback2Game(reqInfo as Map<String, String>, callback)
        }
    }


    /**
     * Replies with only the "callback" field read from params. The argument must still be valid
     * JSON, or no reply is sent.
     */
    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    fun initPopupInfo(
        activity: Activity,
        jsonParams: String?,
        callback: FinishListener
    ) {
        LogHelper.d(tag, "initPopupInfo activity=$activity jsonParams=$jsonParams callback=$callback")
        val params: JSONObject
        try {
            params = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "initPopupInfo Exception = $e")
            return
        }
        // The popup config string from PopupManager is sent as the reply unwrapped, not inside
        // JSParams.
        val result: String = PopupManager.INSTANCE.filterPopupConfig()
        LogHelper.d(tag, "initPopupInfo callback js params = " + result)
        callback.onFinished(params.optString(CALLBACK_KEY), result)
    }

    /**
     * Stores the email and phone bind state sent by a page, then notifies the game. Any type other
     * than "email" or "phone" is ignored. Both bindings are written whatever the type, so a call
     * with type "email" also overwrites the stored phone value.
     */
    fun syncPlatformIdBindInfo(
        activity: Activity?,
        jsonParams: String?
    ) {
        LogHelper.d(tag, "syncPlatformIDBindInfo activity=$activity jsonParams=$jsonParams")
        try {
            val params = JSONObject(jsonParams)
            val type = params.optString(TYPE_KEY)
            if (MAIL_USER_TYPE == type || PHONE_USER_TYPE == type) {
                // If the page sends no data object, both values are null, and null is what gets
                // stored and passed to GlobalLoginDao.
                val data = params.optJSONObject("data")
                val emailBinding = data?.optString(IS_BIND_EMAIL_KEY)
                val phoneBinding = data?.optString(IS_BIND_PHONE_KEY)
                val userType =
                    if (MAIL_USER_TYPE == type) UserType.EMAIL_TYPE else UserType.PHONE_TYPE
                GlobalUserInformation.emailBinding = emailBinding
                // With a null activity the in-memory values are still updated, but GlobalLoginDao
                // is not called.
                activity?.let { GlobalLoginDao.setEmailBindStatus(it, emailBinding) }
                GlobalUserInformation.phoneId = phoneBinding
                activity?.let { GlobalLoginDao.setPhoneBindStatus(it, phoneBinding) }
                // The game callback runs even when data was absent, with the page's msg or "" if
                // none was given.
                callbackAccountBindInfo2Game(
                    userType,
                    params.optString(MSG_KEY)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "syncPlatformIDBindInfo Exception = $e")
        }
    }

    /**
     * Older share entry point. The share is tracked with status "0" before it starts, and the
     * nested ShareCallback tracks "1" on success, so starting and finishing show up as separate
     * events. Any exception, bad JSON included, is only printed, and the page gets no reply.
     */
    @Deprecated("已废弃，转移到shareToSocialAPP")
    fun share(
        activity: Activity?,
        jsonParams: String?,
        callback: FinishListener
    ) {
        LogHelper.d(tag, "share activity=$activity jsonParams=$jsonParams callback=$callback")
        try {
            val params = JSONObject(jsonParams)
            val callbackMethod = params.optString(CALLBACK_KEY)
            val type = params.optString(TYPE_KEY)
            val title = params.optString(TITLE_KEY)
            val url = params.optString(URL_KEY)
            val socialType = SocialType.toSocialType(type)
            RiverDataMonitor.getInstance()
                .trackShare(socialType, "0")
            SocialShareManager.getInstance()
                .share(
                    activity, socialType, title, url, null, null,
                    ShareCallback(socialType, callback, callbackMethod)
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shares straight to one social app, without the panel. When the resource array
     * g1_sdk_third_share_type_array is empty, nothing is shared and the page gets a reply holding
     * only a fixed msg and no result field. Otherwise the image URI is resolved first and the
     * share starts from the callback.
     */
    fun shareToSocialApp(
        activity: Activity,
        jsonParams: String?,
        bindJsCallback: FinishListener
    ) {
        LogHelper.d(tag, "shareToSocialAPP activity=$activity jsonParams=$jsonParams callback=$bindJsCallback")
        val params: JSONObject
        try {
            params = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "showSharePanel Exception = $e")
            return
        }
        val socialType = SocialType.toSocialType(params.optString("socialType").lowercase(Locale.getDefault()))
        val text = params.optString("text")
        val imageUrl = params.optString("imageUrl")
        val imageBase64Str = params.optString("imageBase64Str")
        val link = params.optString("link")
        val callbackMethod = params.optString(CALLBACK_KEY)
        // ResourceUtils.getArrayId finds the array by name, so whether sharing is offered depends
        // on the contents of that named resource.
        val array = activity.resources.getStringArray(
            ResourceUtils.getArrayId(activity, "g1_sdk_third_share_type_array")
        )
        if (array.isEmpty()) {
            val resultMap: MutableMap<String, Any> = HashMap()
            resultMap["msg"] = "当前不支持分享"
            val callbackResult: String = GsonProvider.getGson().toJson(resultMap)
            bindJsCallback.onFinished(callbackMethod, callbackResult)
            return
        }
        ShareHelper.constructUri(activity, imageBase64Str, imageUrl, object : ShareHelper.ShareCallback {
            override fun onFinish(imageUri: Uri?) {
                LogHelper.d(
                    tag,
                    "shareToSocialAPP socialType = $socialType" +
                            ", text = $text" +
                            ", imageUrl = $imageUrl" +
                            ", imageUri = $imageUri" +
                            ", link = $link"
                )
                // The callback here is the package-level ShareCallback, built with this presenter,
                // not the nested ShareCallback class declared below. The nested class's success
                // tracking is therefore not used on this path.
                SocialShareManager.getInstance()
                    .share(
                        activity,
                        socialType,
                        text,
                        link,
                        imageUri,
                        imageUrl,
                        com.valtelin.sdk.account.ShareCallback(this@GlobalJSPresenter, bindJsCallback, callbackMethod)
                    )
            }
        })
    }


    /**
     * Replies with a success snapshot: result 1 with the localized g1_sdk_init_success text, plus
     * all platform bindings and the current user from buildPlatBindInfo.
     */
    fun initPageInfo(
        activity: Activity,
        jsonParams: String,
        callback: FinishListener
    ) {
        LogHelper.d(tag, "initPageInfo activity=$activity jsonParams=$jsonParams callback=$callback")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "initPageInfo Exception = $e")
            return
        }
        val callbackMethod = json.optString(CALLBACK_KEY)
        val msg =
            ResourceUtils.getString(
                activity.applicationContext,
                "g1_sdk_init_success"
            )
        val result = buildPlatBindInfo(activity.applicationContext, 1, msg)
        LogHelper.d(tag, "initPageInfo callback js params = $result")
        callback.onFinished(callbackMethod, result)
    }

    /**
     * Reads every login field the page may send and passes all of them on unchanged to
     * requestSwitchAccount; an absent field becomes an empty string.
     */
    fun switchAccount(
        activity: Activity,
        jsonParams: String,
        callback: FinishListener
    ) {
        LogHelper.d(tag, "switchAccount activity=$activity jsonParams=$jsonParams callback=$callback")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "reward Exception = $e")
            return
        }
        val callbackMethod = json.optString(CALLBACK_KEY)
        val type = json.optString(TYPE_KEY)
        val extend = json.optString(EXTEND_KEY)
        val pwd = json.optString(PW_KEY)
        val account = json.optString(ACCOUNT_KEY)
        val code = json.optString(CODE_KEY)
        val phoneCode = json.optString(PHONE_CODE_KEY)
        val checkBindStatus = json.optString(CHECK_BIND_KEY)
        val isSubNews = json.optString(IS_SUBS_GAME_KEY)
        requestSwitchAccount(
            activity, type, extend, pwd, account, code, phoneCode, checkBindStatus, isSubNews,
            callbackMethod, callback
        )
    }


    /**
     * Reads the platform code under "type" and hands it to requestUnbindAccount; a string that
     * does not parse ends the call with no reply.
     */
    fun unbindAccount(
        activity: Activity,
        jsonParams: String?,
        callback: FinishListener
    ) {
        LogHelper.d(tag, "unbindAccount activity=$activity jsonParams=$jsonParams callback=$callback")
        val params: JSONObject
        try {
            params = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "unbindAccount Exception = $e")
            return
        }
        val callbackMethod = params.optString(CALLBACK_KEY)
        val type: String = params.optString(TYPE_KEY)
        requestUnbindAccount(activity, type, callbackMethod, callback)
    }

    /**
     * Maps the code with toUserType and starts bindPlatOnly. Unlike requestBindAccount, it records
     * no tracking event before starting.
     */
    private fun requestUnbindAccount(
        activity: Activity,
        unbindType: String,
        callbackMethod: String,
        callback: FinishListener
    ) {
        LogHelper.d(
            tag,
            "requestUnbindAccount activity=$activity unbindType=$unbindType" +
                    " callbackMethod=$callbackMethod callback=$callback"
        )
        val userType: UserType = toUserType(unbindType)
        // bindPlatOnly is a suspend function, so it runs in a coroutine on the main thread, and
        // this method returns before the refresh finishes.
        GlobalScope.launch(Dispatchers.Main) {
            bindPlatOnly(activity, userType, callback, callbackMethod)
        }
    }

    /**
     * Reads the platform code under "type", e.g. "gp", and passes it with the reply function name
     * to requestBindAccount.
     */
    fun bindAccount(
        activity: Activity,
        jsonParams: String?,
        callback: FinishListener
    ) {
        LogHelper.d(tag, "bindAccount activity=$activity jsonParams=$jsonParams callback=$callback")
        val params: JSONObject
        try {
            params = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "bindAccount Exception = $e")
            return
        }
        val callbackMethod = params.optString(CALLBACK_KEY)
        val type = params.optString(TYPE_KEY)
        requestBindAccount(activity, type, callbackMethod, callback)
    }

    /**
     * Forwards an analytics event from the page. The whole JSON is turned into plain maps and
     * lists by toMap, then eventName, eventKey and eventValue are picked out. A missing or
     * non-string name or key becomes "", and an eventValue that is not a JSON object becomes an
     * empty map, e.g. {"eventName":"open"} tracks ("open", "", {}).
     */
    fun trackEvent2(jsonParams: String?) {
        LogHelper.d(tag, "trackEvent jsonParams=$jsonParams")
        try {
            val eventMap = JSONObject(jsonParams).toMap()
            val eventName = eventMap["eventName"] as? String ?: ""
            val eventKey = eventMap["eventKey"] as? String ?: ""
            @Suppress("UNCHECKED_CAST")
            val eventValue = eventMap["eventValue"] as? Map<String, Any?> ?: HashMap<String, Any?>(0)
            RiverDataMonitor.getInstance().trackEvent(eventName, eventKey, eventValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Packs the page's login fields into a DataBundle under fixed keys, tracks the login call,
     * then runs the switch on the main thread. The password is masked in the log; every other
     * field is logged as sent.
     */
    private fun requestSwitchAccount(
        activity: Activity, type: String, extend: String,
        pwd: String, account: String, code: String,
        phoneCode: String, checkBindStatus: String, isSubNews: String,
        callbackMethod: String, callback: FinishListener
    ) {
        LogHelper.d(
            tag,
            "requestSwitchAccount activity=$activity type=$type extend=$extend" +
                    " pwd=*** account=$account code=$code phoneCode=$phoneCode checkBindStatus=$checkBindStatus" +
                    " isSubNews=$isSubNews callbackMethod=$callbackMethod callback=$callback"
        )
        val userType = toUserType(type)
        val callLoginType = CallLoginType.get(userType)
        RiverDataMonitor.getInstance().trackCallLogin(callLoginType)
        // Facebook with an access token already present in the Facebook SDK gets behavior 2; every
        // other case gets 1, e.g. type "fb" with no current token gives 1.
        val fbLoginBehavior =
            if (UserType.FACEBOOK_TYPE == userType && AccessToken.getCurrentAccessToken() != null) {
                2
            } else 1
        val loginInfo = DataBundle(9)
        loginInfo.putStringData("USERTYPE", userType.toString())
        loginInfo.putIntData("FB_LOGINBEHAVIOR", fbLoginBehavior)

        // The page's extend value always travels as MIGRATE_CODE and pw as MIGRATE_CODE_PWD,
        // whatever the login type.
        loginInfo.putStringData(
            "MIGRATE_CODE",
            extend
        )
        loginInfo.putStringData(
            "MIGRATE_CODE_PWD",
            pwd
        )
        loginInfo.putStringData(
            "LOGIN_PLATFORM_ACCOUNT",
            account
        )
        loginInfo.putStringData(
            "LOGIN_VERIFY_CODE",
            code
        )
        loginInfo.putStringData(
            "LOGIN_CHECK_IS_BIND",
            checkBindStatus
        )
        loginInfo.putStringData(
            "LOGIN_AREA_CODE",
            phoneCode
        )
        loginInfo.putStringData(
            "LOGIN_SUB_NEWS",
            isSubNews
        )
        // The suspend switchAccount overload runs on the main thread, so its replies, error dialog
        // and finishing of the activity all happen there.
        GlobalScope.launch(Dispatchers.Main) {
            switchAccount(
                activity,
                loginInfo,
                callback,
                callbackMethod,
                userType
            )
        }
    }

    /**
     * Tracks the bind request with the CallLoginType for the platform before bindPlat starts, so
     * the tracking event always comes before any result.
     */
    private fun requestBindAccount(
        activity: Activity,
        bindType: String,
        callbackMethod: String,
        callback: FinishListener
    ) {
        LogHelper.d(
            tag,
            "requestBindAccount activity=$activity bindType=$bindType" +
                    " callbackMethod=$callbackMethod " +
                    "callback=$callback"
        )
        val userType: UserType = toUserType(bindType)
        val callLoginType: String = CallLoginType.get(userType)
        RiverDataMonitor.getInstance().trackCallBind(callLoginType)
        GlobalScope.launch(Dispatchers.Main) {
            bindPlat(activity, userType, callback, callbackMethod)
        }
    }

    /**
     * Short form with an empty sdkPopStatus, so the reply's popup flag is "".
     */
    private fun buildPlatBindInfo(context: Context, result: Int, msg: String?): String {
        LogHelper.d(tag, "buildPlatBindInfo context=$context result=$result msg=$msg")
        return buildPlatBindInfo(context, result, msg, "")
    }

    /**
     * Builds the reply JSON that login and bind pages receive. It holds ten platform entries
     * (code, id, name), the default direct-login URL, the current user, the bind types
     * LoginViewFactory supports, an error code and a popup flag, wrapped in JSParams with a status
     * and msg. msg is passed through unchanged, even when null.
     */
    private fun buildPlatBindInfo(
        context: Context,
        result: Int,
        msg: String?,
        sdkPopStatus: String?
    ): String {
        LogHelper.d(
            tag,
            "buildPlatBindInfo context=$context result=$result msg=$msg sdkPopStatus=$sdkPopStatus"
        )
        // Entries are added in a fixed order, and the page gets them as an array in that order.
        val platBindInfos: MutableList<PlatBindInfo> = ArrayList(10)
        platBindInfos.add(
            PlatBindInfo(
                "gp",
                GlobalUserInformation.googlePlayId,
                GlobalUserInformation.googleName
            )
        )
        platBindInfos.add(
            PlatBindInfo(
                "fb",
                GlobalUserInformation.facebookAccount,
                GlobalUserInformation.facebookName
            )
        )
        platBindInfos.add(
            PlatBindInfo(
                "tw",
                GlobalUserInformation.twitterId,
                GlobalUserInformation.twitterName
            )
        )
        // "gc" is always sent with an empty id and name.
        platBindInfos.add(
            PlatBindInfo(
                "gc",
                "",
                ""
            )
        )
        platBindInfos.add(
            PlatBindInfo(
                "ln",
                GlobalUserInformation.lineId,
                GlobalUserInformation.lineName
            )
        )
        platBindInfos.add(
            PlatBindInfo(
                "nv",
                GlobalUserInformation.naverId,
                GlobalUserInformation.naverName
            )
        )
        platBindInfos.add(
            PlatBindInfo(
                "hw",
                GlobalUserInformation.huaweiId,
                GlobalUserInformation.huaweiName
            )
        )
        platBindInfos.add(
            PlatBindInfo(
                "vk",
                GlobalUserInformation.vkId,
                GlobalUserInformation.vkName
            )
        )
        // The email and phone entries carry the stored bind value as their id and no name;
        // syncPlatformIdBindInfo sets both values.
        platBindInfos.add(
            PlatBindInfo(
                "em",
                GlobalUserInformation.emailBinding,
                ""
            )
        )
        platBindInfos.add(
            PlatBindInfo(
                "ph",
                GlobalUserInformation.phoneId,
                ""
            )
        )
        // Only the second, fourth, fifth and sixth arguments are filled, with server id, role
        // name, user id and login account; the first and third are empty strings.
        val userInfo = JsUserInfo(
            "",
            UserInformation.getInstance().serverId,
            "",
            UserInformation.getInstance().roleName,
            UserInformation.getInstance().userId,
            UserInformation.getInstance().loginAccount
        )
        // The consent fields are added only when GlobalLoginDao reports privacy rule 6; otherwise
        // the user info has none.
        if (GlobalLoginDao.getPrivacyRule(context) == 6) {
            appendDMAStatus(
                userInfo,
                UserInformation.getInstance().dmaType,
                UserInformation.getInstance().dmaStatus
            )
        }
        val bindInfo = BindInfo(
            platBindInfos, WebViewHelper.INSTANCE.getDefaultDirLoginUrl(), userInfo,
            LoginViewFactory.getSupportBindType(context),
            if (result == -901201
                || result == -901301
            ) result.toString() else "",
            if ("1" == sdkPopStatus) "1" else ""
        )
        // e.g. result 1 gives "1", while 0, -901201 or any other value gives "0".
        val resultStatus = if (result == 1) "1" else "0"
        val jsParams = JSParams(bindInfo, resultStatus, msg)
        return GsonProvider.getGson().toJson(jsParams)
    }


    /** Closes the page's activity. */
    fun closeWebview(activity: Activity?) {
        LogHelper.d(tag, "closeWebview activity=$activity")
        finishActivity(activity)
    }

    /** Same as [hideNavContainerBack]; the page's WebView is not needed for the reply. */
    fun hideNavigationView(
        activity: Activity?,
        webView: SDKWebView?,
        jsonParams: String?,
        callback: FinishListener
    ) {
        LogHelper.d(tag, "hideNavigationView activity=$activity webView=$webView")
        hideNavContainerBack(jsonParams, callback)
    }

    /** The star-rating page is done: its activity is closed. */
    fun onWebRateFinished(activity: Activity?, webView: SDKWebView?, jsonParams: String?) {
        LogHelper.d(tag, "onWebRateFinished activity=$activity webView=$webView jsonParams=$jsonParams")
        finishActivity(activity)
    }

    /** Opens the store's review page of this app. */
    fun openStoreRate(activity: Activity?, jsonParams: String?) {
        // A null activity returns without action, since the store call needs both the activity and
        // its package name.
        LogHelper.d(tag, "openStoreRate activity=$activity jsonParams=$jsonParams")
        if (activity == null) {
            return
        }
        // Asks for the in-store rating only, for this app's package, in the store named by
        // SDKInformation.publishStore.
        MarketUtils.openStoreRating(
            activity,
            SDKInformation.getInstance().publishStore,
            RateProcessor.RateProcess.IN_STORE_RATE_ONLY,
            activity.packageName,
            EventData()
        )
    }

    /**
     * Only acknowledges the page. As long as the JSON parses, the reply is always status "1" with
     * no data and an empty msg; every other field is ignored.
     */
    fun hideNavContainerBack(
        jsonParams: String?,
        callback: FinishListener
    ) {
        LogHelper.d(tag, "hideNavContainerBack jsonParams=$jsonParams callback=$callback")
        LogHelper.i(tag, "hideNavContainerBack jsonParams:$jsonParams")
        val params: JSONObject
        try {
            params = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "hideNavContainerBack Exception = $e")
            return
        }
        val callbackMethod = params.optString(CALLBACK_KEY)
        val jsParams = JSParams(null, "1", "")
        val result: String = GsonProvider.getGson().toJson(jsParams)
        LogHelper.d(tag, "hideNavContainerBack callback js params = $result")
        callback.onFinished(callbackMethod, result)
    }


    /**
     * Reports a switch outcome to the game's SWITCH callback. With none registered, nothing is
     * sent and nothing is tracked. Code 1 forwards loginParams through
     * GlobalLoginManager.callback2Game; any other code sends status 0 with only the message, e.g.
     * code 0 with "timeout" gives onResult(0, {msg=timeout}).
     */
    fun switchAccountCallback2Game(
        userType: UserType?,
        code: Int, errorMsg: String,
        loginParams: Map<String, String>
    ) {
        LogHelper.d(
            tag,
            "switchAccountCallback2Game userType=$userType code=$code " +
                    "errorMsg=$errorMsg loginParams=$loginParams"
        )
        val callback = SDKCallbackInstance.getInstance()
            .getCallback(SDKCallbackType.SWITCH)
        if (callback != null) {
            val callLoginType: String = CallLoginType.get(userType)
            RiverDataMonitor.getInstance().trackLoginCallback(callLoginType)
            if (code == 1) {
                GlobalLoginManager.callback2Game(loginParams, callback)
            } else {
                val reqInfo = HashMap<String, String?>(4)
                reqInfo["msg"] = errorMsg
                callback.onResult(0, reqInfo)
            }
        }
    }


    /**
     * The SWITCH callback is read before the coroutine starts, so the game is told through the
     * callback registered at the moment of the call. It may be null, which changeAccount handles.
     */
    fun logout(
        activity: Activity
    ) {
        LogHelper.d(tag, "logout activity=$activity")
        val callback =
            SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.SWITCH)
        GlobalScope.launch(Dispatchers.Main) {
            changeAccount(activity, callback)
        }
    }

    /**
     * Copies the content field to the clipboard and shows a toast. An empty or missing content
     * does nothing: no copy, no toast, and no reply in any case.
     */
    fun copyText(
        activity: Activity,
        jsonParams: String?
    ) {
        LogHelper.d(tag, "copyText activity=$activity jsonParams=$jsonParams")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "copyText Exception = $e")
            return
        }
        val text = json.optString(CONTENT_KEY)
        if (StringUtils.isNotEmpty(text)) {
            CommonUtils.copyToClipboard(activity.applicationContext, text)
            ToastUtil.toastByResName(activity, "g1_sdk_copy_success")
        }
    }

    /**
     * Opens a URL from the page, either in the system browser or in a new SDK WebView, and sends
     * no reply. With both flags set, public params are appended first and the result is then
     * turned into a direct-login URL, so the order of the two steps matters.
     */
    fun openLink(
        activity: Activity,
        jsonParams: String?,
        useBrowser: Boolean
    ) {
        LogHelper.d(
            tag,
            "openLink activity=$activity jsonParams=$jsonParams useBrowser=${if (useBrowser) 1 else 0}"
        )
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "openBrowser Exception = $e")
            return
        }
        var url = json.optString(URL_KEY)
        // Each flag acts only when it reads as 1; optInt also turns the text "1" into 1, and any
        // other value leaves the URL as it is.
        val appendPublicParams = json.optInt(APPEND_PARAMS_KEY, 0)
        if (appendPublicParams == 1) {
            url = WebViewHelper.INSTANCE.appendPublicParams(url)
        }
        val loginSsoDir = json.optInt(LOGIN_DIR_KEY, 0)
        if (loginSsoDir == 1) {
            url = WebViewHelper.INSTANCE.getDirLoginUrl(url)
        }
        if (useBrowser) {
            WebViewUtil.openBrowser(activity, url)
        } else {
            openWebView(activity, json, url)
        }
    }

    /**
     * A null json gives orientation 0 and no transparency, so only the JS method class path goes
     * into the bundle.
     */
    private fun openWebView(
        activity: Activity,
        json: JSONObject?,
        url: String?
    ) {
        LogHelper.d(tag, "openWebView activity=$activity jsonObject=$json url=$url")
        val orientation: Int = json?.optInt(PAGE_ORIENTATION_KEY, 0) ?: 0
        val isTransparent: Int = json?.optInt(IS_TRANSPARENT_KEY, 0) ?: 0
        val bundle = Bundle()
        val path = "com.valtelin.sdk.global.popup.GlobalPermanentPopupJSMethod"
        bundle.putString("JS_METHOD_CLASS_PATH", path)
        // An orientation of 0 means none was given, so the key is left out of the bundle.
        if (orientation != 0) {
            bundle.putInt("WEB_VIEW_ORIENTATION", orientation)
        }
        if (isTransparent == 1) {
            val options: WebviewOptions =
                createTransparentWebviewOptions()
            bundle.putParcelable("WEBVIEW_OPTIONS", options)
        }
        WebViewHelper.INSTANCE.openWebViewWithParams(activity, url, bundle)
    }

    /**
     * Options for a transparent page: no toolbar and no progress bar, a progress dialog instead,
     * and the back action finishes the page.
     */
    private fun createTransparentWebviewOptions(): WebviewOptions {
        LogHelper.d(tag, "createTransparentWebviewOptions")
        val options = WebviewOptions()
        options.setTransparent(true)
        options.setBackToFinish(true)
        options.setHideToolbar(true)
        options.setHideProgressBar(true)
        options.setShowProgressDialog(true)
        return options
    }

    /**
     * Only way "googlePay" goes to the store purchase flow; any other value, a missing one
     * included, opens the third-party recharge page.
     */
    fun openRecharge(
        activity: Activity,
        jsonParams: String?,
        purchaseInfo: PurchaseInfo?,
        pageConfig: EnrichmentPageConfig? = null
    ) {
        LogHelper.d(tag, "openRecharge activity=$activity jsonParams=$jsonParams purchaseInfo=$purchaseInfo")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "openRecharge Exception = $e")
            return
        }
        val channel: String = json.optString(WAY_KEY)
        // The match is exact and case-sensitive, so "GooglePay" also goes to the third-party page.
        if ((GOOGLE_PAY_KEY == channel)) {
            openStoreRecharge(activity, purchaseInfo)
        } else {
            openThirdRecharge(activity, purchaseInfo, pageConfig)
        }
    }

    /**
     * Tracks the third-party choice, then opens the RECHARGE web page with purchase_info and
     * pageConfig in its extras; either value may be null.
     */
    private fun openThirdRecharge(
        activity: Activity,
        purchaseInfo: PurchaseInfo?,
        pageConfig: EnrichmentPageConfig?
    ) {
        LogHelper.d(tag, "openThirdRecharge activity=$activity purchaseInfo=$purchaseInfo")
        RiverDataMonitor.getInstance()
            .trackConcretePurchase(purchaseInfo, "purchase_select", "click_third")
        val bundle = Bundle(4)
        bundle.putSerializable("purchase_info", purchaseInfo)
        // The recharge page reads the page config back from its extras under "pageConfig".
        bundle.putSerializable("pageConfig", pageConfig)
        WebViewHelper.INSTANCE.openWebViewWithExtras(activity, WebViewUtil.WebType.RECHARGE, bundle, bundle)
    }

    /**
     * Moves from the web page to the store flow. It tags the purchase with channelSource
     * "thirdPage", opens the purchase activity, removes the WEBVIEW callback and then finishes
     * this activity.
     */
    private fun openStoreRecharge(
        activity: Activity,
        purchaseInfo: PurchaseInfo?
    ) {
        LogHelper.d(tag, "openStoreRecharge activity=$activity purchaseInfo=$purchaseInfo")
        RiverDataMonitor.getInstance()
            .trackConcretePurchase(purchaseInfo, "purchase_select", "click_iap")
        // A null purchaseInfo skips the tag but is still passed on to openPurchaseActivity.
        purchaseInfo?.channelSource = "thirdPage"
        // If purchaseBusiness is null, no purchase is opened, but the WEBVIEW callback is still
        // removed and the activity still finishes.
        val business = purchaseBusiness
        business?.openPurchaseActivity(activity, purchaseInfo)
        SDKCallbackInstance.getInstance().removeCallback(SDKCallbackType.WEBVIEW)
        activity.finish()
    }

    /**
     * ticket and randstr are both required: getString throws when either is missing, and
     * CaptchaManager then gets no result at all, only a log line.
     */
    fun captchaVerifySuccess(activity: Activity?, jsonParams: String?) {
        LogHelper.d(tag, "captchaVerifySuccess activity=$activity jsonParams=$jsonParams")
        try {
            val json = JSONObject(jsonParams)
            val ticket = json.getString("ticket")
            val randStr = json.getString("randstr")
            LogHelper.i(
                tag,
                "captchaVerifySuccess,ticket:$ticket，randstr：$randStr"
            )
            // The SUCCESS code marks the result, and the ticket and random string ride along for
            // CaptchaManager.
            val verifyResponse = CaptchaVerifyResult(CaptchaVerifyResult.SUCCESS.code)
            verifyResponse.ticket = ticket
            verifyResponse.randStr = randStr
            CaptchaManager.handleCaptchaResult(activity, verifyResponse)
        } catch (e: Exception) {
            LogHelper.e(tag, "captchaVerifySuccess Exception = $e")
        }
    }

    /**
     * Fields are renamed on the way: appid becomes sessionId, errorCode becomes signature, and
     * errorMessage becomes extraData. All three are required; a missing one throws, and
     * CaptchaManager is then not told.
     */
    fun captchaVerifyFailed(activity: Activity?, jsonParams: String?) {
        LogHelper.d(tag, "captchaVerifyFailed activity=$activity jsonParams=$jsonParams")
        try {
            val json = JSONObject(jsonParams)
            val sessionId = json.getString("appid")
            val signature = json.getString("errorCode")
            val errorMsg = json.getString("errorMessage")
            val verifyResponse = CaptchaVerifyResult(CaptchaVerifyResult.FAIL.code)
            verifyResponse.sessionId = sessionId
            verifyResponse.signature = signature
            verifyResponse.extraData = errorMsg
            CaptchaManager.handleCaptchaResult(activity, verifyResponse)
            LogHelper.i(
                tag,
                "captchaVerifyFailed,appid:" + sessionId + "，errorCode：" + signature
                        + "，errorMessage：" + errorMsg
            )
        } catch (e: Exception) {
            LogHelper.e(tag, "captchaVerifyFailed Exception = $e")
        }
    }

    /**
     * Needs only appid, which the cancel result carries as sessionId; without it, nothing is sent
     * to CaptchaManager.
     */
    fun captchaVerifyCancel(activity: Activity?, jsonParams: String?) {
        LogHelper.d(tag, "captchaVerifyCancel activity=$activity jsonParams=$jsonParams")
        try {
            val json = JSONObject(jsonParams)
            val sessionId = json.getString("appid")
            val verifyResponse = CaptchaVerifyResult(CaptchaVerifyResult.CANCEL.code)
            verifyResponse.sessionId = sessionId
            CaptchaManager.handleCaptchaResult(activity, verifyResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "captchaVerifyCancel Exception = $e")
        }
    }

    /**
     * hasRedDot 1 turns the dot on; 0, a missing field or any other number turns it off. The
     * change goes to the default config of the UI adapter from GlobalResourceProvider.
     */
    fun updateRedDot(activity: Activity?, jsonParams: String?) {
        LogHelper.d(tag, "updateRedDot activity=$activity jsonParams=$jsonParams")
        try {
            val json = JSONObject(jsonParams)
            val status = json.optInt("hasRedDot")
            val hasRedDot = 1 == status
            val redDotManager = GlobalResourceProvider.INSTANCE.getUiAdapter().getDefaultConfig()
            redDotManager.onRedDotChanged(hasRedDot)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "updateRedDot Exception = $e")
        }
    }

    /**
     * Starts network diagnosis for the activity; no arguments are read and nothing is sent back to
     * the page.
     */
    fun startNetDetect(activity: Activity) {
        LogHelper.d(tag, "startNetDetect activity=$activity")
        DiagnosisManager.start(activity)
    }

    /**
     * The raw string is passed on without parsing, so WebOperationTrackManager gets whatever the
     * page sent.
     */
    fun pushOpStack(jsonParams: String?) {
        LogHelper.d(tag, "pushOpStack jsonParams=$jsonParams")
        WebOperationTrackManager.getInstance().addOperation(jsonParams)
    }

    /**
     * Runs the push-guide step named by type. The outcome returns to the page through
     * StatusCallback as {"result":"<status>"}.
     */
    fun pushGuideOperate(
        activity: Activity,
        jsonParams: String?,
        callback: FinishListener
    ) {
        LogHelper.d(tag, "pushGuideOperate activity=$activity jsonParams=$jsonParams callback=$callback")
        try {
            val params = JSONObject(jsonParams)
            val callbackMethod = params.optString(CALLBACK_KEY)
            val type = params.optString(TYPE_KEY)
            PushDetectManager.getInstance().guidePushOperate(
                activity,
                type,
                StatusCallback(callback, callbackMethod)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "pushGuideOperate Exception = $e")
        }
    }

    /**
     * Requests a diagnosis log upload. feedbackId, uploadId and token must all be non-empty, or
     * the call only logs and returns. feedbackId is sent under the key uploadRelateId, and the
     * other two under their own names.
     */
    fun uploadLog(activity: Activity, jsonParams: String?) {
        LogHelper.d(tag, "uploadLog activity=$activity jsonParams=$jsonParams")
        try {
            val params = JSONObject(jsonParams)
            val feedbackId = params.optString(FEEDBACK_ID_KEY)
            val uploadId = params.optString(UPLOAD_ID_KEY)
            val token = params.optString(TOKEN_KEY)
            if (StringUtils.isEmpty(feedbackId) || StringUtils.isEmpty(uploadId) || StringUtils.isEmpty(token)) {
                LogHelper.e(tag, "uploadLog Exception 参数为空")
                return
            }
            val uploadParams = JSONObject()
            uploadParams.put(UPLOAD_RELATE_ID_KEY, feedbackId)
            uploadParams.put(UPLOAD_ID_KEY, uploadId)
            uploadParams.put(TOKEN_KEY, token)
            DiagnosisManager.submitLog(activity, uploadParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "uploadLog Exception = $e")
        }
    }

    /**
     * Passes the raw string to WebOperationTrackManager as a third-party pay result, without
     * parsing it here.
     */
    fun changeStoreStatus(jsonParams: String?) {
        LogHelper.d(tag, "changeStoreStatus jsonParams=$jsonParams")
        WebOperationTrackManager.getInstance().reportThirdPartPayResult(jsonParams)
    }

    /**
     * Records the same purchase_select / click_third event as openThirdRecharge, without opening
     * any page.
     */
    fun trackSelectThird(purchaseInfo: PurchaseInfo?, pageConfig: EnrichmentPageConfig? = null) {
        LogHelper.d(tag, "trackSelectThird purchaseInfo=$purchaseInfo")
        RiverDataMonitor.getInstance()
            .trackConcretePurchase(purchaseInfo, "purchase_select", "click_third")
    }

    /**
     * Stores the page's video compression settings in VideoConfigHolder. A missing field gets its
     * default: preset 1, bit-rate level 3, 0 Mbps, max duration 2, max size 400 and an empty
     * loading color. For example, {"maxSize":100} keeps every default except a size of 100.
     */
    fun compressVideoConfig(jsonParams: String?) {
        LogHelper.d(tag, "compressVideoConfig jsonParams=$jsonParams")
        try {
            val json = JSONObject(jsonParams)
            val presetLevel = json.optInt(PRESET_LEVEL_KEY, 1)
            val bitRateLevel = json.optInt(BIT_RATE_LEVEL_KEY, 3)
            val bitRateInMbps = json.optInt(BIT_RATE_IN_MBPS_KEY, 0)
            val maxDuration = json.optInt(MAX_DURATION_KEY, 2)
            val maxSize = json.optInt(MAX_SIZE_KEY, 400)
            val loadingColor = json.optString(COMPRESS_LOADING_COLOR_KEY, "")
            val config = CompressVideoConfig(presetLevel, bitRateLevel, bitRateInMbps)
            config.setMaxDuration(maxDuration)
            config.setMaxSize(maxSize)
            config.setLoadingColor(loadingColor)
            VideoConfigHolder.setConfig(config)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "compressVideoConfig Exception = $e")
        }
    }

    /**
     * Asks PushDetectManager to run a push check. Only onSuccess is overridden here, so the page
     * gets a reply only when the detection succeeds; a JSON error is logged with no reply.
     */
    fun pushDetect(
        activity: Activity,
        jsonParams: String?,
        callback: FinishListener
    ) {
        LogHelper.d(tag, "pushDetect activity=$activity jsonParams=$jsonParams callback=$callback")
        try {
            val params = JSONObject(jsonParams)
            val callbackMethod = params.optString(CALLBACK_KEY)
            PushDetectManager.getInstance().detect(
                activity,
                object : PushDetectManager.DetectCallback<DetectResultInfo> {
                    // The detect result becomes the JSParams data, with status "1" and an empty
                    // msg.
                    override fun onSuccess(result: DetectResultInfo) {
                        val jsParams = JSParams(
                            result,
                            "1",
                            ""
                        )
                        // This local shadows the DetectResultInfo parameter with the serialized
                        // JSON string.
                        val result: String = GsonProvider.getGson().toJson(jsParams)
                        LogHelper.d(tag, "pushDetect callback js params = $result")
                        callback.onFinished(callbackMethod, result)
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "pushDetect Exception = $e")
        }
    }

    /**
     * Reports the notification permission state through ResultStatusCallback, whose reply has the
     * same {"result":"<status>"} shape as StatusCallback.
     */
    fun checkNoticePerm(
        activity: Activity,
        jsonParams: String?,
        callback: FinishListener
    ) {
        LogHelper.d(tag, "checkNoticePerm activity=$activity jsonParams=$jsonParams callback=$callback")
        try {
            val params = JSONObject(jsonParams)
            val callbackMethod = params.optString(CALLBACK_KEY)
            PushDetectManager.getInstance().checkNoticePermission(
                activity,
                ResultStatusCallback(callback, callbackMethod)
            )
        } catch (e: Exception) {
            LogHelper.e(tag, "checkNoticePerm Exception = $e")
        }
    }

    //打开通知系统设置
    fun openAppSystemSetting(activity: Activity?) {
        // Opens the system notification settings; an exception is logged by its message only and
        // is not reported to the page.
        LogHelper.d(tag, "openAppSystemSetting activity=$activity")
        try {
            PushDetectManager.getInstance().openNoticePermission(activity)
        } catch (e: Exception) {
            LogHelper.e(tag, "openAppSystemSetting = " + e.message)
        }
    }

    /**
     * Both setters are called through ?., so a null userInfo leaves nothing changed.
     */
    private fun appendDMAStatus(userInfo: JsUserInfo?, dmaType: String, dmaStatus: String) {
        LogHelper.d(tag, "appendDMAStatus userInfo=$userInfo type=$dmaType status=$dmaStatus")
        userInfo?.setConsentType(dmaType)
        userInfo?.setConsentMode(dmaStatus)
    }

    /**
     * 游戏内查看协议
     */
    fun viewProtocolFinish(
        context: Context,
        jsonParams: String?
    ) {
        // Applies the consent mode returned by the page. It stores the value with setDMAStatus,
        // reports it under dmaType in an environment report, and sets it on Firebase. An absent
        // consentMode is applied as "" in all three places.
        LogHelper.d(tag, "viewProtocolFinish context=$context jsonParams=$jsonParams")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "viewProtocolFinish Exception = $e")
            return
        }
        val dmaStatus = json.optString("consentMode")
        UserInformation.getInstance().setDMAStatus(dmaStatus)
        val infoMap: MutableMap<String, Any?> = HashMap(2)
        infoMap["dmaType"] = dmaStatus
        GlobalEnvReportTask().reportWithAppendParams(context, infoMap)
        FirebaseWrapper.getInstance().setFirebaseConsentMode(context, dmaStatus)
    }

    /**
     * 跟踪websdk页面加载数据
     */
    fun trackLoadTime(
        jsonParams: String,
        webView: SDKWebView?
    ) {
        // Sends the page's load timing as a nested map. If the page gave no url key, the WebView's
        // current URL is filled in, and if that is null too, the map goes without one. Errors are
        // only printed.
        LogHelper.d(tag, "trackLoadTime jsonParams=$jsonParams webView=$webView")
        LogHelper.i(tag, "trackLoadTime params = $jsonParams")
        try {
            val json = JSONObject(jsonParams)
            val result = json.toMap()
            if (result["url"] == null && webView != null) {
                val url = webView.url
                if (url != null) {
                    result["url"] = url
                }
            }
            RiverDataMonitor.getInstance().trackWebLoadTime(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    fun onPopupWindowFinished(
        activity: Activity?,
        webView: SDKWebView?,
        jsonParams: String?
    ) {
        LogHelper.d(
            tag,
            "onPopupWindowFinished activity=$activity webView=$webView jsonParams=$jsonParams"
        )
        // isRefusedClosed is true only when the string parses and its field equals 1. A null or
        // malformed string counts as false, and PopupManager is told either way.
        val isRefusedClosed = try {
            if (jsonParams != null) JSONObject(jsonParams).optInt(IS_REFUSED_CLOSED_KEY) == 1 else false
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "onPopupWindowFinished Exception = $e")
            false
        }
        PopupManager.INSTANCE.onPopupWindowFinished(activity, webView, isRefusedClosed)
    }


    /**
     * Finishes the activity first and then reports the window close; if finishing throws, the
     * report is skipped and only logged.
     */
    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    fun gmoCloseScreen(activity: Activity) {
        LogHelper.d(tag, "gmoCloseScreen activity=$activity")
        try {
            finishActivity(activity)
            PopupManager.INSTANCE.reportCloseWindow()
        } catch (ex: java.lang.Exception) {
            LogHelper.e(tag, "gmoCloseScreen Exception = $ex")
        }
    }

    /**
     * The raw string is passed to PopupManager without parsing.
     */
    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    fun notifyVisit(jsonParams: String?) {
        LogHelper.d(tag, "notifyVisit jsonParams=$jsonParams")
        PopupManager.INSTANCE.reportVisit(jsonParams)
    }

    /**
     * checked 1 means true; days, popupIds and popupEvent are passed through, as 0 or "" when
     * missing. A null activity is passed on as is.
     */
    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    fun hideWindowWithinDays(activity: Activity?, jsonParams: String?) {
        LogHelper.d(tag, "hideWindowWithinDays activity=$activity jsonParams=$jsonParams")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "hideWindowWithinDays Exception = $e")
            return
        }
        val checked = json.optInt("checked")
        val days = json.optInt("days")
        val popupIds = json.optString("popupIds")
        val popupEvent = json.optString("popupEvent")
        PopupManager.INSTANCE.hideWithinDays(activity, checked == 1, days, popupIds, popupEvent)
    }

    /**
     * Calls release on VideoCompressManager for this activity; failures are logged and not sent to
     * the page.
     */
    fun clearVideoCache(activity: Activity) {
        LogHelper.d(tag, "clearVideoCache activity=$activity")
        try {
            VideoCompressManager.INSTANCE.release(activity)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            LogHelper.e(tag, "clearVideoCache Exception = ${e.message}")
        }
    }


    /**
     * Converts a JSONObject into a LinkedHashMap, so key order is kept, and recurses so that
     * nested objects become maps and arrays become lists. Other values, such as numbers and
     * JSONObject.NULL, stay as org.json returns them. For example, {"a":[1,{"b":2}]} gives {a=[1,
     * {b=2}]}.
     */
    private fun JSONObject.toMap(): MutableMap<String, Any?> {
        LogHelper.d(tag, "toMap \$this\$toMap=" + this)
        val result: MutableMap<String, Any?> = LinkedHashMap()
        for (it in keys()) {
            // get cannot miss here, because each key comes from keys().
            var value = get(it)
            if (value is JSONArray) {
                value = value.toList()
            } else if (value is JSONObject) {
                value = value.toMap()
            }
            result[it] = value
        }
        return result
    }

    /**
     * Array counterpart of toMap. It is called from toMap and from itself, so nesting of any depth
     * is converted.
     */
    private fun JSONArray.toList(): List<Any?> {
        LogHelper.d(tag, "toList \$this\$toList=" + this)
        val result: MutableList<Any?> = ArrayList()
        for (i in 0 until length()) {
            var value = get(i)
            if (value is JSONArray) {
                value = value.toList()
            } else if (value is JSONObject) {
                value = value.toMap()
            }
            result.add(value)
        }
        return result
    }

    /**
     * 查询商品信息
     */
    /** Same as [queryProductDetails] for one product. */
    fun queryProduct(
        context: Context?,
        callbackMethod: String,
        purchaseType: String,
        productId: String,
        callback: FinishListener
    ) {
        // A productId that contains commas is split into a list here too, because the same path
        // handles both cases.
        queryProductDetails(context, callbackMethod, purchaseType, productId, callback)
    }

    /**
     * Queries store product details for a comma-separated id list and replies through
     * ProductDetailsCallback. An empty callbackMethod or productIds gets result -17 with
     * MISSING_PARAM_MSG; with an empty callbackMethod, that reply goes to a function named "".
     */
    fun queryProductDetails(
        context: Context?,
        callbackMethod: String,
        purchaseType: String,
        productIds: String,
        callback: FinishListener
    ) {
        LogHelper.d(
            tag,
            "queryProductDetails context=$context callbackMethod=$callbackMethod " +
                    "purchaseType=$purchaseType productIds=$productIds" +
                    " callback=$callback"
        )
        LogHelper.i(tag, "queryProductDetails callbackMethod = $callbackMethod productIds: $productIds")
        if (callbackMethod.isEmpty()) {
            LogHelper.w(tag, "queryProductDetails callbackMethod is empty!")
            sendErrorResponse(
                callback,
                callbackMethod,
                ERROR_CODE_MISSING_PARAM,
                MISSING_PARAM_MSG
            )
            return
        }
        if (productIds.isEmpty()) {
            LogHelper.w(tag, "queryProductDetails productIds is empty!")
            sendErrorResponse(
                callback,
                callbackMethod,
                ERROR_CODE_MISSING_PARAM,
                MISSING_PARAM_MSG
            )
            return
        }
        // purchaseType "2" selects type 2, and any other value selects 1, e.g. "" or "3" both give
        // 1.
        val iapActivityType =
            if ("2" == purchaseType) 2 else 1
        // toSet drops duplicates and keeps the first order, e.g. "a,b,a" queries [a, b]. "a,,b"
        // keeps an empty id between them, since split keeps empty parts.
        val productIdList = if (productIds.contains(",")) {
            productIds.split(",").toSet()
        } else {
            setOf(productIds)
        }
        // Looked up once here and used by ProductDetailsCallback as the fallback text whenever the
        // store gives no message.
        val queryException: String = ResourceUtils.getString(context, "r1_gp_query_exception")
        PurchaseBusinessFactory.getDefaultBusiness().querySkuDetails(
            context,
            iapActivityType,
            productIdList.toMutableList(),
            ProductDetailsCallback(
                callback,
                callbackMethod,
                this,
                queryException
            )
        )
    }

    /**
     * Error reply shape for the product query: result holds the code as a number, msg holds the
     * text, and productDetails is an empty string. For example, code -17 gives
     * {"result":-17,"msg":"...","productDetails":""}.
     */
    private fun sendErrorResponse(
        callback: FinishListener,
        callbackMethod: String,
        errorCode: Int,
        errorMsg: String
    ) {
        LogHelper.d(
            tag,
            "sendErrorResponse callback=$callback callbackMethod=$callbackMethod" +
                    " errorCode=$errorCode errorMsg=$errorMsg"
        )
        val jsonObject = JSONObject()
        jsonObject.put(RESULT_KEY, errorCode)
        jsonObject.put(MSG_KEY, errorMsg)
        jsonObject.put(PRODUCT_DETAILS_KEY, "")
        callback.onFinished(callbackMethod, jsonObject.toString())
    }

    /**
     * 发起支付
     */
    fun startPurchase(
        context: Context?,
        callbackMethod: String,
        purchaseInfo: PurchaseInfo?,
        callback: FinishListener
    ) {
        // Registers a PURCHASE callback wrapping PurchaseCallback, tracks the call, and only then
        // opens the purchase activity, so the callback is already in place when the purchase
        // starts.
        LogHelper.d(
            tag,
            "startInAppPurchase context=$context callbackMethod=$callbackMethod" +
                    " purchaseInfo=$purchaseInfo callback=$callback"
        )
        LogHelper.i(tag, "startInAppPurchase callbackMethod = $callbackMethod purchaseInfo = $purchaseInfo")
        // as? gives null for an Application or any other non-Activity context instead of throwing,
        // and that null is passed to both calls below.
        val activity: Activity? = context as? Activity
        val sdkCallback: SDKCallback = PurchaseResultHelper.createCallback(
            activity, purchaseInfo, -1,
            PurchaseCallback(purchaseInfo, callback, callbackMethod)
        )
        SDKCallbackInstance.getInstance()
            .setCallback(SDKCallbackType.PURCHASE, sdkCallback)
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo)
        PurchaseBusinessFactory.getDefaultBusiness().openPurchaseActivity(activity, purchaseInfo)
    }

    /**
     * Turns an SDK status into the reply {"result":"<code>"}, with the code as a string. The
     * params map is not included.
     */
    class StatusCallback (private val callback: ActivityFinisher.FinishListener,
                          private val callbackMethod : String): SDKCallback() {

        override fun onResult(statusCode: Int, params: Map<String, String>) {
            val jsParams = JSONObject()
            try {
                jsParams.put("result", statusCode.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            callback.onFinished(callbackMethod, jsParams.toString())
        }
    }
    /**
     * Same reply shape as StatusCallback; checkNoticePerm uses it.
     */
    class ResultStatusCallback (private val callback: ActivityFinisher.FinishListener,
                          private val callbackMethod : String): SDKCallback() {

        override fun onResult(statusCode: Int, params: Map<String, String>) {
            val jsParams = JSONObject()
            try {
                jsParams.put("result", statusCode.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            callback.onFinished(callbackMethod, jsParams.toString())
        }
    }

    /**
     * Turns the product query result into a page reply. onError and onFailure both send the given
     * code with errorMsg, or with the resource fallback when errorMsg is null.
     */
    class ProductDetailsCallback(
        private val callback: ActivityFinisher.FinishListener,
        private val callbackMethod: String,
        private val presenter: GlobalJSPresenter,
        private val friendlyMsg: String
    ) : RequestCallback<Map<String, String>> {

        override fun onError(statusCode: Int, errorMsg: String?) =
            presenter.sendErrorResponse(callback, callbackMethod, statusCode, errorMsg ?: friendlyMsg)

        override fun onFailure(statusCode: Int, errorMsg: String?) =
            presenter.sendErrorResponse(callback, callbackMethod, statusCode, errorMsg ?: friendlyMsg)

        /**
         * Only statusCode 1 counts as success. The result map is serialized to a JSON string and
         * put under productDetails as text, so the page receives a string it has to parse again.
         * Any other code is sent as an error.
         */
        override fun onSuccess(statusCode: Int, result: Map<String, String>?) {
            if (statusCode == 1) {
                try {
                    val productDetails = GsonProvider.getGson().toJson(result)
                    val jo = JSONObject()
                    jo.put("result", statusCode)
                    jo.put("msg", "success")
                    jo.put("productDetails", productDetails)
                    callback.onFinished(callbackMethod, jo.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogHelper.e(presenter.tag, "queryProductDetails success callback error: $e")
                    // A serialization failure is reported with code -18 and the fallback message.
                    presenter.sendErrorResponse(callback, callbackMethod, -18, friendlyMsg)
                }
            } else {
                // A null map, or a map without msg, falls back to friendlyMsg.
                val msg = result?.get("msg") ?: friendlyMsg
                presenter.sendErrorResponse(callback, callbackMethod, statusCode, msg)
            }
        }
    }

    /**
     * Logs out through GlobalLoginManager. On success it copies the response data, finishes the
     * activity, and only then tells the game, adding isLogout "1". On failure the error is only
     * logged: the activity stays open, and neither the game nor the page is told.
     */
    private suspend fun changeAccount(
        activity: Activity,
        callback: ResultCallback3?
    ) {
        val response = GlobalLoginManager.logout(activity, null)
        if (response.isSuccess) {
            LogHelper.i(tag, "changeAccount success!")
            // Copying lets isLogout be added without writing into response.data.
            val data: MutableMap<String, String> = HashMap(response.data)
            activity.finish()
            if (callback != null) {
                data["isLogout"] = "1"
                callback.onResult(response.code, data)
            }
        } else {
            LogHelper.e(tag, "changeAccount error! msg=" + response.message)
        }
    }

    /**
     * Refreshes the bind state for the platform. On success the page gets the localized
     * r1_sdk_bind_success text, while the game gets the response's msg, which may be null. On
     * failure the page gets response.code and message, and the game is not told.
     */
    private suspend fun bindPlat(
        activity: Activity,
        userType: UserType,
        callback: ActivityFinisher.FinishListener,
        callbackMethod: String
    ) {
        val response = GlobalBindManager.refreshBindState(activity, userType)
        if (response.isSuccess) {
            val data: String? = response.data["msg"]
            val jsParams = buildPlatBindInfo(
                activity,
                1,
                ResourceUtils.getString(activity, "r1_sdk_bind_success")
            )
            LogHelper.i(tag, "bindPlat jsParams = $jsParams")
            callback.onFinished(callbackMethod, jsParams)

            //游戏额外回调
            callbackAccountBindInfo2Game(userType, data)
        } else {
            // A failure code of -901201 or -901301 also appears as BindInfo's error code; any
            // other failure code gives "".
            val jsParams =
                buildPlatBindInfo(activity, response.code, response.message)
            callback.onFinished(callbackMethod, jsParams)
        }
    }

    /**
     * Works like bindPlat, but calls refreshBindStateSilently, and the page's msg is the
     * response's msg instead of a resource string. Success also reaches the game, through
     * callbackAccountUnbindInfo2Game.
     */
    private suspend fun bindPlatOnly(
        activity: Activity,
        userType: UserType,
        callback: ActivityFinisher.FinishListener,
        callbackMethod: String
    ) {
        val response = GlobalBindManager.refreshBindStateSilently(activity, userType)
        if (response.isSuccess) {
            val data: String? = response.data["msg"]
            val jsParams = buildPlatBindInfo(activity, 1, data)
            LogHelper.d(tag, "bindPlat jsParams = $jsParams")
            callback.onFinished(callbackMethod, jsParams)

            //游戏额外回调
            callbackAccountUnbindInfo2Game(userType, data)
        } else {
            callback.onFinished(
                callbackMethod,
                buildPlatBindInfo(activity, response.code, response.message)
            )
        }
    }

    /**
     * Switches the login with the packed bundle. On success the steps run in order: reply to the
     * page, finish the activity, then report to the game with code 1 and response.data. The page
     * hears first and the game last.
     */
    private suspend fun switchAccount(
        activity: Activity,
        dataBundle: DataBundle,
        callback: ActivityFinisher.FinishListener,
        callbackMethod: String,
        userType: UserType
    ) {

        val response = GlobalLoginManager.switchPlatAccount(activity, dataBundle)
        if (response.isSuccess) {
            val jsParams = buildPlatBindInfo(
                activity,
                1,
                ResourceUtils.getString(activity, "r1_sdk_login_success")
            )
            callback.onFinished(callbackMethod, jsParams)

            val successMsg =
                ResourceUtils.getString(activity, "g1_sdk_switch_account_success")

            CommonUtils.finishActivity(activity)

            switchAccountCallback2Game(
                userType,
                1,
                successMsg,
                response.data
            )
        } else {
            // A network error skips the dialog and replies at once with result 0;
            // buildPlatBindInfo turns that into status "0" with no error code.
            if (response.isNetError) {
                callback.onFinished(callbackMethod, buildPlatBindInfo(activity, 0, response.message))
            } else {
                // Any other failure shows an error dialog. Each of its two callbacks replies with
                // response.code and the text the dialog hands back, and only the first also sets
                // the popup flag to "1".
                GlobalLoginManager.showLoginErrorDialog(
                    activity,
                    response.message,
                    {
                        callback.onFinished(
                            callbackMethod,
                            buildPlatBindInfo(activity, response.code, it, "1")
                        )
                    },
                    {
                        callback.onFinished(
                            callbackMethod,
                            buildPlatBindInfo(activity, response.code, it)
                        )
                    }
                )
            }
        }
    }

    /**
     * Replies {"result":"<code>","msg":...}; when params has no msg, org.json's put with a null
     * value leaves msg out. A status of 1 also tracks the share with "1".
     */
    class ShareCallback(
        private val socialType: SocialType,
        private val callback: ActivityFinisher.FinishListener,
        private val callbackMethod: String
    ) : SDKCallback() {
        override fun onResult(statusCode: Int, params: Map<String, String>) {
            val jo = JSONObject()
            jo.put("result", statusCode.toString())
            jo.put("msg", params["msg"])
            if (statusCode == 1) {
                RiverDataMonitor.getInstance().trackShare(socialType, "1")
            }
            callback.onFinished(callbackMethod, jo.toString())
        }
    }

    /**
     * Answers the share panel's result. The reply function name is read from the original params
     * under "callback", and the reply is JSParams with only socialType set in BindInfo, status "1"
     * for code 1 and "0" otherwise, and msg taken from params.
     */
    class BindJsCallback(private val jsonObject:JSONObject, private val callback: ActivityFinisher.FinishListener):com.valtelin.sdk.share.FinishListener{

        override fun finish(statusCode: Int, params: Map<String, String>?) {
            val callback2Js = jsonObject.optString("callback")
            val callbackMsg = params!!
            val methodInfo = JSParams(
                BindInfo(socialType = callbackMsg["socialType"]),
                if (statusCode == 1) "1" else "0",
                callbackMsg["msg"]
            )
            callback.onFinished(callback2Js, GsonProvider.getGson().toJson(methodInfo))
        }
    }
}
