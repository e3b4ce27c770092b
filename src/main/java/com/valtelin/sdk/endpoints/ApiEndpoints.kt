package com.valtelin.sdk.endpoints

import com.valtelin.sdk.domain.HostDRManager

/**
 * Holds the relative paths of the SDK's HTTP endpoints and web pages. Each getter passes one path
 * to HostDRManager's getUrl3 together with an integer. The same integer is reused across each
 * family of endpoints, so a new path should take the value its siblings use. Nothing is cached
 * here: every call asks HostDRManager again and reflects whatever it returns at that moment.
 */
object ApiEndpoints {


    const val ABRES_SERVICE = "gabres"
    const val ADD_SERVER = "add_server"
    private const val AMAZON_CALLBACK_PATH = "amazon/callback"
    private const val AMAZON_SUBMIT_PATH = "amazon/submit"
    private const val APTOIDE_CALLBACK_PATH = "aptoide/callback"
    private const val APTOIDE_SUBMIT_PATH = "aptoide/submit"
    private const val AUTO_LOGIN_V2_PATH = "auto_login_v2/sdk_login"
    const val COLLECT_DATA_SERVICE = "gcollectdata"
    const val COLLECT_SERVICE = "gcollect"
    private const val CREATE_CHARACTER = "create_character"
    const val DIRECT_LOGIN = "direct_login"
    const val DIR_LOGIN_PATH = "login/dirLogin"
    const val DM_FP = "dm/fp"
    const val DM_RS = "dm/rs"
    private const val DMA_PAGE = "platform/dma.html"
    private const val DMM_EMULATOR_LOGIN_PATH = "dmm_emulator_login/emulator_login"
    private const val DMM_RECIBO_CALLBACK_PATH = "dmm_recibo/callback"
    private const val DMM_RECIBO_SUBMIT_PATH = "dmm_recibo/submit"
    private const val EMAIL_LOGIN_PATH = "email_login/sdk_login"
    // Relative path for sending the email code; can be replaced at runtime.
    private var EMAIL_SEND_PATH = "email_login/send_ebl"
    const val EVENTS_API_SERVICE = "geventsapi"
    private const val FLOAT_WINDOW_CHECK_FLOAT = "floatWindow/checkFloat"
    private const val FLOAT_WINDOW_CLICK_CALLBACK = "floatWindow/clickCallback"
    private const val FLOAT_WINDOW_FLOAT_CALLBACK = "floatWindow/floatCallback"
    private const val FACEBOOK_BIND_PATH = "facebook/sdk_bind"
    private const val FACEBOOK_LOGIN_PATH = "facebook/sdk_login"
    private const val FACEBOOK_LOGIN_V2_PATH = "facebook/sdk_login_v2"
    private const val FACEBOOK_UNBIND_PATH = "facebook/sdk_unbind"
    const val FBAPPS_SERVICE = "gfbapps"
    private const val GAME_BUTTON_CLICK_CALLBACK = "gameButton/clickCallback"
    private const val GAME_BUTTON_LIST = "gameButton/buttonList"
    private const val GAME_MESSAGE_COLLECT_TOKEN = "game_message/collect_token"
    private const val GAME_MESSAGE_OPEN_TIMES = "game_message/open_times"
    private const val GAME_VERIFY = "game_verify"
    private const val GET_MOBILE_OPEN_INFO = "get_mobile_open_info"
    private const val GOOGLE_BIND_PATH = "google/sdk_bind"
    private const val GOOGLE_LOGIN_PATH = "google/sdk_login"
    private const val GOOGLE_LOGIN_V2_PATH = "google/sdk_login_v2"
    private const val GOOGLE_PLAY_CALLBACK = "google_play/callback"
    private const val GOOGLE_PLAY_CALLBACK_ASYNC = "google_play/callbackAsync"
    private const val GOOGLE_PLAY_SUBMIT = "google_play/submit"
    private const val GOOGLE_PLAY_SUBMIT_ASYNC = "google_play/submitAsync"
    private const val GOOGLE_PLAY_SUBMIT_POPUP = "google_play/submit_popup"
    private const val GOOGLE_UNBIND_PATH = "google/sdk_unbind"
    private const val HARDWARE_REPORT = "hardware/report"
    private const val HMS_CALLBACK_PATH = "hms/callback"
    private const val HMS_SUBMIT_PATH = "hms/submit"
    private const val HW_BIND_PATH = "hw_login/sdk_bind"
    private const val HW_LOGIN_PATH = "hw_login/sdk_login"
    private const val HW_UNBIND_PATH = "hw_login/sdk_unbind"
    const val INSTALL_INFO = "install_info"
    private const val IS_MOBILE_OPEN2 = "isMobileOpen2"
    const val LOGIN_PATH = "login/sdk_login"
    private const val LINE_BIND_PATH = "line/sdk_bind"
    private const val LINE_LOGIN_PATH = "line/sdk_login"
    private const val LINE_UNBIND_PATH = "line/sdk_unbind"
    const val METADATA = "metadata"
    private const val MIGRATE_CODE = "migrate_code"
    private const val NAVER_BIND_PATH = "naver/sdk_bind"
    private const val NAVER_LOGIN_PATH = "naver/sdk_login"
    private const val NAVER_UNBIND_PATH = "naver/sdk_unbind"
    /**
     * The part after '#' is a URL fragment. Browsers never send it to the server, so the page
     * itself uses it to pick the view it shows.
     */
    private const val OFFICIAL_PASSPORT_PAGE = "platform/officialPassport.html#/"

