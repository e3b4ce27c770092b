/*
 * Runs a web-page login or bind flow inside a proxy activity and hands the page's result back
 * through the event bus. webLogin and webBind store a result callback, then start ProxyActivity
 * with FBActivityPresenter and a bundle holding the URL built by openWebUrl and a request code.
 * The presenter loads that URL; when an intent arrives whose URI host is DEEP_LINK_HOST, or the
 * user presses back, it posts RETURN_CALLBACK_EVENT carrying the same bundle. The subscriber
 * registered in init picks the stored callback by request code and passes it the output of
 * decodeDataParam, which the callback parses as JSON or turns into an error JSON.
 */
package com.valtelin.sdk.fbweb

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.activity.ProxyActivity
import com.valtelin.sdk.core.webveiew.WebViewActivity
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.deeplink.BaseDeepLinkHandler
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.event.EventSubscriber
import com.valtelin.sdk.event2.SdkEvent as EventMessage

import org.json.JSONException
import org.json.JSONObject

internal class FBWebLoginImpl : BaseDeepLinkHandler() {

    /**
     * Set by webLogin and read by the init subscriber for REQUEST_LOGIN; each webLogin call
     * replaces it, so only the latest request receives a result.
     */
    private var webLoginCallback: ((String) -> Unit)? = null
    /**
     * Set by webBind and read by the init subscriber for REQUEST_REGISTER; each webBind call
     * replaces the previous one.
     */
    private var registerCallback: ((String) -> Unit)? = null

    companion object {
        /**
         * Event name shared by the presenter's posts and the subscriber in init; both sides must
         * use this same value.
         */
        const val RETURN_CALLBACK_EVENT = "WEB_SERVER_RETURN_CALLBACK_EVENT_MSG"
        const val WEB_LOGIN_URL_KEY = "KEY_WEB_LOGIN_URL"
        const val FB_DEEP_LINK_KEY = "KEY_FB_WEB_DEEP_LINK"
        const val WEB_REQUEST_CODE_KEY = "KEY_WEB_REQUEST_CODE"

        /**
         * Request codes travel in the bundle under WEB_REQUEST_CODE_KEY and select which stored
         * callback gets the result.
         */
        const val REQUEST_LOGIN = 0x01
        const val REQUEST_REGISTER = 0x02

        /**
         * Compared with the host of incoming intent URIs in onNewIntent and appended by
         * resolveUrl.
         */
        internal val DEEP_LINK_HOST = "fb.example"

    }

    /**
     * Each instance registers its own subscriber when it is constructed.
     */
    init {
        //注册eventBus事件
        EventBus.register(object : EventSubscriber<Bundle>(eventName = RETURN_CALLBACK_EVENT) {
            override fun onReceive(t: Bundle) {
                // getInt returns 0 when the key is missing, which matches neither code, so such an
                // event calls no callback.
                when (t.getInt(WEB_REQUEST_CODE_KEY)) {
                    REQUEST_LOGIN -> {
                        // The empty default is used when the bundle carries no link value; the
                        // back-press path stores an empty string explicitly.
                        webLoginCallback?.invoke(decodeDataParam(t.getString(FB_DEEP_LINK_KEY, "")))
                    }
                    REQUEST_REGISTER -> {
                        registerCallback?.invoke(decodeDataParam(t.getString(FB_DEEP_LINK_KEY, "")))
                    }
                }
            }

        })
    }

