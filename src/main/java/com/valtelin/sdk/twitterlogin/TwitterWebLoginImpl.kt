/*
 * Runs Twitter web login and binding in an in-app web view started for result, and turns the data
 * the web view returns into a JSONObject for the caller. webLogin and webBind each store a handler
 * in loginCallback or bindCallback and launch the web view with a distinct request code.
 * handleActivityResult matches that code, decodes the TW_WEB_DEEP_LINK_KEY extra and invokes the
 * matching handler. Empty data or a JSON parse error is reported as an error JSON with code 0 and
 * a localized failure message.
 */
package com.valtelin.sdk.twitterlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.webveiew.WebViewActivity
import com.valtelin.sdk.deeplink.BaseDeepLinkHandler
import com.valtelin.sdk.global.login.thirdplat.twitter.weblogin.TWWebContentView
import com.valtelin.sdk.globalwebparams.WebViewLauncher
import com.valtelin.sdk.util.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 说明: Twitter web 登录 实现
 */
class TwitterWebLoginImpl : BaseDeepLinkHandler() {
    companion object {
        /**
         * Host part of the callback URI built in resolveUrl.
         */
        private const val TWITTER_SCHEME_HOST = "laasglobal_twitter"
        const val GAME_DEEP_LINK_KEY = "KEY_GAME_DEEP_LINK"
        const val TW_WEB_DEEP_LINK_KEY = "KEY_TW_WEB_DEEP_LINK"
        /**
         * The two request codes are how handleActivityResult tells a login result from a bind
         * result, so they must differ.
         */
        private const val WEB_LOGIN_REQUEST_CODE = 0x373A
        private const val WEB_BIND_REQUEST_CODE = 0x373B
    }

    /**
     * Replaced on each webLogin call and not cleared after use, so a later result with the login
     * request code invokes the latest handler again.
     */
    private var loginCallback: ((String) -> Unit)? = null

    private var bindCallback: ((String) -> Unit)? = null

    override fun resolveUrl(deepLink: String): String {
        return "$deepLink://$TWITTER_SCHEME_HOST"
    }

    /**
     * @param deepLink    网页绑定需要的deeplink信息
     * @param callbackSuccessAction 参数为 webView回调数据解析出的JSONObject
     */
    override fun webBind(activity: Activity, deepLink: String, url: String, urlParams: Bundle?,
                         callbackSuccessAction: (JSONObject) -> Unit) {
        // Empty data reports the bind failure message; otherwise the string is parsed, and a
        // JSONException reports the same message with the exception text appended. Unlike login,
        // binding never finishes the activity.
        bindCallback = {
            try {
                LogHelper.i("TwitterLoginImpl","TwitterWebLoginImpl webBind it=$it")
                if (StringUtils.isEmpty(it)) {
                    callbackSuccessAction.invoke(buildErrorJson(0,
                        ResourceUtils.getString(activity, "r1_sdk_bind_failed")))
                }
                else {
                    callbackSuccessAction.invoke(JSONObject(it))
                }
            }catch (e:JSONException) {
                LogHelper.e("TwitterWebLoginImpl webBind JSONException=${e}")
                callbackSuccessAction.invoke(buildErrorJson(0,
                    ResourceUtils.getString(activity, "r1_sdk_bind_failed")+":'${e}'"))
            }
        }
        startWebActivity(activity, url, urlParams, deepLink,
            WEB_BIND_REQUEST_CODE)
    }

    /**
     * @param deepLink    网页登录需要的deeplink信息
     * @param callbackSuccessAction 参数为 webView回调数据解析出的JSONObject
     */
    override fun webLogin(activity: Activity, deepLink: String, url: String, urlParams: Bundle?,
                          callbackSuccessAction: (JSONObject) -> Unit) {
        loginCallback = {
            try {
                LogHelper.i("TwitterLoginImpl","TwitterWebLoginImpl webLogin it=${it}")
                if (StringUtils.isEmpty(it)) {
                    callbackSuccessAction.invoke(buildErrorJson(0,
                        ResourceUtils.getString(activity, "r1_sdk_login_failed")))
                }
                else {
                    callbackSuccessAction.invoke(JSONObject(it))
                    // The activity is finished only after a successful parse and only when login
                    // was started from a WebViewActivity.
                    if (activity is WebViewActivity) {
                        activity.finish()
                    }
                }
            }catch (e:JSONException) {
                LogHelper.e("TwitterWebLoginImpl webLogin JSONException=${e}")
                callbackSuccessAction.invoke(buildErrorJson(0,
                    ResourceUtils.getString(activity, "r1_sdk_login_failed")+":'${e}'"))
            }

        }
        startWebActivity(activity, url, urlParams, deepLink,
            WEB_LOGIN_REQUEST_CODE
        )
    }

    private fun startWebActivity(activity: Activity, url: String, urlParams: Bundle?,
                                 deepLink: String, requestCode: Int) {
        // The web view gets the TWWebContentView class name as its content and, under
        // GAME_DEEP_LINK_KEY, the callback URI from resolveUrl.
        WebViewLauncher.startWebViewForResult(
            activity,
            openWebUrl(url, deepLink, urlParams),
            TWWebContentView::class.java.name,
            Bundle(2).apply {
                putString(
                    GAME_DEEP_LINK_KEY,
                    resolveUrl(deepLink)
                )
            },
            requestCode
        )
    }

    override fun handleActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // resultCode is not examined; other request codes are ignored, and a missing intent or
        // extra becomes an empty string before decoding.
        when (requestCode) {
            WEB_LOGIN_REQUEST_CODE -> loginCallback?.invoke(
                decodeDataParam(data?.getStringExtra(TW_WEB_DEEP_LINK_KEY).orEmpty())
            )
            WEB_BIND_REQUEST_CODE -> bindCallback?.invoke(
                decodeDataParam(data?.getStringExtra(TW_WEB_DEEP_LINK_KEY).orEmpty())
            )
        }
    }

}
