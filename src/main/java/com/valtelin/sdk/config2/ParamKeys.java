/*
 * Holds the string keys for SDK parameters as public static final constants, so every caller
 * spells a key the same way. Keys are compared as exact, case-sensitive strings. The class mixes
 * upper snake case, lower camel case, lower snake case and underscore-prefixed values. Several
 * constants share a value, or differ from another only in letter case. The Java name alone does
 * not reliably give the wire string; check the value.
 */
package com.valtelin.sdk.config2;

/**
 * <p>
 * sdk参数key常量类
 * </p>
 *
 */
public class ParamKeys {

    public static final String sid = "SID";

    /**
     * The value is lower-case "result". resultUpper holds "RESULT", which is a different key
     * because matching is case-sensitive.
     */
    public static final String result = "result";

    public static final String code = "code";

    public static final String data = "data";

    /**
     * The value is "error_code" in lower snake case. errorCodeKey ("ERROR_CODE") and errorCodeV2
     * ("ERROR_CODE_V2") are two more distinct keys, so choose by the exact string expected.
     */
    public static final String errorCode = "error_code";

    public static final String loginAccount = "LOGIN_ACCOUNT";

    public static final String msg = "msg";

    /**
     * This has the same value "ID" as the constant id further down, so the two match the same
     * entry. Changing only one of them would make them refer to different keys.
     */
    public static final String recordId = "ID";

    public static final String uid = "UID";

    public static final String pid = "PID";

    public static final String email = "EMAIL";

    public static final String timestamp = "TIMESTAMP";

    public static final String isUpgrade = "IS_UPGRADE";

    public static final String isBinding = "IS_BINDING";

    public static final String upgradeName = "UPGRADE_NAME";

    public static final String resultUpper = "RESULT";

    public static final String userType = "USER_TYPE";

    public static final String bindingUser = "BINDING_USER";

    public static final String loginUniqueId = "LOGIN_UNIQUEID";

    public static final String gpName = "GP_NAME";

    /**
     * productId and orderId use lower camel case values. coOrderId, sdkOrderId and cpOrderId
     * further down are each separate keys from orderId.
     */
    public static final String productId = "productId";

    public static final String orderId = "orderId";

    /**
     * The value "ISLAST" has no underscore, unlike the IS_BIND_* keys, so "IS_LAST" would not
     * match it.
     */
    public static final String isLast = "ISLAST";

    /**
     * This is one of the IS_BIND_* flags. Google Play, Facebook, Twitter, LINE, Naver, VK and
     * Huawei each also have a name key and an account key, for example GP_NAME and GP_ACCOUNT.
     */
    public static final String isBindGp = "IS_BIND_GP";

    public static final String isBindFb = "IS_BIND_FB";

    public static final String gpAccount = "GP_ACCOUNT";

    public static final String fbName = "FB_NAME";

    public static final String isBindTw = "IS_BIND_TW";

    public static final String fbAccount = "FB_ACCOUNT";

    public static final String twName = "TW_NAME";

    public static final String twAccount = "TW_ACCOUNT";

    public static final String vkName = "VK_NAME";

    public static final String isBindNaver = "IS_BIND_NAVER";

    public static final String isBindLine = "IS_BIND_LINE";

    public static final String lineName = "LINE_NAME";

    public static final String lineAccount = "LINE_ACCOUNT";

    public static final String naverName = "NAVER_NAME";

    public static final String naverAccount = "NAVER_ACCOUNT";

    public static final String huaweiName = "HUAWEI_NAME";

    /**
     * The bind flag uses the short suffix HW, while the name and account keys use HUAWEI. The
     * three Huawei keys therefore cannot be built from one shared prefix.
     */
    public static final String isBindHw = "IS_BIND_HW";

    public static final String huaweiAccount = "HUAWEI_ACCOUNT";

    public static final String isBindVk = "IS_BIND_VK";

    /**
     * IS_BIND_PHONE, IS_BIND_PGS, IS_BIND_EMAIL and IS_BIND_THIRD have no matching name or account
     * keys in this class.
     */
    public static final String isBindPhone = "IS_BIND_PHONE";

    public static final String isBindPgs = "IS_BIND_PGS";

    public static final String vkAccount = "VK_ACCOUNT";

    public static final String isBindEmail = "IS_BIND_EMAIL";

    public static final String isBindThird = "IS_BIND_THIRD";

    /**
     * Like "ISLAST", the value "ISLOGOUT" has no underscore after IS.
     */
    public static final String isLogout = "ISLOGOUT";

    public static final String gameToken = "GAME_TOKEN";

    public static final String loginToken = "LOGIN_TOKEN";

    public static final String area = "AREA";

    public static final String update = "UPDATE";

    public static final String showToast = "SHOW_TOAST";

    public static final String downloadUrl = "DOWNLOAD_URL";

    /**
     * The value "VERSION" is upper case, while version just below holds lower-case "version". They
     * are two separate keys.
     */
    public static final String versionUpper = "VERSION";

    public static final String version = "version";

    public static final String zaState = "ZA_STATE";

