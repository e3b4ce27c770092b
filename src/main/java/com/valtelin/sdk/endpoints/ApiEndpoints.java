/*
 * Produces endpoint strings by passing a relative server path and a numeric first argument to
 * HostDRManager.getInstance().getUrl3 on every getter call, so nothing is resolved or cached in
 * this class. Callers go through the single INSTANCE, and the private constructor prevents any
 * other instance. Getters that pass the same first argument form groups: login, bind and account
 * calls pass 1, store submit and callback calls pass 5, and every path ending in an .html page
 * passes 3. The only state that can change is the email-send path, which getEmailSendUrl reads
 * each time it is called.
 */
package com.valtelin.sdk.endpoints;

import com.valtelin.sdk.domain.HostDRManager;

/**
 * Every getter builds a fresh string on each call, so a change in HostDRManager's state shows up
 * on the next call without anything here being reset.
 */
public final class ApiEndpoints {
    /**
     * The getters are instance methods, so callers reach them through this one instance; the class
     * has no instance fields, so the object only serves as the access point.
     */
    public static final ApiEndpoints INSTANCE = new ApiEndpoints();

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private ApiEndpoints() {}

    /**
     * The bare service names beginning with "g" are public values for callers to use directly, and
     * no getter in this class passes them to getUrl3.
     */
    public static final String ABRES_SERVICE = "gabres";
    /**
     * Public as a raw relative path and also resolved under argument 1 by getAddServerPath, so
     * callers can read either form.
     */
    public static final String ADD_SERVER = "add_server";
    /**
     * Private paths can be reached only through their getters, and each getter ties its path to
     * one fixed first argument for getUrl3.
     */
    private static final String AMAZON_CALLBACK_PATH = "amazon/callback";
    private static final String AMAZON_SUBMIT_PATH = "amazon/submit";
    private static final String APTOIDE_CALLBACK_PATH = "aptoide/callback";
    private static final String APTOIDE_SUBMIT_PATH = "aptoide/submit";
    private static final String AUTO_LOGIN_V2_PATH = "auto_login_v2/sdk_login";
    public static final String COLLECT_DATA_SERVICE = "gcollectdata";
    public static final String COLLECT_SERVICE = "gcollect";
    private static final String CREATE_CHARACTER ="create_character";
    /**
     * Public like ADD_SERVER and also resolved under argument 1 by getDirectLoginPath.
     */
    public static final String DIRECT_LOGIN ="direct_login";
    public static final String DIR_LOGIN_PATH = "login/dirLogin";
    /**
     * The dm paths are public, and their getters resolve them under argument 11, the same argument
     * as the hardware report, td upload and offline upload paths.
     */
    public static final String DM_FP = "dm/fp";
    public static final String DM_RS = "dm/rs";
    /**
     * Page paths such as this one are resolved under argument 3 rather than the argument 1 used
     * for the login API paths.
     */
    private static final String DMA_PAGE = "platform/dma.html";
    private static final String DMM_EMULATOR_LOGIN_PATH = "dmm_emulator_login/emulator_login";
    private static final String DMM_RECIBO_CALLBACK_PATH = "dmm_recibo/callback";
    private static final String DMM_RECIBO_SUBMIT_PATH = "dmm_recibo/submit";
    private static final String EMAIL_LOGIN_PATH = "email_login/sdk_login";
    // Relative path for sending the email code; can be replaced at runtime.
    private static String EMAIL_SEND_PATH = "email_login/send_ebl";
    public static final String EVENTS_API_SERVICE = "geventsapi";
    private static final String FLOAT_WINDOW_CHECK_FLOAT = "floatWindow/checkFloat";
    private static final String FLOAT_WINDOW_CLICK_CALLBACK = "floatWindow/clickCallback";
    private static final String FLOAT_WINDOW_FLOAT_CALLBACK = "floatWindow/floatCallback";
    private static final String FACEBOOK_BIND_PATH = "facebook/sdk_bind";
    private static final String FACEBOOK_LOGIN_PATH = "facebook/sdk_login";
    private static final String FACEBOOK_LOGIN_V2_PATH = "facebook/sdk_login_v2";
    private static final String FACEBOOK_UNBIND_PATH = "facebook/sdk_unbind";
    public static final String FBAPPS_SERVICE = "gfbapps";
    private static final String GAME_BUTTON_CLICK_CALLBACK = "gameButton/clickCallback";
    private static final String GAME_BUTTON_LIST = "gameButton/buttonList";
    private static final String GAME_MESSAGE_COLLECT_TOKEN = "game_message/collect_token";
    private static final String GAME_MESSAGE_OPEN_TIMES = "game_message/open_times";
    private static final String GAME_VERIFY = "game_verify";
    private static final String GET_MOBILE_OPEN_INFO = "get_mobile_open_info";
    private static final String GOOGLE_BIND_PATH = "google/sdk_bind";
    private static final String GOOGLE_LOGIN_PATH = "google/sdk_login";
    private static final String GOOGLE_LOGIN_V2_PATH = "google/sdk_login_v2";
    private static final String GOOGLE_PLAY_CALLBACK = "google_play/callback";
    private static final String GOOGLE_PLAY_CALLBACK_ASYNC = "google_play/callbackAsync";
    private static final String GOOGLE_PLAY_SUBMIT = "google_play/submit";
    private static final String GOOGLE_PLAY_SUBMIT_ASYNC = "google_play/submitAsync";
    private static final String GOOGLE_PLAY_SUBMIT_POPUP = "google_play/submit_popup";
    private static final String GOOGLE_UNBIND_PATH = "google/sdk_unbind";
    private static final String HARDWARE_REPORT = "hardware/report";
    private static final String HMS_CALLBACK_PATH = "hms/callback";
    private static final String HMS_SUBMIT_PATH = "hms/submit";
    private static final String HW_BIND_PATH = "hw_login/sdk_bind";
    private static final String HW_LOGIN_PATH = "hw_login/sdk_login";
    private static final String HW_UNBIND_PATH = "hw_login/sdk_unbind";
    /**
     * Public in its raw form and resolved under argument 1 by getInstallInfo.
     */
    public static final String INSTALL_INFO = "install_info";
    private static final String IS_MOBILE_OPEN2 = "isMobileOpen2";
    /**
     * The plain account login path is public and is resolved under argument 1 by getLoginPath.
     */
    public static final String LOGIN_PATH = "login/sdk_login";
    private static final String LINE_BIND_PATH = "line/sdk_bind";
    private static final String LINE_LOGIN_PATH = "line/sdk_login";
    private static final String LINE_UNBIND_PATH = "line/sdk_unbind";
    /**
     * Exposed only as a bare value; no getter here resolves it.
     */
    public static final String METADATA = "metadata";
    private static final String MIGRATE_CODE = "migrate_code";
    private static final String NAVER_BIND_PATH = "naver/sdk_bind";
    private static final String NAVER_LOGIN_PATH = "naver/sdk_login";
    private static final String NAVER_UNBIND_PATH = "naver/sdk_unbind";
    /**
     * The trailing "#/" is a URL fragment, so the page is opened at its root route; it is passed
     * to getUrl3 under argument 3 with the fragment included.
     */
    private static final String OFFICIAL_PASSPORT_PAGE = "platform/officialPassport.html#/";

