/*
 * Runs a web login or bind by opening a browser from a proxy activity, then turns the deep link
 * that the browser redirects back to into a JSON result for the caller. webLogin and webBind store
 * a pending callback and start ProxyActivity with FBActivityPresenter, passing the built URL and a
 * request code. When the app is reopened with the DEEP_LINK_HOST host, or the user backs out, the
 * presenter posts its arguments on the EventBus. The subscriber registered at construction reads
 * the request code from those arguments and passes the deep link to the matching callback. That
 * callback either parses the deep link as JSON or reports a localized failure.
 */
package com.valtelin.sdk.fbweblogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.activity.ProxyActivity
import com.valtelin.sdk.core.webveiew.WebViewActivity
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.event.EventSubscriber
import com.valtelin.sdk.event2.SdkEvent
import com.valtelin.sdk.util.TextUtil
import com.valtelin.sdk.web.DeepLinkHandler
import org.json.JSONException
import org.json.JSONObject

class FBWebLoginImpl : DeepLinkHandler() {
    companion object FBWebLoginCompanion {
        const val LOGIN_REQUEST_CODE = 1
        const val BIND_REQUEST_CODE = 2
        const val WEB_LOGIN_URL_KEY = "KEY_WEB_LOGIN_URL"
        const val FB_DEEP_LINK_KEY = "KEY_FB_WEB_DEEP_LINK"
        const val REQUEST_CODE_KEY = "KEY_WEB_REQUEST_CODE"
        const val RETURN_CALLBACK_EVENT_MSG = "WEB_SERVER_RETURN_CALLBACK_EVENT_MSG"
        /**
         * Marks a redirect as the end of this flow: processMessage builds the return URI from it,
         * and onNewIntent accepts only intents whose host equals it.
         */
        internal val DEEP_LINK_HOST = "laasglobal_fb"
    }

    init {
        // Each instance registers its own subscriber, so two instances would both react to every
        // posted result.
        registerEvent()
    }

    /**
     * Only one callback of each kind is pending at a time: a second webLogin replaces the first,
     * and the callback is not cleared after it runs.
     */
    private var loginCallback: ((String) -> Unit)? = null
    private var bindCallback: ((String) -> Unit)? = null

    // The presenter posts the deep link it received; route it to the pending login or bind callback.
    private fun registerEvent() {
        val subscriber = object : EventSubscriber<Bundle>(eventName = FBWebLoginCompanion.RETURN_CALLBACK_EVENT_MSG) {
            override fun onReceive(t: Bundle) {
                // getInt returns 0 when the key is absent, which matches neither request code, so
                // such an event is dropped.
                val requestCode = t.getInt(FBWebLoginCompanion.REQUEST_CODE_KEY)
                when (requestCode) {
                    LOGIN_REQUEST_CODE -> {
                        loginCallback?.invoke(decodeDataParam(t.getString(FBWebLoginCompanion.FB_DEEP_LINK_KEY, "")))
                    }
                    BIND_REQUEST_CODE -> {
                        bindCallback?.invoke(decodeDataParam(t.getString(FBWebLoginCompanion.FB_DEEP_LINK_KEY, "")))
                    }
                }
            }
        }
        EventBus.register(subscriber)
    }

    override fun webLogin(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction: (JSONObject) -> Unit) {
        loginCallback = {
            handleLoginResult(callbackSuccessAction, activity, it)
        }
        // Bundle(2) is only a capacity hint for the two entries; the request code stored here is
        // what the subscriber later routes on, once the presenter posts its arguments back.
        ProxyActivity.startActivity(activity, FBActivityPresenter::class.java.name, Bundle(2).apply {
            putString(WEB_LOGIN_URL_KEY, buildWebUrl(url, deepLink, urlParams))
            putInt(REQUEST_CODE_KEY, LOGIN_REQUEST_CODE)
        })
    }

    override fun webBind(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction: (JSONObject) -> Unit) {
        bindCallback = {
            handleBindResult(callbackSuccessAction, activity, it)
        }
        ProxyActivity.startActivity(activity, FBActivityPresenter::class.java.name, Bundle(2).apply {
            putString(WEB_LOGIN_URL_KEY, buildWebUrl(url, deepLink, urlParams))
            putInt(REQUEST_CODE_KEY, BIND_REQUEST_CODE)
        })
    }