    public static final String errorCodeV2 = "ERROR_CODE_V2";

    public static final String errorCodeKey = "ERROR_CODE";

    public static final String androidTermsState = "ANDROID_TERMS_STATE";

    public static final String sign = "sign";

    public static final String preRegisterProductId = "preRegisterProductId";

    public static final String innerIp = "innerIP";

    public static final String functionConfigId = "FUNCTION_CONFIG_ID";

    /**
     * token_d, token_u, token_z and token_v use lower snake case. They differ from GAME_TOKEN,
     * LOGIN_TOKEN, WEB_VIEW_TOKEN and plain token, and each is a separate key.
     */
    public static final String tokenD = "token_d";

    public static final String popupBtnUrl = "POPUP_BTN_URL";

    public static final String popupBtnText = "POPUP_BTN_TEXT";

    public static final String tokenU = "token_u";

    public static final String device = "device";

    public static final String tokenZ = "token_z";

    /**
     * sdk_state, sdk_icon and function_lists are lower snake case. The other function keys, such
     * as FUNCTION_TYPE and FUNCTION_ICON, are upper snake case.
     */
    public static final String sdkState = "sdk_state";

    public static final String sdkIcon = "sdk_icon";

    public static final String functionLists = "function_lists";

    public static final String activityId = "ACTIVITY_ID";

    public static final String gameId = "GAME_ID";

    public static final String roleLevelLimit = "ROLE_LEVEL_LIMIT";

    public static final String androidState = "ANDROID_STATE";

    public static final String functionType = "FUNCTION_TYPE";

    public static final String functionIcon = "FUNCTION_ICON";

    public static final String showRedTime = "SHOW_RED_TIME";

    public static final String showRedPoint = "SHOW_RED_POINT";

    public static final String hasRedPoint = "HAS_RED_POINT";

    public static final String webViewToken = "WEB_VIEW_TOKEN";

    public static final String uploadId = "uploadId";

    public static final String displayName = "DISPLAY_NAME";

    public static final String isAllowed = "isAllowed";

    /**
     * This has the same value "ID" as recordId, so the two constants are interchangeable wherever
     * a key string is compared.
     */
    public static final String id = "ID";

    public static final String url = "url";

    public static final String token = "token";

    public static final String parts = "parts";

    public static final String part = "part";

    public static final String forwardLink = "FORWARD_LINK";

    public static final String config = "config";

    public static final String uploadRelateId = "uploadRelateId";

    public static final String reserveDomain = "reserveDomain";

    public static final String functionName = "FUNCTION_NAME";

    /**
     * reserveIP, requestIP and innerIP spell IP in capitals, but ip holds lower-case "ip". A value
     * built from the Java name would get the case wrong.
     */
    public static final String reserveIp = "reserveIP";

    public static final String innerDomain = "innerDomain";

    /**
     * The value "sdkPopup" is repeated by sdkPopupAlt, so both constants name the same key.
     */
    public static final String sdkPopup = "sdkPopup";

    public static final String sdkLog = "SDK_LOG";

    public static final String appScore = "appScore";

    public static final String requestIp = "requestIP";

    public static final String riverSdk = "riverSdk";

    public static final String ipRequestScheme = "ipRequestScheme";

    public static final String isShow = "isShow";

    public static final String gameButton = "gameButton";

    public static final String ip = "ip";

    public static final String isShowRedDot = "isShowRedDot";

    public static final String popupScore = "popupScore";

    public static final String deepLinkPopup = "deepLinkPopup";

    public static final String functionOpen = "FUNCTION_OPEN";

    public static final String checked = "checked";

    public static final String floatLayer = "floatLayer";

    public static final String popupIds = "popupIds";

    public static final String popupEvent = "popupEvent";

    public static final String needPopup = "NEED_POPUP";

    public static final String popupEventValue = "popupEventValue";

    public static final String tcaActionId = "tcaActionId";

    public static final String deviceLegality = "deviceLegality";

    /**
     * Same string as sdkPopup, so a lookup through either constant reads or writes the same entry.
     */
    public static final String sdkPopupAlt = "sdkPopup";

    public static final String deepLinkId = "deepLinkId";

    public static final String adList = "adList";

    public static final String logId = "logId";

    public static final String domain = "domain";

    public static final String packageIntegrity = "packageIntegrity";

    public static final String appOwner = "appOwner";

    public static final String isInvalidInNewVersion = "isInvalidInNewVersion";

    public static final String tca = "tca";

    public static final String taList = "taList";

    public static final String ruleStyle = "ruleStyle";

    public static final String isTrigger = "isTrigger";

    public static final String isContinue = "isContinue";

    public static final String twConsumerSecret = "twConsumerSecret";

    public static final String twConsumerKey = "twConsumerKey";

    public static final String fbLoginType = "fbLoginType";

    public static final String twLoginType = "twLoginType";

    public static final String thirdLoginList = "thirdLoginList";

    public static final String thirdShareList = "thirdShareList";

    public static final String allowCloseLoginView = "allowCloseLoginView";

    public static final String phoneAreaCodeList = "phoneAreaCodeList";

