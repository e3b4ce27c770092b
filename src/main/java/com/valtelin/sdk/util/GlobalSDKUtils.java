package com.valtelin.sdk.util;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.DisPlayUtil;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.config2.ErrorMessages;
import com.valtelin.sdk.global.GlobalSDKApi;
import com.valtelin.sdk.global.floatview.GameHelperManager;
import com.valtelin.sdk.util.AssetUtils;

public final class GlobalSDKUtils {
    private static final String TAG = "GlobalSDKUtils";

    private GlobalSDKUtils() {
    }

    /**
     * Keep this above the static block. Static initializers run in textual order, and the block
     * calls INSTANCE.
     */
    public static final GlobalSDKUtils INSTANCE = new GlobalSDKUtils();

    /** The game helper screen, released with the game's activity. */
    public final GameHelperManager gameHelperManager = new GameHelperManager();

    static {
        // 注册这里自定义统一SDK的错误码信息展示
        INSTANCE.registerErrorMessages();
    }

    private void registerErrorMessages() {
        ErrorMessages.errorMessages.put(-900111, "1、请确认使用我方提供的包名\n2、请联系运营检查app包名是否与后台匹配");
        ErrorMessages.errorMessages.put(-900101, "签名验证错误，请确保公钥正确，具体联系Acme服务端技术同事");
        ErrorMessages.errorMessages.put(-900200, "请检查手机是否装有谷歌框架");
    }

    public static boolean isLandscape(Context context) {
        // 横竖屏
        return DisPlayUtil.isScreenLandscape(context);
    }

    /**
     * 帮助页面 assets目录路径，当前语言不存在时使用en-US
     */
    public final String getFaqAssetPath(Context context) {
        // If GAMECODE is null, the path contains the text "null".
        String gamecode = SDKInformation.getInstance().getDataMap().getStringData("GAMECODE");
        String language = UserInformation.getInstance().getAppLanguage();
        String assetPath = "faq/" + gamecode + "/" + language + "/index.html";
        // Only one fallback is made. The en-US path is returned without checking that it exists.
        if (!AssetUtils.assetExists(context, assetPath)) {
            assetPath = "faq/" + gamecode + "/" + "en-US" + "/index.html";
        }
        LogHelper.i(TAG, "assetPath=" + assetPath);
        return assetPath;
    }

    /**
     * Opens the game helper through the UI adapter, which first checks that the user is logged in
     * and has a role.
     */
    public final void openGameHelper(Activity activity, GlobalSDKApi sdkApi) {
        ResourceProvider.getUIAdapter().openGameHelperIfReady(activity, sdkApi);
    }

    /** Opens the user center (account web page); callbackTag names the page's result callback. */
    public final void openUserCenter(Activity activity, String callbackTag) {
        ResourceProvider.getUIAdapter().openAccountWebView(activity, callbackTag);
    }
}