    private const val OFFLINE_UPLOAD = "offline/upload"
    private const val ONE_STORE_CALLBACK_V5 = "one_store/callback_v5"
    private const val ONE_STORE_SUBMIT = "one_store/submit"
    const val PASSPORT_SERVICE = "gpassport"
    /**
     * The passport pages share one document and differ only in the fragment after '#', so they all
     * load the same page.
     */
    private const val PASSPORT_FIND_PWD_PAGE = "platform/passport.html#/findPwd"
    private const val PASSPORT_HOME_PAGE = "platform/passport.html#/home"
    private const val PASSPORT_INSTALL_SERVICE_PAGE = "platform/passport.html#/installService"
    private const val PASSPORT_REGIST_PROFILE_PAGE = "platform/passport.html#/registProfile"
    private const val PGS_BIND_PATH = "pgs/sdk_bind"
    private const val PGS_LOGIN_PATH = "pgs/sdk_login"
    private const val PHONE_LOGIN_CHECK = "sdk/phone_login/check"
    private const val PHONE_LOGIN_PATH = "phone_login/sdk_login"
    private const val PHONE_SEND_EBL_PATH = "phone_login/send_ebl"
    private const val PRIVICY_VN_PAGE = "privicy/vn.html"
    private const val PS_GIF = "ps.gif"
    private const val QR_CODE_CONFIRM_PATH = "qr_code_login/qr_code_confirm"
    private const val QR_CODE_MARK_PATH = "qr_code_login/qr_code_mark"
    private const val REGISTER_PATH = "register/sdk_register"
    private const val RIVER_EXECUTE = "river_sdk/execute"
    // named after the other stores' "store/submit" and "store/callback" paths
    private const val RU_STORE_CALLBACK_PATH = "ru_store/callback"
    private const val RU_STORE_SUBMIT_PATH = "ru_store/submit"
    private const val SAMSUNG_CALLBACK_PATH = "samsung/callback"
    private const val SAMSUNG_SUBMIT_PATH = "samsung/submit"
    private const val SDK_INIT_CHECK_TCA = "sdkInit/checkTca"
    private const val SDK_INIT_CHECK_TCA_V2 = "sdkInit/checkTcaV2"
    const val SDK_STARTUP = "sdk/startup"
    private const val SERVICE_VN_PAGE = "service/vn.html"
    const val SERVICE_PRIVICY_PRIVICY_PATH = "center/servicePrivicy/privicy"
    const val SERVICE_PRIVICY_SERVICE_PATH = "center/servicePrivicy/service"
    private const val STARTUP_LOGIN_CV = "startup_login_cv"
    private const val STORE_SELECT_PAGE = "platform/store.html#/select"
    private const val STORE_PAY_PAGE = "platform/store.html#/pay"
    const val SERVER_STORE = "gstore"
    private const val SUPPORT_MYLIST_PAGE = "platform/support.html#/mylist"
    const val SUPPORT_SERVICE = "gsupport"
    private const val TD_UPLOAD = "td/upload"
    private const val TERMS_PAGE = "platform/terms.html#/"
    private const val TWITTER_BIND_PATH = "twitter/sdk_bind"
    private const val TWITTER_LOGIN_PATH = "twitter/sdk_login"
    private const val TWITTER_UNBIND_PATH = "twitter/sdk_unbind"
    /**
     * This is the only path here that begins with '/'. The others are joined to their base without
     * a leading slash.
     */
    const val USER_INFO_COMPLETION_URL = "/center/user_info/completion_url"
    private const val VK_BIND_PATH = "vk/sdk_bind"
    private const val VK_LOGIN_PATH = "vk/sdk_login"
    private const val VK_UNBIND_PATH = "vk/sdk_unbind"
    private const val WEBVIEW_OP_PULL = "webview_op/pull"
    const val WEB_FACEBOOK_BIND_PATH = "web_facebook/sdk_bind"
    const val WEB_FACEBOOK_LOGIN_PATH = "web_facebook/sdk_login"
    const val WEB_TWITTER_BIND_PATH = "web_twitter/sdk_bind"
    const val WEB_TWITTER_LOGIN_PATH = "web_twitter/sdk_login"

