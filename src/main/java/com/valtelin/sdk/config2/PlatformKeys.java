/*
 * Names the keys under which platform settings are looked up: the platform version code and name,
 * plus channel and client identifiers, a client secret and a display name for third-party sign-in
 * and game services.
 */
package com.valtelin.sdk.config2;

public class PlatformKeys {
    public static final String PLATFORM_VERSION_CODE_KEY = "laasglobal_platform_version_code";
    public static final String PLATFORM_VERSION_NAME_KEY = "laasglobal_platform_version_name";
    public static final String LINE_CHANNEL_ID_KEY = "laasglobal_line_channel_id";
    public static final String NAVER_CAFE_ID_KEY = "laasglobal_naver_cafeId";
    public static final String NAVER_CLIENT_SECRET_KEY = "laasglobal_naver_clientSecret";
    public static final String NAVER_CLIENT_ID_KEY = "laasglobal_naver_clientId";
    public static final String NAVER_CLIENT_NAME_KEY = "laasglobal_naver_client_name";
    public static final String GAME_SERVICES_WEB_OAUTH_ID_KEY = "game_services_web_oauth_id";
}
