/*
 * Holds fixed strings: fully qualified class names, an API secret version, key names for Twitter
 * consumer credentials and the Google Play server client ID, a GPID value treated as illegal, and
 * an RV key.
 */
package com.valtelin.sdk.core.constant;

public class SDKConstant {

    // 默认WebView路径
    public static final String PLAT_WEBVIEW_CONTENTVIEW_CLASS_PATH = "com.valtelin.sdk.core.webveiew.view.DefaultWebContentView";

    // API 验证相关
    public static final String API_SECRET_VERSION = "2.0";
    /**
     * The two class-path constants hold class names as plain strings, and the compiler does not
     * keep them in step with the classes.
     */
    public static final String SDKCONFIG_PATH = "com.valtelin.sdk.core.config.SDKConfig";
    /**
     * These hold key names, not the credential values.
     */
    public static final String TWITTER_CONSUMER_KEY = "com.twitter.sdk.android.CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "com.twitter.sdk.android.CONSUMER_SECRET";

    // GPID 非法值（全零）
    public static final String ILLEGAL_GPID = "00000000-0000-0000-0000-000000000000";

    // Google Play Server Client ID
    public static final String GOOGLE_PLAY_SERVER_CLIENT_ID = "google_play_server_client_id";
    
    // RV Key
    public static final String RV_KEY = "YOUR_RV_KEY";

}
