package com.zenravik.piccropper

import android.content.Context

/**
 * 返回本 SDK 的 [PiccropperFileProvider] 所用的 authority，以宿主包名为前缀。
 */
object PicCropperFileProviderAuth {
    /**
     * Must equal the authority declared for the provider, e.g. package "a.b" gives
     * "a.b.piccropper.fileprovider".
     */
    fun authority(context: Context): String =
        context.packageName + ".piccropper.fileprovider"
}
