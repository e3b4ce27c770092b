/*
 * A non-instantiable wrapper that returns GlobalSDKUtils.INSTANCE.getFaqAssetPath(context)
 * unchanged. The language choice and the fallback happen there.
 */
package com.valtelin.sdk.helper;

import android.content.Context;

import com.valtelin.sdk.util.GlobalSDKUtils;

/**
 * Asset path of the local FAQ page for the game and app language (en-US when that one is
 * missing).
 */
public class LocalFaqHelper {

    private LocalFaqHelper() {
    }

    public static String getFaqAssetPath(Context context) {
        return GlobalSDKUtils.INSTANCE.getFaqAssetPath(context);
    }
}