    private static final String OFFLINE_UPLOAD = "offline/upload";
    private static final String ONE_STORE_CALLBACK_V5 = "one_store/callback_v5";
    private static final String ONE_STORE_SUBMIT = "one_store/submit";
    public static final String PASSPORT_SERVICE = "gpassport";
    /**
     * All four passport constants name the same html page and differ only in the fragment after
     * "#", which selects the route inside that page.
     */
    private static final String PASSPORT_FIND_PWD_PAGE = "platform/passport.html#/findPwd";
    private static final String PASSPORT_HOME_PAGE = "platform/passport.html#/home";
    private static final String PASSPORT_INSTALL_SERVICE_PAGE = "platform/passport.html#/installService";
    private static final String PASSPORT_REGIST_PROFILE_PAGE = "platform/passport.html#/registProfile";
    private static final String PGS_BIND_PATH = "pgs/sdk_bind";
    private static final String PGS_LOGIN_PATH = "pgs/sdk_login";
    /**
     * Unlike the other phone_login paths, this one begins with "sdk/" and is resolved under
     * argument 12, the same argument as SDK_STARTUP, not argument 1.
     */
    private static final String PHONE_LOGIN_CHECK = "sdk/phone_login/check";
    private static final String PHONE_LOGIN_PATH = "phone_login/sdk_login";
    private static final String PHONE_SEND_EBL_PATH = "phone_login/send_ebl";
    private static final String PRIVICY_VN_PAGE = "privicy/vn.html";
    /**
     * getPsGif resolves this under argument 8, and no other path in the class uses that argument.
     */
    private static final String PS_GIF = "ps.gif";
    private static final String QR_CODE_CONFIRM_PATH = "qr_code_login/qr_code_confirm";
    private static final String QR_CODE_MARK_PATH = "qr_code_login/qr_code_mark";
    private static final String REGISTER_PATH = "register/sdk_register";
    private static final String RIVER_EXECUTE = "river_sdk/execute";
    private static final String RU_STORE_CALLBACK_PATH = "ru_store/callback";
    private static final String RU_STORE_SUBMIT_PATH = "ru_store/submit";
    private static final String SAMSUNG_CALLBACK_PATH = "samsung/callback";
    private static final String SAMSUNG_SUBMIT_PATH = "samsung/submit";
    private static final String SDK_INIT_CHECK_TCA = "sdkInit/checkTca";
    private static final String SDK_INIT_CHECK_TCA_V2 = "sdkInit/checkTcaV2";
    /**
     * Public, and resolved under argument 12 by getSdkStartupPath.
     */
    public static final String SDK_STARTUP = "sdk/startup";
    private static final String SERVICE_VN_PAGE = "service/vn.html";
    /**
     * These two public paths are not .html pages, and their getters resolve them under argument 1,
     * not the page argument 3.
     */
    public static final String SERVICE_PRIVICY_PRIVICY_PATH = "center/servicePrivicy/privicy";
    public static final String SERVICE_PRIVICY_SERVICE_PATH = "center/servicePrivicy/service";
    private static final String STARTUP_LOGIN_CV = "startup_login_cv";
    private static final String STORE_SELECT_PAGE = "platform/store.html#/select";
    private static final String STORE_PAY_PAGE = "platform/store.html#/pay";
    public static final String SERVER_STORE = "gstore";
    private static final String SUPPORT_MYLIST_PAGE = "platform/support.html#/mylist";
    public static final String SUPPORT_SERVICE = "gsupport";
    private static final String TD_UPLOAD = "td/upload";
    private static final String TERMS_PAGE = "platform/terms.html#/";
    private static final String TWITTER_BIND_PATH = "twitter/sdk_bind";
    private static final String TWITTER_LOGIN_PATH = "twitter/sdk_login";
    private static final String TWITTER_UNBIND_PATH = "twitter/sdk_unbind";
    /**
     * This is the only path in the class that starts with "/", and getUserInfoCompletionUrl passes
     * it to getUrl3 unchanged, leading slash included.
     */
    public static final String USER_INFO_COMPLETION_URL = "/center/user_info/completion_url";
    private static final String VK_BIND_PATH = "vk/sdk_bind";
    private static final String VK_LOGIN_PATH = "vk/sdk_login";
    private static final String VK_UNBIND_PATH = "vk/sdk_unbind";
    private static final String WEBVIEW_OP_PULL = "webview_op/pull";
    /**
     * The web_facebook and web_twitter paths are public, and their getters resolve them under
     * argument 1 like the native login and bind paths.
     */
    public static final String WEB_FACEBOOK_BIND_PATH = "web_facebook/sdk_bind";
    public static final String WEB_FACEBOOK_LOGIN_PATH = "web_facebook/sdk_login";
    public static final String WEB_TWITTER_BIND_PATH = "web_twitter/sdk_bind";
    public static final String WEB_TWITTER_LOGIN_PATH = "web_twitter/sdk_login";