    override fun webLogin(
        activity: Activity,
        deepLink: String,
        url: String,
        urlParams: Bundle?,
        callbackSuccessAction: (JSONObject) -> Unit
    ) {

        // An empty result gives an error JSON with code 0 and the login-failed text; otherwise the
        // string is parsed, and malformed JSON gives the same error with the exception text
        // appended, e.g. "<failed text>:'<exception>'".
        webLoginCallback = {
            try {
                LogHelper.i("FBWebLoginImpl", "FBWebLoginImpl webLogin it=$it")
                if (StringUtils.isEmpty(it)) {
                    callbackSuccessAction(
                        buildErrorJson(
                            0,
                            ResourceUtils.getString(activity, "r1_sdk_login_failed")
                        )
                    )
                } else {
                    // If parsing throws, the activity is not finished; it is finished only on
                    // success and only when it is a WebViewActivity.
                    callbackSuccessAction(JSONObject(it))
                    (activity as? WebViewActivity)?.finish()
                }
            } catch (e: JSONException) {
                LogHelper.e("FBWebLoginImpl webLogin JSONException=$e")
                callbackSuccessAction(
                    buildErrorJson(
                        0,
                        "${ResourceUtils.getString(
                            activity,
                            "r1_sdk_login_failed"
                        )}:'$e'"
                    )
                )
            }
        }
        // The bundle carries the URL the presenter loads in onCreate and the request code the
        // subscriber switches on.
        ProxyActivity.startActivity(
            activity,
            FBActivityPresenter::class.java.name,
            Bundle(2).also {
                it.putString(WEB_LOGIN_URL_KEY, openWebUrl(url, deepLink, urlParams))
                //设置请求码
                it.putInt(WEB_REQUEST_CODE_KEY, REQUEST_LOGIN)
            }
        )
    }

    override fun webBind(
        activity: Activity,
        deepLink: String,
        url: String,
        urlParams: Bundle?,
        callbackSuccessAction: (JSONObject) -> Unit
    ) {

        // Same handling as webLogin, but with the bind-failed text, and the activity is never
        // finished here.
        registerCallback = {
            try {
                LogHelper.i("FBWebLoginImpl", "FBWebLoginImpl webBind it=$it")
                if (StringUtils.isEmpty(it)) {
                    callbackSuccessAction(
                        buildErrorJson(
                            0,
                            ResourceUtils.getString(activity, "r1_sdk_bind_failed")
                        )
                    )
                } else {
                    callbackSuccessAction(JSONObject(it))
                }
            } catch (e: JSONException) {
                LogHelper.e("FBWebLoginImpl webBind JSONException=$e")
                callbackSuccessAction(
                    buildErrorJson(
                        0,
                        "${ResourceUtils.getString(
                            activity,
                            "r1_sdk_bind_failed"
                        )}:'$e'"
                    )
                )
            }
        }

        ProxyActivity.startActivity(
            activity,
            FBActivityPresenter::class.java.name,
            Bundle(2).also {
                it.putString(WEB_LOGIN_URL_KEY, openWebUrl(url, deepLink, urlParams))
                //设置请求码
                it.putInt(WEB_REQUEST_CODE_KEY, REQUEST_REGISTER)
            }
        )
    }

    override fun resolveUrl(deepLink: String): String {
        return deepLink + "://" + DEEP_LINK_HOST
    }

    /**
     * The bundle passed in is the one posted back on the event bus, so the request code set by
     * webLogin or webBind reaches the subscriber unchanged.
     */
    private class FBActivityPresenter(private val bundle: Bundle) :
        ProxyActivity.ActivityPresenter(bundle) {

        override fun onBackPressed(activity: Activity) {
            LogHelper.d("FBWebLoginImpl\$FBActivityPresenter", "onBackPressed activity=" + activity)
            super.onBackPressed(activity)
            //发送网页返回结果
            bundle.putString(FB_DEEP_LINK_KEY, "")
            EventBus.post(EventMessage(RETURN_CALLBACK_EVENT, bundle))
        }

        override fun onCreate(activity: Activity) {
            LogHelper.d("FBWebLoginImpl\$FBActivityPresenter", "onCreate activity=" + activity)
            WebViewUtil.loadUrl(activity, bundle.getString(WEB_LOGIN_URL_KEY))
        }

        override fun onNewIntent(activity: Activity, data: Intent?) {
            LogHelper.d("FBWebLoginImpl\$FBActivityPresenter", "onNewIntent activity=" + activity + " intent=" + data)
            super.onNewIntent(activity, data)
            // A null intent or null data URI does nothing; a URI with another host, e.g.
            // "other.example", is ignored and the page stays open.
            data?.data?.run {
                val uri = this.takeIf {
                    host == DEEP_LINK_HOST
                }

                if (uri != null) {
                    // The full URI string is stored under FB_DEEP_LINK_KEY for decodeDataParam in
                    // the subscriber.
                    activity.finish()
                    bundle.putString(FB_DEEP_LINK_KEY, uri.toString())
                    EventBus.post(EventMessage(RETURN_CALLBACK_EVENT, bundle))
                }
            }
        }
    }

}
