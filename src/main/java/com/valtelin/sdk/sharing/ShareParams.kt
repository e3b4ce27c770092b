/*
 * Immutable set of share text, link, optional image and finish listener.
 */
package com.valtelin.sdk.sharing

import android.net.Uri
import com.valtelin.sdk.share.FinishListener

data class ShareParams(
    val text: String,
    val link: String,
    val imageUrl: String?,
    val imageUri: Uri?,
    val shareListener: FinishListener,
)