    /**
     * The store purchase getters, from Amazon through Samsung, each pass argument 5 with a submit
     * or callback path, so every store uses the same first argument.
     */
    public final String getAmazonCallbackPath() {
        return HostDRManager.getInstance().getUrl3(5, AMAZON_CALLBACK_PATH);
    }

    public final String getAmazonSubmitPath() {
        return HostDRManager.getInstance().getUrl3(5, AMAZON_SUBMIT_PATH);
    }

    public final String getAptoideCallbackPath() {
        return HostDRManager.getInstance().getUrl3(5, APTOIDE_CALLBACK_PATH);
    }

    public final String getAptoideSubmitPath() {
        return HostDRManager.getInstance().getUrl3(5, APTOIDE_SUBMIT_PATH);
    }

    /**
     * Returns getUrl3(1, "auto_login_v2/sdk_login"); the other login, register and bind getters
     * work the same way with their own paths.
     */
    public final String getAutoLoginV2Path() {
        return HostDRManager.getInstance().getUrl3(1, AUTO_LOGIN_V2_PATH);
    }

    public final String getCreateCharacterPath() {
        return HostDRManager.getInstance().getUrl3(1, CREATE_CHARACTER);
    }

    public final String getDirectLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, DIRECT_LOGIN);
    }

    public final String getDirLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, DIR_LOGIN_PATH);
    }

    /**
     * Page getters pass argument 3, so for example this returns getUrl3(3, "platform/dma.html").
     */
    public final String getDmaPage() {
        return HostDRManager.getInstance().getUrl3(3, DMA_PAGE);
    }

    public final String getDmmEmulatorLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, DMM_EMULATOR_LOGIN_PATH);
    }

    public final String getDmmReciboCallbackPath() {
        return HostDRManager.getInstance().getUrl3(5, DMM_RECIBO_CALLBACK_PATH);
    }

    public final String getDmmReciboSubmitPath() {
        return HostDRManager.getInstance().getUrl3(5, DMM_RECIBO_SUBMIT_PATH);
    }

    public final String getEmailLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, EMAIL_LOGIN_PATH);
    }

    /**
     * Returns the current relative path exactly as stored, without going through getUrl3;
     * getEmailSendUrl returns the resolved form.
     */
    public final String getEmailSendPath() {
        return EMAIL_SEND_PATH;
    }

    /**
     * Because the field is static, the new value applies to every caller in the process. It is
     * stored without checks, so an empty or null argument reaches getUrl3 unchanged on the next
     * getEmailSendUrl call.
     */
    public final void setEmailSendPath(String path) {
        EMAIL_SEND_PATH = path;
    }

    /**
     * Reads EMAIL_SEND_PATH when called, not when the class loads. For example, after
     * setEmailSendPath("x/y") this returns getUrl3(1, "x/y") instead of getUrl3(1,
     * "email_login/send_ebl").
     */
    public final String getEmailSendUrl() {
        return HostDRManager.getInstance().getUrl3(1, EMAIL_SEND_PATH);
    }

    public final String getFacebookBindPath() {
        return HostDRManager.getInstance().getUrl3(1, FACEBOOK_BIND_PATH);
    }

    public final String getFacebookLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, FACEBOOK_LOGIN_PATH);
    }

    public final String getFacebookLoginV2Path() {
        return HostDRManager.getInstance().getUrl3(1, FACEBOOK_LOGIN_V2_PATH);
    }

    public final String getFacebookUnbindPath() {
        return HostDRManager.getInstance().getUrl3(1, FACEBOOK_UNBIND_PATH);
    }

    /**
     * The game-button, float-window, game-message, river and sdkInit getters all pass argument 7.
     */
    public final String getGameButtonClickCallbackPath() {
        return HostDRManager.getInstance().getUrl3(7, GAME_BUTTON_CLICK_CALLBACK);
    }

    public final String getGameButtonListPath() {
        return HostDRManager.getInstance().getUrl3(7, GAME_BUTTON_LIST);
    }

    /**
     * Named "Url" rather than "Path", but it resolves through getUrl3 in the same way as the Path
     * getters.
     */
    public final String getCheckFloatUrl() {
        return HostDRManager.getInstance().getUrl3(7, FLOAT_WINDOW_CHECK_FLOAT);
    }

    public final String getClickCallbackUrl() {
        return HostDRManager.getInstance().getUrl3(7, FLOAT_WINDOW_CLICK_CALLBACK);
    }

    public final String getFloatCallbackUrl() {
        return HostDRManager.getInstance().getUrl3(7, FLOAT_WINDOW_FLOAT_CALLBACK);
    }

    public final String getGameMessageCollectTokenPath() {
        return HostDRManager.getInstance().getUrl3(7, GAME_MESSAGE_COLLECT_TOKEN);
    }

    public final String getGameMessageOpenTimesPath() {
        return HostDRManager.getInstance().getUrl3(7, GAME_MESSAGE_OPEN_TIMES);
    }

    public final String getGoogleBindPath() {
        return HostDRManager.getInstance().getUrl3(1, GOOGLE_BIND_PATH);
    }

    public final String getGoogleLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, GOOGLE_LOGIN_PATH);
    }

    public final String getGoogleLoginV2Path() {
        return HostDRManager.getInstance().getUrl3(1, GOOGLE_LOGIN_V2_PATH);
    }

    /**
     * The five google_play getters pass argument 5 with the other store payment paths, which keeps
     * them apart from the Google sign-in getters that pass argument 1.
     */
    public final String getGooglePlayCallbackAsyncPath() {
        return HostDRManager.getInstance().getUrl3(5, GOOGLE_PLAY_CALLBACK_ASYNC);
    }

    public final String getGooglePlayCallbackPath() {
        return HostDRManager.getInstance().getUrl3(5, GOOGLE_PLAY_CALLBACK);
    }

    public final String getGooglePlaySubmitAsyncPath() {
        return HostDRManager.getInstance().getUrl3(5, GOOGLE_PLAY_SUBMIT_ASYNC);
    }

    public final String getGooglePlaySubmitPath() {
        return HostDRManager.getInstance().getUrl3(5, GOOGLE_PLAY_SUBMIT);
    }

    public final String getGooglePlaySubmitPopupPath() {
        return HostDRManager.getInstance().getUrl3(5, GOOGLE_PLAY_SUBMIT_POPUP);
    }

    /**
     * Despite its name, it resolves "google/sdk_unbind" under argument 1, matching
     * getGoogleBindPath, and not the google_play paths under argument 5.
     */
    public final String getGooglePlayUnbindPath() {
        return HostDRManager.getInstance().getUrl3(1, GOOGLE_UNBIND_PATH);
    }

    /**
     * The upload and report getters pass argument 11, so this returns getUrl3(11,
     * "hardware/report").
     */
    public final String getHardwareReportPath() {
        return HostDRManager.getInstance().getUrl3(11, HARDWARE_REPORT);
    }

    public final String getHmsCallbackPath() {
        return HostDRManager.getInstance().getUrl3(5, HMS_CALLBACK_PATH);
    }

    public final String getHmsSubmitPath() {
        return HostDRManager.getInstance().getUrl3(5, HMS_SUBMIT_PATH);
    }

    public final String getHwBindPath() {
        return HostDRManager.getInstance().getUrl3(1, HW_BIND_PATH);
    }

    public final String getHwLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, HW_LOGIN_PATH);
    }

    public final String getHwUnbindPath() {
        return HostDRManager.getInstance().getUrl3(1, HW_UNBIND_PATH);
    }

    /**
     * Despite the name having no "Path", this returns the resolved getUrl3(1, INSTALL_INFO)
     * result, not the raw constant.
     */
    public final String getInstallInfo() {
        return HostDRManager.getInstance().getUrl3(1, INSTALL_INFO);
    }

    public final String getAddServerPath() {
        return HostDRManager.getInstance().getUrl3(1, ADD_SERVER);
    }

    /**
     * Passes argument 5, the same as the store payment getters, even though the path has no store
     * prefix; getMobileOpenInfoPath does the same.
     */
    public final String getIsMobileOpen2Path() {
        return HostDRManager.getInstance().getUrl3(5, IS_MOBILE_OPEN2);
    }

    public final String getLineBindPath() {
        return HostDRManager.getInstance().getUrl3(1, LINE_BIND_PATH);
    }

    public final String getLineLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, LINE_LOGIN_PATH);
    }

    public final String getLineUnbindPath() {
        return HostDRManager.getInstance().getUrl3(1, LINE_UNBIND_PATH);
    }

    public final String getMigrateCodePath() {
        return HostDRManager.getInstance().getUrl3(1, MIGRATE_CODE);
    }

    public final String getMobileOpenInfoPath() {
        return HostDRManager.getInstance().getUrl3(5, GET_MOBILE_OPEN_INFO);
    }

    public final String getNaverBindPath() {
        return HostDRManager.getInstance().getUrl3(1, NAVER_BIND_PATH);
    }

    public final String getNaverLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, NAVER_LOGIN_PATH);
    }

    public final String getNaverUnbindPath() {
        return HostDRManager.getInstance().getUrl3(1, NAVER_UNBIND_PATH);
    }

    public final String getLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, LOGIN_PATH);
    }

    /**
     * The callback path carries a "_v5" suffix but the submit path does not; each getter passes
     * its own string as written.
     */
    public final String getOneStoreCallbackV5Path() {
        return HostDRManager.getInstance().getUrl3(5, ONE_STORE_CALLBACK_V5);
    }

    public final String getOneStoreSubmitPath() {
        return HostDRManager.getInstance().getUrl3(5, ONE_STORE_SUBMIT);
    }

    /**
     * Each passport getter passes the same page with a different fragment, and all of them use
     * argument 3.
     */
    public final String getPassportFindPwdPage() {
        return HostDRManager.getInstance().getUrl3(3, PASSPORT_FIND_PWD_PAGE);
    }

    public final String getPassportHomePage() {
        return HostDRManager.getInstance().getUrl3(3, PASSPORT_HOME_PAGE);
    }

    public final String getPassportInstallServicePage() {
        return HostDRManager.getInstance().getUrl3(3, PASSPORT_INSTALL_SERVICE_PAGE);
    }

    public final String getPassportRegistProfilePage() {
        return HostDRManager.getInstance().getUrl3(3, PASSPORT_REGIST_PROFILE_PAGE);
    }

    public final String getPgsBindPath() {
        return HostDRManager.getInstance().getUrl3(1, PGS_BIND_PATH);
    }

    public final String getPgsLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, PGS_LOGIN_PATH);
    }

    /**
     * Uses argument 12 with a path that begins with "sdk/", while getPhoneLoginPath and
     * getPhoneSendEblPath use argument 1 for their phone_login paths.
     */
    public final String getPhoneLoginCheckPath() {
        return HostDRManager.getInstance().getUrl3(12, PHONE_LOGIN_CHECK);
    }

    public final String getPhoneLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, PHONE_LOGIN_PATH);
    }

    public final String getPhoneSendEblPath() {
        return HostDRManager.getInstance().getUrl3(1, PHONE_SEND_EBL_PATH);
    }

    public final String getPrivicyVnPage() {
        return HostDRManager.getInstance().getUrl3(3, PRIVICY_VN_PAGE);
    }

    /**
     * This is the only getter that passes argument 8.
     */
    public final String getPsGif() {
        return HostDRManager.getInstance().getUrl3(8, PS_GIF);
    }

    public final String getQrCodeConfirmPath() {
        return HostDRManager.getInstance().getUrl3(1, QR_CODE_CONFIRM_PATH);
    }

    public final String getQrCodeMarkPath() {
        return HostDRManager.getInstance().getUrl3(1, QR_CODE_MARK_PATH);
    }

    public final String getRegisterPath() {
        return HostDRManager.getInstance().getUrl3(1, REGISTER_PATH);
    }

    public final String getRiverExecutePath() {
        return HostDRManager.getInstance().getUrl3(7, RIVER_EXECUTE);
    }

    public final String getRuStoreCallbackPath() {
        return HostDRManager.getInstance().getUrl3(5, RU_STORE_CALLBACK_PATH);
    }

    public final String getRuStoreSubmitPath() {
        return HostDRManager.getInstance().getUrl3(5, RU_STORE_SUBMIT_PATH);
    }

    public final String getSamsungCallbackPath() {
        return HostDRManager.getInstance().getUrl3(5, SAMSUNG_CALLBACK_PATH);
    }

    public final String getSamsungSubmitPath() {
        return HostDRManager.getInstance().getUrl3(5, SAMSUNG_SUBMIT_PATH);
    }

    public final String getSdkInitCheckTcaPath() {
        return HostDRManager.getInstance().getUrl3(7, SDK_INIT_CHECK_TCA);
    }

    public final String getSdkInitCheckTcaV2Path() {
        return HostDRManager.getInstance().getUrl3(7, SDK_INIT_CHECK_TCA_V2);
    }

    /**
     * The four sdkInit paths from here on are written inline instead of as constants, but like the
     * two checkTca getters above they pass argument 7.
     */
    public final String getSdkInitEnterServerPath() {
        return HostDRManager.getInstance().getUrl3(7, "sdkInit/enterServer");
    }

    public final String getSdkInitEnterServerV2Path() {
        return HostDRManager.getInstance().getUrl3(7, "sdkInit/enterServerV2");
    }

    /**
     * Passes "sdkInit" with no sub-path, so the result is the base of the other sdkInit getters'
     * paths under the same argument 7.
     */
    public final String getSdkInitPath() {
        return HostDRManager.getInstance().getUrl3(7, "sdkInit");
    }

    public final String getSdkInitReserveDomainPath() {
        return HostDRManager.getInstance().getUrl3(7, "sdkInit/reserveDomain");
    }

    /**
     * Shares argument 12 with getPhoneLoginCheckPath; these are the only two getters that use it.
     */
    public final String getSdkStartupPath() {
        return HostDRManager.getInstance().getUrl3(12, SDK_STARTUP);
    }

    /**
     * Resolved under argument 1 although the name says page-like "privicy"; only .html paths use
     * argument 3 here.
     */
    public final String getServicePrivicyPrivicyPath() {
        return HostDRManager.getInstance().getUrl3(1, SERVICE_PRIVICY_PRIVICY_PATH);
    }

    public final String getServicePrivicyServicePath() {
        return HostDRManager.getInstance().getUrl3(1, SERVICE_PRIVICY_SERVICE_PATH);
    }

    public final String getServiceVnPage() {
        return HostDRManager.getInstance().getUrl3(3, SERVICE_VN_PAGE);
    }

    public final String getStorePayPage() {
        return HostDRManager.getInstance().getUrl3(3, STORE_PAY_PAGE);
    }

    public final String getStoreSelectPage() {
        return HostDRManager.getInstance().getUrl3(3, STORE_SELECT_PAGE);
    }

    /**
     * Returns getUrl3(1, "startup_login_cv"), a path with no slash, like CREATE_CHARACTER and
     * MIGRATE_CODE.
     */
    public final String getStartupLoginCvPath() {
        return HostDRManager.getInstance().getUrl3(1, STARTUP_LOGIN_CV);
    }

    public final String getSupportMylistPage() {
        return HostDRManager.getInstance().getUrl3(3, SUPPORT_MYLIST_PAGE);
    }

    public final String getTdUploadPath() {
        return HostDRManager.getInstance().getUrl3(11, TD_UPLOAD);
    }

    public final String getTermsPage() {
        return HostDRManager.getInstance().getUrl3(3, TERMS_PAGE);
    }

    public final String getTwitterBindPath() {
        return HostDRManager.getInstance().getUrl3(1, TWITTER_BIND_PATH);
    }

    public final String getTwitterLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, TWITTER_LOGIN_PATH);
    }

    public final String getTwitterUnbindPath() {
        return HostDRManager.getInstance().getUrl3(1, TWITTER_UNBIND_PATH);
    }

    /**
     * Passes "/center/user_info/completion_url" under argument 1 with its leading slash.
     */
    public final String getUserInfoCompletionUrl() {
        return HostDRManager.getInstance().getUrl3(1, USER_INFO_COMPLETION_URL);
    }

    public final String getVkBindPath() {
        return HostDRManager.getInstance().getUrl3(1, VK_BIND_PATH);
    }

    public final String getVkLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, VK_LOGIN_PATH);
    }

    public final String getVkUnbindPath() {
        return HostDRManager.getInstance().getUrl3(1, VK_UNBIND_PATH);
    }

    /**
     * The web-based Twitter and Facebook getters pass argument 1 with their web_ paths, the same
     * argument as the native login getters.
     */
    public final String getWebTwitterLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, WEB_TWITTER_LOGIN_PATH);
    }

    public final String getWebTwitterBindPath() {
        return HostDRManager.getInstance().getUrl3(1, WEB_TWITTER_BIND_PATH);
    }

    /**
     * Resolves the page with its "#/" fragment under argument 3.
     */
    public final String getOfficialPassportPage() {
        return HostDRManager.getInstance().getUrl3(3, OFFICIAL_PASSPORT_PAGE);
    }

    public final String getWebFacebookLoginPath() {
        return HostDRManager.getInstance().getUrl3(1, WEB_FACEBOOK_LOGIN_PATH);
    }

    public final String getWebFacebookBindPath() {
        return HostDRManager.getInstance().getUrl3(1, WEB_FACEBOOK_BIND_PATH);
    }

    /**
     * Passes argument 7 like the other game-side getters.
     */
    public final String getWebviewOpPullPath() {
        return HostDRManager.getInstance().getUrl3(7, WEBVIEW_OP_PULL);
    }

    /**
     * dm/rs and dm/fp are both resolved under argument 11, with the report and upload paths.
     */
    public final String getDmRsPath() {
        return HostDRManager.getInstance().getUrl3(11, DM_RS);
    }

    public final String getDmFpPath() {
        return HostDRManager.getInstance().getUrl3(11, DM_FP);
    }

    /**
     * Completes the argument 11 group with "offline/upload".
     */
    public final String getOfflineUploadPath() {
        return HostDRManager.getInstance().getUrl3(11, OFFLINE_UPLOAD);
    }
}