    /**
     * Every store submit and callback path in this class is resolved with 5, and so are the two
     * mobile-open endpoints.
     */
    val amazonCallbackPath: String
        get() = HostDRManager.getInstance().getUrl3(5, AMAZON_CALLBACK_PATH)

    val amazonSubmitPath: String
        get() = HostDRManager.getInstance().getUrl3(5, AMAZON_SUBMIT_PATH)

    fun getAptoideCallbackPath(): String = HostDRManager.getInstance().getUrl3(5, APTOIDE_CALLBACK_PATH)

    fun getAptoideSubmitPath(): String = HostDRManager.getInstance().getUrl3(5, APTOIDE_SUBMIT_PATH)

    /**
     * Login, bind, unbind, register and other account paths all use 1.
     */
    val autoLoginV2Path: String
        get() = HostDRManager.getInstance().getUrl3(1, AUTO_LOGIN_V2_PATH)

    /**
     * Uses a literal equal to CREATE_CHARACTER rather than the constant, so editing the constant
     * alone does not change this URL.
     */
    val createCharacterPath: String
        get() = HostDRManager.getInstance().getUrl3(1, "create_character")

    /**
     * Literal equal to DIRECT_LOGIN. The two must be kept in step by hand.
     */
    val directLoginPath: String
        get() = HostDRManager.getInstance().getUrl3(1, "direct_login")

    val dirLoginPath: String
        get() = HostDRManager.getInstance().getUrl3(1, DIR_LOGIN_PATH)

    /**
     * Literal equal to DMA_PAGE. Changing the constant does not affect this getter.
     */
    val dmaPage: String
        get() = HostDRManager.getInstance().getUrl3(3, "platform/dma.html")

    /**
     * Literal equal to DMM_EMULATOR_LOGIN_PATH. Changing the constant does not affect this getter.
     */
    val dmmEmulatorLoginPath: String
        get() = HostDRManager.getInstance().getUrl3(1, "dmm_emulator_login/emulator_login")

    val dmmReciboCallbackPath: String
        get() = HostDRManager.getInstance().getUrl3(5, DMM_RECIBO_CALLBACK_PATH)

    val dmmReciboSubmitPath: String
        get() = HostDRManager.getInstance().getUrl3(5, DMM_RECIBO_SUBMIT_PATH)

    val emailLoginPath: String
        get() = HostDRManager.getInstance().getUrl3(1, EMAIL_LOGIN_PATH)

    /**
     * Returns the bare relative path, not a resolved URL. Use getEmailSendUrl for the address to
     * call.
     */
    fun getEmailSendPath(): String = EMAIL_SEND_PATH

    /**
     * Replaces the path for every caller, because the field is static and shared by all instances.
     * The value is stored without any check, and later getEmailSendUrl calls pick it up.
     */
    fun setEmailSendPath(str: String) {
        EMAIL_SEND_PATH = str
    }

    /**
     * Reads the field at call time, so any earlier setEmailSendPath takes effect here.
     */
    val emailSendUrl: String
        get() = HostDRManager.getInstance().getUrl3(1, EMAIL_SEND_PATH)