    private fun handleBindResult(callbackSuccessAction: (JSONObject) -> Unit, activity: Activity, it: String) {
        try {
            LogHelper.i("FBWebLoginImpl", "FBWebLoginImpl webBind it=$it")
            // An empty decoded payload produces an error response with code 0 and the localized
            // bind-failed text, without any parsing.
            if (TextUtil.isEmpty(it)) {
                callbackSuccessAction.invoke(
                    buildErrorResponse(
                        0, ResourceUtils.getString(activity, "r1_sdk_bind_failed")
                    )
                )
            } else {
                // Unlike login, a successful bind does not finish the activity.
                callbackSuccessAction.invoke(JSONObject(it))
            }
        } catch (e: JSONException) {
            // For a malformed payload, the exception text is appended to the failure message, as
            // in "<bind failed text>:'org.json.JSONException: ...'".
            LogHelper.e("FBWebLoginImpl webBind JSONException=$e")
            callbackSuccessAction.invoke(
                buildErrorResponse(
                    0, ResourceUtils.getString(activity, "r1_sdk_bind_failed") + ":'$e'"
                )
            )
        }
    }

    private fun handleLoginResult(callbackSuccessAction: (JSONObject) -> Unit, activity: Activity, it: String) {
        try {
            LogHelper.i("FBWebLoginImpl", "FBWebLoginImpl webLogin it=$it")
            if (TextUtil.isEmpty(it)) {
                callbackSuccessAction.invoke(
                    buildErrorResponse(
                        0, ResourceUtils.getString(activity, "r1_sdk_login_failed")
                    )
                )
            } else {
                // After a successful login, only a WebViewActivity is finished; any other activity
                // is left open.
                callbackSuccessAction.invoke(JSONObject(it))
                (activity as? WebViewActivity)?.finish()
            }
        } catch (e: JSONException) {
            LogHelper.e("FBWebLoginImpl webLogin JSONException=$e")
            callbackSuccessAction.invoke(
                buildErrorResponse(
                    0, ResourceUtils.getString(activity, "r1_sdk_login_failed") + ":'$e'"
                )
            )
        }
    }

    private class FBActivityPresenter(private val arguments: Bundle) : ProxyActivity.Presenter(arguments) {
        override fun onCreate(activity: Activity) {
            LogHelper.d("FBWebLoginImpl\$FBActivityPresenter", "onCreate activity=$activity")
            // The URL was already built by buildWebUrl in webLogin or webBind, so onCreate only
            // hands it to the browser.
            WebViewUtil.openBrowser(activity, arguments.getString(WEB_LOGIN_URL_KEY))
        }

        override fun onNewIntent(activity: Activity, intent: Intent) {
            LogHelper.d("FBWebLoginImpl\$FBActivityPresenter", "onNewIntent activity=$activity intent=$intent")
            super.onNewIntent(activity, intent)
            // Only the redirect back to this SDK's deep link host ends the web flow.
            intent?.data?.run {
                takeIf { it.host == DEEP_LINK_HOST }
            }?.let { data ->
                activity.finish()
                EventBus.post(
                    SdkEvent(
                        FBWebLoginCompanion.RETURN_CALLBACK_EVENT_MSG,
                        arguments.apply { putString(FBWebLoginCompanion.FB_DEEP_LINK_KEY, data.toString()) }
                    )
                )
            }
        }

        override fun onBackPressed(activity: Activity) {
            LogHelper.d("FBWebLoginImpl\$FBActivityPresenter", "onBackPressed activity=$activity")
            super.onBackPressed(activity)
            // Back press posts an empty deep link under the same request code, so the pending
            // callback still runs.
            EventBus.post(
                SdkEvent(
                    FBWebLoginCompanion.RETURN_CALLBACK_EVENT_MSG,
                    arguments.apply { putString(FBWebLoginCompanion.FB_DEEP_LINK_KEY, "") }
                )
            )
        }
    }

    override fun processMessage(deepLink: String): String {
        return "$deepLink://$DEEP_LINK_HOST"
    }
}