    /**
     * The Java name says Sdk, but the value spells "SDK" in capitals. openSdkUpdate,
     * httpsIpDirectTest, brandSld, brandTld and collectPpAction likewise differ in case from their
     * values.
     */
    public static final String showSdkLoginCloseBtn = "showSDKLoginCloseBtn";

    public static final String showSdkLogo = "showSDKLogo";

    public static final String firstPlay = "FIRST_PLAY";

    public static final String showBillingErrorDialog = "showBillingErrorDialog";

    public static final String userMode = "userMode";

    public static final String openWebPreload = "openWebPreload";

    public static final String openSdkUpdate = "openSDKUpdate";

    public static final String sdkNetworkLatencyReport = "sdkNetworkLatencyReport";

    public static final String sdkNetworkLatencyStatistic = "sdkNetworkLatencyStatistic";

    public static final String appLanguage = "appLanguage";

    public static final String purchaseMode = "purchaseMode";

    public static final String openLoginCache = "openLoginCache";

    public static final String showWelcomeDialog = "showWelcomeDialog";

    public static final String showKoreanPreLoginView = "showKoreanPreLoginView";

    public static final String playPointsProductIds = "playPointsProductIds";

    public static final String giftCardProductIds = "giftCardProductIds";

    public static final String httpsIpDirectTest = "httpsIPDirectTest";

    public static final String brandSld = "brandSLD";

    /**
     * The underscore-prefixed "_timestamp" is a different key from "TIMESTAMP". In the same way,
     * "_sign" differs from "sign".
     */
    public static final String underscoreTimestamp = "_timestamp";

    public static final String koreanAgeLevel = "koreanAgeLevel";

    public static final String brandTld = "brandTLD";

    public static final String blockNetReportUrlPathList = "blockNetReportUrlPathList";

    public static final String showNotificationDialog = "showNotificationDialog";

    public static final String collectPpAction = "collectPPAction";

    public static final String sdkUseParamsEncrypt = "sdkUseParamsEncrypt";

    public static final String sdkSecurityLevel = "sdkSecurityLevel";

    public static final String iaaConfig = "iaaConfig";

    public static final String extReserved = "extReserved";

    public static final String enableParamsObfuscation = "enableParamsObfuscation";

    public static final String googleLoginLib = "googleLoginLib";

    /**
     * ORIGIN_USER_TYPE is a separate key from USER_TYPE, so setting one leaves the other absent.
     */
    public static final String originUserType = "ORIGIN_USER_TYPE";

    public static final String registerTime = "REGISTER_TIME";

    public static final String productFileCacheExpiredTime = "productFileCacheExpiredTime";

    public static final String openProductCache = "openProductCache";

    public static final String serverToken = "serverToken";

    public static final String agreementUrls = "AGREEMENT_URLS";

    public static final String thirdPageVersion = "thirdPageVersion";

    public static final String btnId = "btnId";

    public static final String sdkEnableThirdButton = "sdkEnableThirdButton";

    public static final String sdkThirdButtonCacheTimeout = "sdkThirdButtonCacheTimeout";

    /**
     * The value is "RULE_STYLE" in upper snake case, while ruleStyle holds "ruleStyle". The two do
     * not match each other.
     */
    public static final String ruleStyleUpper = "RULE_STYLE";

    public static final String protocolPopupSwitch = "PROTOCOL_POPUP_SWITCH";

    public static final String protocolPopup = "PROTOCOL_POPUP";

    public static final String needComplete = "NEED_COMPLETE";

    /**
     * token_v joins the lower snake case token keys token_d, token_u and token_z.
     */
    public static final String tokenV = "token_v";

    public static final String underscoreSign = "_sign";

    public static final String customDialog = "CUSTOM_DIALOG";

    /**
     * BAN_REASON, ACCOUNT_BAN and BAN_START_DATE are three upper snake case keys, each matched on
     * its own.
     */
    public static final String banReason = "BAN_REASON";

    public static final String userCenterTag = "userCenterTag";

    public static final String accountBan = "ACCOUNT_BAN";

    public static final String coOrderId = "coOrderId";

    public static final String sdkOrderId = "sdkOrderId";

    public static final String days = "days";

    public static final String requestId = "requestId";

    public static final String remark = "REMARK";

    /**
     * money, cpOrderId, coOrderId and sdkOrderId use lower camel case, while REMARK beside them is
     * upper case.
     */
    public static final String money = "money";

    public static final String cpOrderId = "cpOrderId";

    public static final String allowNetReportUrlPathList = "allowNetReportUrlPathList";

    public static final String isOldAggreed = "isOldAggreed";

    public static final String sdkFpConfig = "sdkFpConfig";

    public static final String productMemoCacheExpiredTime = "productMemoCacheExpiredTime";

    public static final String banStartDate = "BAN_START_DATE";

    public static final String srtl = "srtl";

    public static final String merchantName = "merchantName";

    /**
     * The value repeats the Java name exactly in lower camel case, like most camel case keys here.
     */
    public static final String isTwitterShareBySystem = "isTwitterShareBySystem";
}
