/*
 * Adds messages for three error codes to the shared ErrorMessages map when the class is first
 * initialised. Also provides a screen orientation check and the asset path of the help centre page
 * for the current game and app language.
 */
package com.valtelin.sdk.global.utils;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.DisPlayUtil;
import com.valtelin.sdk.config2.ErrorMessages;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.util.AssetUtils;

public final class GlobalSDKUtils {

    private GlobalSDKUtils() {
    }

    private static final String TAG = "GlobalSDKUtils";
    public static final GlobalSDKUtils INSTANCE = new GlobalSDKUtils();

    static {
        // The static block runs once, at class initialisation, so these messages exist only after
        // GlobalSDKUtils has first been used.
        INSTANCE.initErrorMessages();
    }

    private void initErrorMessages() {
        // put overwrites any message already stored under the same code.
        ErrorMessages.errorMessages.put(-900111, "1、请确认使用我方提供的包名\n" +
                "2、请联系运营检查app包名是否与后台匹配");
        ErrorMessages.errorMessages.put(-900101, "签名验证错误，请确保公钥正确，具体联系Acme服务端技术同事");
        ErrorMessages.errorMessages.put(-900200, "请检查手机是否装有谷歌框架");
    }

    public final boolean isLandscape(Context context) {
        return DisPlayUtil.isScreenLandscape(context);
    }

    /**
     * 客服中心路径
     */
    public final String getFaqAssetPath(Context context) {
        String string = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String appLanguage = UserInformation.getInstance().getAppLanguage();
        StringBuilder sb = new StringBuilder("faq/").append(string).append("/").append(appLanguage).append("/index.html");
        // For example, game code G with language fr-FR tries "faq/G/fr-FR/index.html" and falls
        // back to "faq/G/en-US/index.html"; the fallback path is not checked for existence.
        if (!AssetUtils.assetExists(context, sb.toString())) {
            sb = new StringBuilder("faq/").append(string).append("/en-US/index.html");
        }
        LogHelper.i(TAG, "assetPath=" + sb);
        return sb.toString();
    }

}
