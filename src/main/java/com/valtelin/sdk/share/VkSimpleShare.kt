/*
 * Shares to VK through a VkPreviewDialog, posting only after the user confirms. Each share entry
 * point ensures VK is enabled in PlatformInfo, reading an integer resource on first use. It then
 * calls showPreview, whose confirm callback runs doShare through the VK-bound ShareAction client.
 * The dialog is kept in previewDialog so doShare's result callbacks can dismiss it on every
 * outcome. Success reports code 1 with a localized message, cancel goes through notifyCancel, and
 * failures and errors go through notifyResult.
 */
package com.valtelin.sdk.share

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.valtelin.sdk.callback7.ResultCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.constants3.ShareContent
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.view.VkPreviewDialog
import com.valtelin.sdk.share2.ShareAction
import java.util.LinkedHashMap

class VkSimpleShare : BaseSimpleShare() {
    /**
     * Holds only the most recently shown dialog. Because each showPreview replaces it, callbacks
     * from an earlier share dismiss whichever dialog is newest.
     */
    private var previewDialog: VkPreviewDialog? = null

    init {
        shareClient = ShareAction().setPlatform(PlatformInfo.Platform.VK)
    }

    override fun shareLinkWithImage(
        activity: Activity,
        title: String,
        imgUri: Uri?,
        imgUrl: String?,
        link: String?,
        callback: SDKCallback?
    ) {
        // The !! throws if appIdConfigs holds no VK entry. An app id of 0 counts as missing and is
        // reported as a cancel. Otherwise VK is enabled once, and later calls skip this block.
        if (!PlatformInfo.appIdConfigs[PlatformInfo.Platform.VK]!!.isConfigured()) {
            val appIdRes = ResourceUtils.getIntegerId(activity.applicationContext, "com_vk_sdk_AppId")
            if (appIdRes == 0) {
                LogHelper.e(TAG, "shareDefault the params is empty!")
                notifyCancel(activity.applicationContext, callback)
                return
            }
            PlatformInfo.enableVk(appIdRes)
        }
        showPreview(activity, title, imgUri, imgUrl, link, callback)
    }

    override fun sharePhoto(activity: Activity, title: String, imgUri: Uri?, callback: SDKCallback?) {
        // Same enable-once check as shareLinkWithImage. A zero id ends the call with notifyCancel
        // before any dialog is shown.
        if (!PlatformInfo.appIdConfigs[PlatformInfo.Platform.VK]!!.isConfigured()) {
            val appIdRes = ResourceUtils.getIntegerId(activity.applicationContext, "com_vk_sdk_AppId")
            if (appIdRes == 0) {
                LogHelper.e(TAG, "shareDefault the params is empty!")
                notifyCancel(activity.applicationContext, callback)
                return
            }
            PlatformInfo.enableVk(appIdRes)
        }
        showPreview(activity, title, imgUri, null, null, callback)
    }

    override fun shareLink(activity: Activity, title: String, url: String?, callback: SDKCallback?) {
        // Same check again, with its own log text. The url travels on to doShare only as the link.
        if (!PlatformInfo.appIdConfigs[PlatformInfo.Platform.VK]!!.isConfigured()) {
            val appIdRes = ResourceUtils.getIntegerId(activity.applicationContext, "com_vk_sdk_AppId")
            if (appIdRes == 0) {
                LogHelper.e(TAG, "shareLink the params is empty!")
                notifyCancel(activity.applicationContext, callback)
                return
            }
            PlatformInfo.enableVk(appIdRes)
        }
        showPreview(activity, title, null, null, url, callback)
    }

    override fun shareText(activity: Activity, title: String, callback: SDKCallback?) {
        // Routing through shareLinkWithImage gives plain text the same configuration check and a
        // preview showing only the title.
        shareLinkWithImage(activity, title, null, null, null, callback)
    }

    private fun showPreview(
        activity: Activity,
        title: String,
        imgUri: Uri?,
        imgUrl: String?,
        link: String?,
        callback: SDKCallback?
    ) {
        // The preview text combines the title with imgUrl, not with the link. For example, title
        // "Hi" and imgUrl "u" show "Hi\nu". The link reaches only ShareContent.
        val message = composeMessage(title, imgUrl)
        val params = VkPreviewDialog.ShareParams(
            message,
            imgUrl,
            imgUri,
            object : VkPreviewDialog.PreviewCallback {
                override fun onConfirm() {
                    doShare(activity, title, imgUri, imgUrl, link, callback)
                }

                // Closing the preview without confirming counts as a cancel, and nothing is
                // posted.
                override fun onCancel() {
                    notifyCancel(activity.applicationContext, callback)
                }
            }
        )
        previewDialog = VkPreviewDialog(activity, params)
        previewDialog?.show()
    }

    private fun doShare(activity: Activity, title: String, imgUri: Uri?, imgUrl: String?, link: String?, callback: SDKCallback?) {
        val content = ShareContent(title, "", imgUrl, link, imgUri)
        val context = activity.applicationContext
        shareClient.shareContent(activity, content, object : ResultCallback<Bundle?> {
            override fun onSuccess(params: Bundle?) {
                // Every outcome dismisses the preview before reporting, so the dialog never stays
                // open after a result.
                previewDialog?.dismiss()
                val result = LinkedHashMap<String, String>()
                result["msg"] = ResourceUtils.getString(context, "r1_social_share_success")
                callback?.onResult(1, result)
            }

            override fun onCancel() {
                previewDialog?.dismiss()
                notifyCancel(context, callback)
            }

            override fun onFailure(code: Int, message: String?) {
                previewDialog?.dismiss()
                notifyResult(code, message, callback)
            }

            override fun onError(error: Int, message: String?, data: MutableMap<String, Any>?) {
                previewDialog?.dismiss()
                // Errors reuse onFailure and drop the data map. That makes the dialog dismiss
                // twice, once here and once in onFailure.
                onFailure(error, message)
            }
        })
    }

    /**
     * Chooses the preview text. If both parts are empty it returns "". If one is empty it returns
     * the other. If both are present they are joined by a newline, so "Hi" and "u" become "Hi\nu".
     */
    private fun composeMessage(title: String?, link: String?): String? {
        return when {
            title.isNullOrEmpty() && link.isNullOrEmpty() -> ""
            title.isNullOrEmpty() -> link
            link.isNullOrEmpty() -> title
            else -> "$title\n$link"
        }
    }


    companion object {
        const val TAG = "VkSimpleShare"
    }

    override fun getTargetPackage(): String {
        return "com.vkontakte.android"
    }
}