    val facebookBindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, FACEBOOK_BIND_PATH)

    val facebookLoginPath: String
        get() = HostDRManager.getInstance().getUrl3(1, FACEBOOK_LOGIN_PATH)

    fun getFacebookLoginV2Path(): String = HostDRManager.getInstance().getUrl3(1, FACEBOOK_LOGIN_V2_PATH)

    val facebookUnbindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, FACEBOOK_UNBIND_PATH)

    /**
     * Game button, game message, river, sdkInit and webview paths all use 7.
     */
    val gameButtonClickCallbackPath: String
        get() = HostDRManager.getInstance().getUrl3(7, GAME_BUTTON_CLICK_CALLBACK)

    val gameButtonListPath: String
        get() = HostDRManager.getInstance().getUrl3(7, GAME_BUTTON_LIST)

    val checkFloatUrl: String
        get() = HostDRManager.getInstance().getUrl3(7, FLOAT_WINDOW_CHECK_FLOAT)

    val clickCallbackUrl: String
        get() = HostDRManager.getInstance().getUrl3(7, FLOAT_WINDOW_CLICK_CALLBACK)

    val floatCallbackUrl: String
        get() = HostDRManager.getInstance().getUrl3(7, FLOAT_WINDOW_FLOAT_CALLBACK)

    val gameMessageCollectTokenPath: String
        get() = HostDRManager.getInstance().getUrl3(7, GAME_MESSAGE_COLLECT_TOKEN)

    val gameMessageOpenTimesPath: String
        get() = HostDRManager.getInstance().getUrl3(7, GAME_MESSAGE_OPEN_TIMES)

    val googleBindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, GOOGLE_BIND_PATH)

    val googleLoginPath: String
        get() = HostDRManager.getInstance().getUrl3(1, GOOGLE_LOGIN_PATH)

    fun getGoogleLoginV2Path(): String = HostDRManager.getInstance().getUrl3(1, GOOGLE_LOGIN_V2_PATH)

    val googlePlayCallbackAsyncPath: String
        get() = HostDRManager.getInstance().getUrl3(5, GOOGLE_PLAY_CALLBACK_ASYNC)

    val googlePlayCallbackPath: String
        get() = HostDRManager.getInstance().getUrl3(5, GOOGLE_PLAY_CALLBACK)

    val googlePlaySubmitAsyncPath: String
        get() = HostDRManager.getInstance().getUrl3(5, GOOGLE_PLAY_SUBMIT_ASYNC)

    val googlePlaySubmitPath: String
        get() = HostDRManager.getInstance().getUrl3(5, GOOGLE_PLAY_SUBMIT)

    val googlePlaySubmitPopupPath: String
        get() = HostDRManager.getInstance().getUrl3(5, GOOGLE_PLAY_SUBMIT_POPUP)

    /**
     * Despite the name, this resolves google/sdk_unbind with 1, like the other Google account
     * paths, not 5 like the Google Play purchase paths.
     */
    val googlePlayUnbindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, GOOGLE_UNBIND_PATH)

    /**
     * Hardware report, td, dm and offline upload paths all use 11.
     */
    val hardwareReportPath: String
        get() = HostDRManager.getInstance().getUrl3(11, HARDWARE_REPORT)

    val hmsCallbackPath: String
        get() = HostDRManager.getInstance().getUrl3(5, HMS_CALLBACK_PATH)

    val hmsSubmitPath: String
        get() = HostDRManager.getInstance().getUrl3(5, HMS_SUBMIT_PATH)

    val hwBindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, HW_BIND_PATH)

    val hwLoginPath: String
        get() = HostDRManager.getInstance().getUrl3(1, HW_LOGIN_PATH)

    val hwUnbindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, HW_UNBIND_PATH)

    val installInfo: String
        get() = HostDRManager.getInstance().getUrl3(1, INSTALL_INFO)

    val addServerPath: String
        get() = HostDRManager.getInstance().getUrl3(1, ADD_SERVER)

    /**
     * Resolved with 5, the same value as the store submit and callback paths, not 1 as for account
     * paths.
     */
    val isMobileOpen2Path: String
        get() = HostDRManager.getInstance().getUrl3(5, IS_MOBILE_OPEN2)

    val lineBindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, LINE_BIND_PATH)

    val lineLoginPath: String
        get() = HostDRManager.getInstance().getUrl3(1, LINE_LOGIN_PATH)

    val lineUnbindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, LINE_UNBIND_PATH)

    val migrateCodePath: String
        get() = HostDRManager.getInstance().getUrl3(1, MIGRATE_CODE)

    /**
     * Uses 5, matching getIsMobileOpen2Path.
     */
    fun getMobileOpenInfoPath(): String = HostDRManager.getInstance().getUrl3(5, GET_MOBILE_OPEN_INFO)

    val naverBindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, NAVER_BIND_PATH)

    val naverLoginPath: String
        get() = HostDRManager.getInstance().getUrl3(1, NAVER_LOGIN_PATH)

    val naverUnbindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, NAVER_UNBIND_PATH)

    fun getLoginPath(): String = HostDRManager.getInstance().getUrl3(1, LOGIN_PATH)

    val oneStoreCallbackV5Path: String
        get() = HostDRManager.getInstance().getUrl3(5, ONE_STORE_CALLBACK_V5)

    val oneStoreSubmitPath: String
        get() = HostDRManager.getInstance().getUrl3(5, ONE_STORE_SUBMIT)

    /**
     * Every web page path in this class (.html and fragment routes) uses 3.
     */
    val passportFindPwdPage: String
        get() = HostDRManager.getInstance().getUrl3(3, PASSPORT_FIND_PWD_PAGE)

    val passportHomePage: String
        get() = HostDRManager.getInstance().getUrl3(3, PASSPORT_HOME_PAGE)

    val passportInstallServicePage: String
        get() = HostDRManager.getInstance().getUrl3(3, PASSPORT_INSTALL_SERVICE_PAGE)

    fun getPassportRegistProfilePage(): String = HostDRManager.getInstance().getUrl3(3, PASSPORT_REGIST_PROFILE_PAGE)

    val pgsBindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, PGS_BIND_PATH)

    val pgsLoginPath: String
        get() = HostDRManager.getInstance().getUrl3(1, PGS_LOGIN_PATH)

    /**
     * Uses 12, shared only with getSdkStartupPath. The path itself starts with "sdk/".
     */
    val phoneLoginCheckPath: String
        get() = HostDRManager.getInstance().getUrl3(12, PHONE_LOGIN_CHECK)

    val phoneLoginPath: String
        get() = HostDRManager.getInstance().getUrl3(1, PHONE_LOGIN_PATH)

    val phoneSendEblPath: String
        get() = HostDRManager.getInstance().getUrl3(1, PHONE_SEND_EBL_PATH)

    val privicyVnPage: String
        get() = HostDRManager.getInstance().getUrl3(3, PRIVICY_VN_PAGE)

    /**
     * The only path resolved with 8.
     */
    val psGif: String
        get() = HostDRManager.getInstance().getUrl3(8, PS_GIF)

    val qrCodeConfirmPath: String
        get() = HostDRManager.getInstance().getUrl3(1, QR_CODE_CONFIRM_PATH)

    val qrCodeMarkPath: String
        get() = HostDRManager.getInstance().getUrl3(1, QR_CODE_MARK_PATH)

    fun getRegisterPath(): String = HostDRManager.getInstance().getUrl3(1, REGISTER_PATH)

    fun getRiverExecutePath(): String = HostDRManager.getInstance().getUrl3(7, RIVER_EXECUTE)

    val ruStoreCallbackPath: String
        get() = HostDRManager.getInstance().getUrl3(5, RU_STORE_CALLBACK_PATH)

    val ruStoreSubmitPath: String
        get() = HostDRManager.getInstance().getUrl3(5, RU_STORE_SUBMIT_PATH)

    val samsungCallbackPath: String
        get() = HostDRManager.getInstance().getUrl3(5, SAMSUNG_CALLBACK_PATH)

    val samsungSubmitPath: String
        get() = HostDRManager.getInstance().getUrl3(5, SAMSUNG_SUBMIT_PATH)

    val sdkInitCheckTcaPath: String
        get() = HostDRManager.getInstance().getUrl3(7, SDK_INIT_CHECK_TCA)

    val sdkInitCheckTcaV2Path: String
        get() = HostDRManager.getInstance().getUrl3(7, SDK_INIT_CHECK_TCA_V2)

    /**
     * The sdkInit subpaths here are literals with no matching constant.
     */
    val sdkInitEnterServerPath: String
        get() = HostDRManager.getInstance().getUrl3(7, "sdkInit/enterServer")

    val sdkInitEnterServerV2Path: String
        get() = HostDRManager.getInstance().getUrl3(7, "sdkInit/enterServerV2")

    /**
     * The bare "sdkInit" path, the parent of the other sdkInit subpaths.
     */
    val sdkInitPath: String
        get() = HostDRManager.getInstance().getUrl3(7, "sdkInit")

    val sdkInitReserveDomainPath: String
        get() = HostDRManager.getInstance().getUrl3(7, "sdkInit/reserveDomain")

    /**
     * Uses 12, matching getPhoneLoginCheckPath.
     */
    val sdkStartupPath: String
        get() = HostDRManager.getInstance().getUrl3(12, SDK_STARTUP)

    val servicePrivicyPrivicyPath: String
        get() = HostDRManager.getInstance().getUrl3(1, SERVICE_PRIVICY_PRIVICY_PATH)

    val servicePrivicyServicePath: String
        get() = HostDRManager.getInstance().getUrl3(1, SERVICE_PRIVICY_SERVICE_PATH)

    val serviceVnPage: String
        get() = HostDRManager.getInstance().getUrl3(3, SERVICE_VN_PAGE)

    val storePayPage: String
        get() = HostDRManager.getInstance().getUrl3(3, STORE_PAY_PAGE)

    fun getStoreSelectPage(): String = HostDRManager.getInstance().getUrl3(3, STORE_SELECT_PAGE)

    val startupLoginCvPath: String
        get() = HostDRManager.getInstance().getUrl3(1, STARTUP_LOGIN_CV)

    fun getSupportMylistPage(): String = HostDRManager.getInstance().getUrl3(3, SUPPORT_MYLIST_PAGE)

    val tdUploadPath: String
        get() = HostDRManager.getInstance().getUrl3(11, TD_UPLOAD)

    fun getTermsPage(): String = HostDRManager.getInstance().getUrl3(3, TERMS_PAGE)

    val twitterBindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, TWITTER_BIND_PATH)

    val twitterLoginPath: String
        get() = HostDRManager.getInstance().getUrl3(1, TWITTER_LOGIN_PATH)

    val twitterUnbindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, TWITTER_UNBIND_PATH)

    fun getUserInfoCompletionUrl(): String = HostDRManager.getInstance().getUrl3(1, USER_INFO_COMPLETION_URL)

    val vkBindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, VK_BIND_PATH)

    val vkLoginPath: String
        get() = HostDRManager.getInstance().getUrl3(1, VK_LOGIN_PATH)

    val vkUnbindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, VK_UNBIND_PATH)

    val webTwitterLoginPath: String
        get() = HostDRManager.getInstance().getUrl3(1, WEB_TWITTER_LOGIN_PATH)

    val webTwitterBindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, WEB_TWITTER_BIND_PATH)

    val officialPassportPage: String
        get() = HostDRManager.getInstance().getUrl3(3, OFFICIAL_PASSPORT_PAGE)

    val webFacebookLoginPath: String
        get() = HostDRManager.getInstance().getUrl3(1, WEB_FACEBOOK_LOGIN_PATH)

    val webFacebookBindPath: String
        get() = HostDRManager.getInstance().getUrl3(1, WEB_FACEBOOK_BIND_PATH)

    fun getWebviewOpPullPath(): String = HostDRManager.getInstance().getUrl3(7, WEBVIEW_OP_PULL)

    fun getDmRsPath(): String = HostDRManager.getInstance().getUrl3(11, DM_RS)

    fun getDmFpPath(): String = HostDRManager.getInstance().getUrl3(11, DM_FP)

    val offlineUploadPath: String
        get() = HostDRManager.getInstance().getUrl3(11, OFFLINE_UPLOAD)
    // Names the callers use for the endpoints above.
    val emailSendEblPath: String
        get() = emailSendUrl

    val facebookWebBindPath: String
        get() = webFacebookBindPath

    val twitterWebBindPath: String
        get() = webTwitterBindPath

    val googleUnbindPath: String
        get() = googlePlayUnbindPath

    val reportGameButtonClickPath: String
        get() = gameButtonClickCallbackPath

    fun getRechargePage(): String = storePayPage

    val scanCodeLoginPath: String
        get() = qrCodeConfirmPath

    val scanCodeStatusPath: String
        get() = qrCodeMarkPath
}
