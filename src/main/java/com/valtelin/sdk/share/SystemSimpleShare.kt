/*
 * Shares through the Android system chooser rather than a platform SDK. Each method builds an
 * ACTION_SEND intent carrying the text, plus an image stream when one is given. It wraps that
 * intent in a chooser titled with the share title and starts it. Success is reported as code 1
 * with a localized message as soon as the chooser launches, not after the user picks a target. If
 * no activity resolves the intent, the result goes through notifyCancel instead. getTargetPackage
 * returns an empty string.
 */
package com.valtelin.sdk.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.callback.SDKCallback
import java.util.LinkedHashMap

class SystemSimpleShare : BaseSimpleShare() {
    override fun shareLinkWithImage(
        activity: Activity,
        title: String,
        imgUri: Uri?,
        imgUrl: String?,
        link: String?,
        callback: SDKCallback?
    ) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        // The link follows the title after a newline. For example, title "Hi" and link "x.co" give
        // "Hi\nx.co". A null or empty link sends the title alone.
        if (!link.isNullOrEmpty()) {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "$title\n$link")
        } else {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, title)
        }
        if (imgUri != null) {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, imgUri)
            sharingIntent.type = "image/*"
        }
        val share = Intent.createChooser(sharingIntent, title)
        // Resolution is checked on the inner ACTION_SEND intent, not on the chooser wrapper.
        if (sharingIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(share)
            val result = LinkedHashMap<String, String>()
            result["msg"] = ResourceUtils.getString(activity.applicationContext, "r1_social_share_success")
            callback?.onResult(1, result)
        } else {
            LogHelper.e(TAG, "shareDefault the params is empty!")
            notifyCancel(activity.applicationContext, callback)
        }
    }

    override fun sharePhoto(activity: Activity, title: String, imgUri: Uri?, callback: SDKCallback?) {
        LogHelper.e(TAG, "sharePhoto")
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, title)
        // Same flow as shareLinkWithImage, except the text is always just the title.
        if (imgUri != null) {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, imgUri)
            sharingIntent.type = "image/*"
        }
        val share = Intent.createChooser(sharingIntent, title)
        if (sharingIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(share)
            val result = LinkedHashMap<String, String>()
            result["msg"] = ResourceUtils.getString(activity.applicationContext, "r1_social_share_success")
            callback?.onResult(1, result)
        } else {
            LogHelper.e(TAG, "shareDefault the params is empty!")
            notifyCancel(activity.applicationContext, callback)
        }
    }

    override fun shareLink(activity: Activity, title: String, url: String?, callback: SDKCallback?) {
        LogHelper.e(TAG, "shareLink, message: $title, url: $url")
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url)
        // No image branch here, so the type stays text/plain.
        val share = Intent.createChooser(sharingIntent, title)
        if (sharingIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(share)
            val result = LinkedHashMap<String, String>()
            result["msg"] = ResourceUtils.getString(activity.applicationContext, "r1_social_share_success")
            callback?.onResult(1, result)
        } else {
            LogHelper.e(TAG, "shareDefault the params is empty!")
            notifyCancel(activity.applicationContext, callback)
        }
    }

    override fun shareText(activity: Activity, title: String, callback: SDKCallback?) {
        // Forwards with no link or image, so EXTRA_TEXT is only the title.
        shareLinkWithImage(activity, title, null, null, null, callback)
    }

    override fun getTargetPackage(): String {
        return ""
    }

    companion object {
        const val TAG = "SystemSimpleShare"
    }
}
