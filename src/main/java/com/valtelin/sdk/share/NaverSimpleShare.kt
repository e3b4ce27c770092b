/*
 * Shares titles, images and links to NAVER through a ShareAction client that the initializer binds
 * to that platform. Each share entry point first goes through ensureConfigured. On first use, that
 * method reads the cafe id, client id and client secret from string resources and registers them
 * with PlatformInfo. Only after that does doShare build a ShareContent and hand it to the client.
 * Success is reported as code 1 with a localized message, cancel goes through notifyCancel, and
 * failures go through notifyResult. Missing credentials are reported as code 0 with the fail text.
 */
package com.valtelin.sdk.share

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.valtelin.sdk.callback7.ResultCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.PackageUtil
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.constants3.ShareContent
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.share2.ShareAction
import java.util.LinkedHashMap

class NaverSimpleShare : BaseSimpleShare() {
    init {
        shareClient = ShareAction().setPlatform(PlatformInfo.Platform.NAVER)
    }

    override fun shareLinkWithImage(
        activity: Activity,
        title: String,
        imgUri: Uri?,
        imgUrl: String?,
        link: String?,
        callback: SDKCallback?
    ) {
        ensureConfigured(activity, success = {
            doShare(activity, title, imgUri, imgUrl, link, callback)
        }, fail = { feedback ->
            notifyResult(0, feedback, callback)
        })
    }

    override fun sharePhoto(activity: Activity, title: String, imgUri: Uri?, callback: SDKCallback?) {
        ensureConfigured(activity, success = {
            doShare(activity, title, imgUri, null, null, callback)
        }, fail = { feedback ->
            notifyResult(0, feedback, callback)
        })
    }

    override fun shareLink(activity: Activity, title: String, url: String?, callback: SDKCallback?) {
        ensureConfigured(activity, success = {
            doShare(activity, title, null, null, url, callback)
        }, fail = { feedback ->
            notifyResult(0, feedback, callback)
        })
    }

    override fun shareText(activity: Activity, title: String, callback: SDKCallback?) {
        // Forwards with no image or link, so plain text still passes the configuration check.
        shareLinkWithImage(activity, title, null, null, null, callback)
    }

    private fun ensureConfigured(activity: Activity, success: () -> Unit, fail: (String) -> Unit) {

        // The !! throws if appIdConfigs holds no NAVER entry. Once configured, later calls skip the
        // resource lookups entirely.
        if (!PlatformInfo.appIdConfigs[PlatformInfo.Platform.NAVER]!!.isConfigured()) {
            val loungeId = ResourceUtils.getString(activity.applicationContext, "laasglobal_naver_cafeId")
            val naverClientId = ResourceUtils.getString(activity.applicationContext, "laasglobal_naver_clientId")
            val naverClientSecret = ResourceUtils.getString(activity.applicationContext, "laasglobal_naver_clientSecret")
            // The client secret is logged as "***" when present and as nothing when absent. The
            // two ids are logged in plain form.
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView loungeId=$loungeId clientId=$naverClientId clientSecret=${if (naverClientSecret.isEmpty()) "" else "***"}")

            // All three values must be non-empty. If any one is empty, the call fails without
            // configuring anything, so the next share repeats the resource lookups.
            if (naverClientId.isEmpty() || loungeId.isEmpty() || naverClientSecret.isEmpty()) {
                LogHelper.e(TAG, "sharePhoto the params is empty!")
                fail("initSdk the params is empty!")
                return
            }
            PlatformInfo.configureNaver(loungeId, naverClientId, naverClientSecret, PackageUtil.getAppName(activity.applicationContext))
            success()
        } else {
            success()
        }
    }

    private fun doShare(activity: Activity, title: String, imgUri: Uri?, imgUrl: String?, link: String?, callback: SDKCallback?) {
        val content = ShareContent(title, "", imgUrl, link, imgUri)
        val context = activity.applicationContext
        shareClient.shareContent(activity, content, object : ResultCallback<Bundle?> {
            override fun onSuccess(params: Bundle?) {
                val result = LinkedHashMap<String, String>()
                result["msg"] = ResourceUtils.getString(context, "r1_social_share_success")
                callback?.onResult(1, result)
            }

            override fun onCancel() {
                notifyCancel(context, callback)
            }

            override fun onFailure(code: Int, message: String?) {
                notifyResult(code, message, callback)
                // The -2 check runs after the result has already been reported to the caller. That
                // case additionally calls openMarket with the same activity.
                if (code == -2) {
                    openMarket(activity)
                }
            }

            override fun onError(error: Int, message: String?, data: MutableMap<String, Any>?) {
                // Errors are routed into onFailure and the data map is dropped, so the -2 check
                // applies to errors as well.
                onFailure(error, message)
            }
        })
    }

    companion object {
        const val TAG = "NaverSimpleShare"
    }

    override fun getTargetPackage(): String {
        return "com.nhn.android.search"
    }
}
