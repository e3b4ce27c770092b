/*
 * Holds one snapshot of the cloud settings as plain mutable values. Thirty-nine values come in
 * through the constructor, and two more start as empty strings and are filled by setters
 * afterwards. Every field has a plain getter and setter, so any holder of the object can change a
 * value in place, and every other reader of the same instance sees the change. Nothing is parsed
 * or validated here: flags, numbers and id lists stay as the strings given, and three lists are
 * kept as the List objects passed in.
 */
package com.valtelin.sdk.core.cloudsettings;

import java.util.List;

/**
 * The SDK's cloud settings as CloudSettingsManager parses and caches them. Constructor arguments
 * are positional: CloudSettingsManager.parseSettings and getCachedSettings pass them in this order.
 * Values stay strings as the server sends them ("1"/"0" flags); absent fields are "".
 */
public class LAASGlobalSettings {

    /**
     * These are the login screen flags. As with every field set by the constructor, a null
     * argument is stored as null and is not turned into an empty string.
     */
    private String allowCloseLoginView;
    private String showSDKLoginCloseBtn;
    private String showSDKLogo;
    private String showBillingErrorDialog;
    private String openSDKUpdate;
    private String showNotificationDialog;
    private String openWebPreload;
    /**
     * userMode and appLanguage are stored as given, and no set of allowed values is checked here.
     */
    private String userMode;
    private String appLanguage;
    /**
     * The three lists are the caller's own List objects, not copies, so a change made by the
     * caller, or through a getter's result, shows up in this object too.
     */
    private List<String> thirdLoginList;
    private List<String> thirdShareList;
    private List<String> phoneAreaCodeList;
    private String showPreLoginView;
    private String showWelcomeDialog;
    /**
     * Although the names are plural, each product id field is a single String, and any splitting
     * into separate ids is left to the reader.
     */
    private String playPointsProductIds;
    private String giftCardProductIds;
    private String preRegisterProductId;
    /**
     * koreaAgeLevel is also a string, so a reader that needs a number must parse it and handle
     * null or an empty value.
     */
    private String koreaAgeLevel;
    /**
     * brandTLD and brandSLD are among the few fields toString prints, so they show when the
     * settings are logged.
     */
    private String brandTLD;
    private String brandSLD;
    private String userCenterTag;
    /**
     * Unlike thirdLoginList, these path lists arrive as single strings, and the code that builds
     * and reads them defines any separator.
     */
    private String blockNetReportUrlPathList;
    private String allowNetReportUrlPathList;
    private String collectPPAction;
    private String securityLevel;
    /**
     * securityLevel and purchaseMode are free strings; callers compare them, and this class does
     * not.
     */
    private String purchaseMode;
    private String openProductCache;
    /**
     * The two expiry times are strings, and no unit is given here. A reader must parse them and
     * decide what an empty or non-numeric value means.
     */
    private String productMemoCacheExpiredTime;
    private String productFileCacheExpiredTime;
    /**
     * The switches from here on are raw strings. A check such as "1".equals(value) copes with
     * null, while value.equals("1") would throw on it.
     */
    private String sdkUseParamsEncrypt;
    private String sdkIAAConfig;
    private String sdkFpConfig;
    private String httpsIPDirectTest;
    private String sdkNetworkLatencyReport;
    private String sdkNetworkLatencyStatistic;
    /**
     * googleLoginLib is kept word for word, and the choice it drives is made outside this class.
     */
    private String googleLoginLib;
    private String enableParamsObfuscation;
    private String enableThirdButton;
    /**
     * thirdButtonCacheTimeout, like the other time values, stays a string until a reader parses
     * it.
     */
    private String thirdButtonCacheTimeout;
    /** Not sent by the server; SDKInformation.getRiverSDKSettings fills it. */
    private String enableSelectRequest = "";
    /** The cloud's sdkRequestEnvRisk flag; CloudSettingsManager sets it after construction. */
    private String requestEnvRisk = "";

    /**
     * All the parameters are Strings apart from three lists, so passing two of them in the wrong
     * order still compiles and silently swaps two settings. For example, exchanging showSDKLogo
     * and showBillingErrorDialog compiles, and each flag then carries the other's value. Every
     * caller must keep its arguments in exactly this order.
     */
    public LAASGlobalSettings(
            String allowCloseLoginView,
            String showSDKLoginCloseBtn,
            String showSDKLogo,
            String showBillingErrorDialog,
            String openSDKUpdate,
            String showNotificationDialog,
            String openWebPreload,
            String userMode,
            String appLanguage,
            List<String> thirdLoginList,
            List<String> thirdShareList,
            List<String> phoneAreaCodeList,
            String showPreLoginView,
            String showWelcomeDialog,
            String playPointsProductIds,
            String giftCardProductIds,
            String preRegisterProductId,
            String koreaAgeLevel,
            String brandTLD,
            String brandSLD,
            String userCenterTag,
            String blockNetReportUrlPathList,
            String allowNetReportUrlPathList,
            String collectPPAction,
            String securityLevel,
            String purchaseMode,
            String openProductCache,
            String productMemoCacheExpiredTime,
            String productFileCacheExpiredTime,
            String sdkUseParamsEncrypt,
            String sdkIAAConfig,
            String sdkFpConfig,
            String httpsIPDirectTest,
            String sdkNetworkLatencyReport,
            String sdkNetworkLatencyStatistic,
            String googleLoginLib,
            String enableParamsObfuscation,
            String enableThirdButton,
            String thirdButtonCacheTimeout) {
        // Plain assignment only: nothing is trimmed, defaulted or copied, so whatever the parser
        // passes is what the getters return.
        this.allowCloseLoginView = allowCloseLoginView;
        this.showSDKLoginCloseBtn = showSDKLoginCloseBtn;
        this.showSDKLogo = showSDKLogo;
        this.showBillingErrorDialog = showBillingErrorDialog;
        this.openSDKUpdate = openSDKUpdate;
        this.showNotificationDialog = showNotificationDialog;
        this.openWebPreload = openWebPreload;
        this.userMode = userMode;
        this.appLanguage = appLanguage;
        this.thirdLoginList = thirdLoginList;
        this.thirdShareList = thirdShareList;
        this.phoneAreaCodeList = phoneAreaCodeList;
        this.showPreLoginView = showPreLoginView;
        this.showWelcomeDialog = showWelcomeDialog;
        this.playPointsProductIds = playPointsProductIds;
        this.giftCardProductIds = giftCardProductIds;
        this.preRegisterProductId = preRegisterProductId;
        this.koreaAgeLevel = koreaAgeLevel;
        this.brandTLD = brandTLD;
        this.brandSLD = brandSLD;
        this.userCenterTag = userCenterTag;
        this.blockNetReportUrlPathList = blockNetReportUrlPathList;
        this.allowNetReportUrlPathList = allowNetReportUrlPathList;
        this.collectPPAction = collectPPAction;
        this.securityLevel = securityLevel;
        this.purchaseMode = purchaseMode;
        this.openProductCache = openProductCache;
        this.productMemoCacheExpiredTime = productMemoCacheExpiredTime;
        this.productFileCacheExpiredTime = productFileCacheExpiredTime;
        this.sdkUseParamsEncrypt = sdkUseParamsEncrypt;
        this.sdkIAAConfig = sdkIAAConfig;
        this.sdkFpConfig = sdkFpConfig;
        this.httpsIPDirectTest = httpsIPDirectTest;
        this.sdkNetworkLatencyReport = sdkNetworkLatencyReport;
        this.sdkNetworkLatencyStatistic = sdkNetworkLatencyStatistic;
        this.googleLoginLib = googleLoginLib;
        this.enableParamsObfuscation = enableParamsObfuscation;
        this.enableThirdButton = enableThirdButton;
        this.thirdButtonCacheTimeout = thirdButtonCacheTimeout;
    }

    /**
     * Each getter returns the field as stored, and each setter overwrites it without checks.
     * Setting null is accepted, after which the getter returns null.
     */
    public String getAllowCloseLoginView() {
        return allowCloseLoginView;
    }

    public void setAllowCloseLoginView(String allowCloseLoginView) {
        this.allowCloseLoginView = allowCloseLoginView;
    }

    public String getShowSDKLoginCloseBtn() {
        return showSDKLoginCloseBtn;
    }

    public void setShowSDKLoginCloseBtn(String showSDKLoginCloseBtn) {
        this.showSDKLoginCloseBtn = showSDKLoginCloseBtn;
    }

    public String getShowSDKLogo() {
        return showSDKLogo;
    }

    public void setShowSDKLogo(String showSDKLogo) {
        this.showSDKLogo = showSDKLogo;
    }

    public String getShowBillingErrorDialog() {
        return showBillingErrorDialog;
    }

    public void setShowBillingErrorDialog(String showBillingErrorDialog) {
        this.showBillingErrorDialog = showBillingErrorDialog;
    }

    public String getOpenSDKUpdate() {
        return openSDKUpdate;
    }

    public void setOpenSDKUpdate(String openSDKUpdate) {
        this.openSDKUpdate = openSDKUpdate;
    }

    public String getShowNotificationDialog() {
        return showNotificationDialog;
    }

    public void setShowNotificationDialog(String showNotificationDialog) {
        this.showNotificationDialog = showNotificationDialog;
    }

    public String getOpenWebPreload() {
        return openWebPreload;
    }

    public void setOpenWebPreload(String openWebPreload) {
        this.openWebPreload = openWebPreload;
    }

    public String getUserMode() {
        return userMode;
    }

    public void setUserMode(String userMode) {
        this.userMode = userMode;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes these settings.
     */
    public List<String> getThirdLoginList() {
        return thirdLoginList;
    }

    /**
     * Replaces the reference, and the earlier list object is no longer part of these settings.
     */
    public void setThirdLoginList(List<String> thirdLoginList) {
        this.thirdLoginList = thirdLoginList;
    }

    public List<String> getThirdShareList() {
        return thirdShareList;
    }

    public void setThirdShareList(List<String> thirdShareList) {
        this.thirdShareList = thirdShareList;
    }

    public List<String> getPhoneAreaCodeList() {
        return phoneAreaCodeList;
    }

    public void setPhoneAreaCodeList(List<String> phoneAreaCodeList) {
        this.phoneAreaCodeList = phoneAreaCodeList;
    }

    public String getShowPreLoginView() {
        return showPreLoginView;
    }

    public void setShowPreLoginView(String showPreLoginView) {
        this.showPreLoginView = showPreLoginView;
    }

    public String getShowWelcomeDialog() {
        return showWelcomeDialog;
    }

    public void setShowWelcomeDialog(String showWelcomeDialog) {
        this.showWelcomeDialog = showWelcomeDialog;
    }

    public String getPlayPointsProductIds() {
        return playPointsProductIds;
    }

    public void setPlayPointsProductIds(String playPointsProductIds) {
        this.playPointsProductIds = playPointsProductIds;
    }

    public String getGiftCardProductIds() {
        return giftCardProductIds;
    }

    public void setGiftCardProductIds(String giftCardProductIds) {
        this.giftCardProductIds = giftCardProductIds;
    }

    public String getPreRegisterProductId() {
        return preRegisterProductId;
    }

    public void setPreRegisterProductId(String preRegisterProductId) {
        this.preRegisterProductId = preRegisterProductId;
    }

    public String getKoreaAgeLevel() {
        return koreaAgeLevel;
    }

    public void setKoreaAgeLevel(String koreaAgeLevel) {
        this.koreaAgeLevel = koreaAgeLevel;
    }

    public String getBrandTLD() {
        return brandTLD;
    }

    public void setBrandTLD(String brandTLD) {
        this.brandTLD = brandTLD;
    }

    public String getBrandSLD() {
        return brandSLD;
    }

    public void setBrandSLD(String brandSLD) {
        this.brandSLD = brandSLD;
    }

    public String getUserCenterTag() {
        return userCenterTag;
    }

    public void setUserCenterTag(String userCenterTag) {
        this.userCenterTag = userCenterTag;
    }

    public String getBlockNetReportUrlPathList() {
        return blockNetReportUrlPathList;
    }

    public void setBlockNetReportUrlPathList(String blockNetReportUrlPathList) {
        this.blockNetReportUrlPathList = blockNetReportUrlPathList;
    }

    public String getAllowNetReportUrlPathList() {
        return allowNetReportUrlPathList;
    }

    public void setAllowNetReportUrlPathList(String allowNetReportUrlPathList) {
        this.allowNetReportUrlPathList = allowNetReportUrlPathList;
    }

    public String getCollectPPAction() {
        return collectPPAction;
    }

    public void setCollectPPAction(String collectPPAction) {
        this.collectPPAction = collectPPAction;
    }

    public String getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(String securityLevel) {
        this.securityLevel = securityLevel;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public String getOpenProductCache() {
        return openProductCache;
    }

    public void setOpenProductCache(String openProductCache) {
        this.openProductCache = openProductCache;
    }

    public String getProductMemoCacheExpiredTime() {
        return productMemoCacheExpiredTime;
    }

    public void setProductMemoCacheExpiredTime(String productMemoCacheExpiredTime) {
        this.productMemoCacheExpiredTime = productMemoCacheExpiredTime;
    }

    public String getProductFileCacheExpiredTime() {
        return productFileCacheExpiredTime;
    }

    public void setProductFileCacheExpiredTime(String productFileCacheExpiredTime) {
        this.productFileCacheExpiredTime = productFileCacheExpiredTime;
    }

    public String getSdkUseParamsEncrypt() {
        return sdkUseParamsEncrypt;
    }

    public void setSdkUseParamsEncrypt(String sdkUseParamsEncrypt) {
        this.sdkUseParamsEncrypt = sdkUseParamsEncrypt;
    }

    public String getSdkIAAConfig() {
        return sdkIAAConfig;
    }

    public void setSdkIAAConfig(String sdkIAAConfig) {
        this.sdkIAAConfig = sdkIAAConfig;
    }

    public String getSdkFpConfig() {
        return sdkFpConfig;
    }

    public void setSdkFpConfig(String sdkFpConfig) {
        this.sdkFpConfig = sdkFpConfig;
    }

    public String getHttpsIPDirectTest() {
        return httpsIPDirectTest;
    }

    public void setHttpsIPDirectTest(String httpsIPDirectTest) {
        this.httpsIPDirectTest = httpsIPDirectTest;
    }

    public String getSdkNetworkLatencyReport() {
        return sdkNetworkLatencyReport;
    }

    public void setSdkNetworkLatencyReport(String sdkNetworkLatencyReport) {
        this.sdkNetworkLatencyReport = sdkNetworkLatencyReport;
    }

    public String getSdkNetworkLatencyStatistic() {
        return sdkNetworkLatencyStatistic;
    }

    public void setSdkNetworkLatencyStatistic(String sdkNetworkLatencyStatistic) {
        this.sdkNetworkLatencyStatistic = sdkNetworkLatencyStatistic;
    }

    public String getGoogleLoginLib() {
        return googleLoginLib;
    }

    public void setGoogleLoginLib(String googleLoginLib) {
        this.googleLoginLib = googleLoginLib;
    }

    public String getEnableParamsObfuscation() {
        return enableParamsObfuscation;
    }

    public void setEnableParamsObfuscation(String enableParamsObfuscation) {
        this.enableParamsObfuscation = enableParamsObfuscation;
    }

    public String getEnableThirdButton() {
        return enableThirdButton;
    }

    public void setEnableThirdButton(String enableThirdButton) {
        this.enableThirdButton = enableThirdButton;
    }

    public String getThirdButtonCacheTimeout() {
        return thirdButtonCacheTimeout;
    }

    public void setThirdButtonCacheTimeout(String thirdButtonCacheTimeout) {
        this.thirdButtonCacheTimeout = thirdButtonCacheTimeout;
    }

    /**
     * Unlike the constructor-set fields, these two are never null before a setter runs, because
     * they start as "" and read as empty rather than absent.
     */
    public String getEnableSelectRequest() {
        return enableSelectRequest;
    }

    public void setEnableSelectRequest(String enableSelectRequest) {
        this.enableSelectRequest = enableSelectRequest;
    }

    public String getRequestEnvRisk() {
        return requestEnvRisk;
    }

    public void setRequestEnvRisk(String requestEnvRisk) {
        this.requestEnvRisk = requestEnvRisk;
    }

    @Override
    public String toString() {
        // Prints only twelve of the forty-one fields. Flags such as showBillingErrorDialog, the
        // cache expiry times and the two late-set fields are left out, so a logged toString never
        // shows them. Null values print as null, and the lists use their own toString.
        return "LAASGlobalSettings{allowCloseLoginView=" + allowCloseLoginView + ", showSDKLoginCloseBtn=" + showSDKLoginCloseBtn
                + ", showSDKLogo=" + showSDKLogo + ", userMode=" + userMode + ", appLanguage=" + appLanguage
                + ", thirdLoginList=" + thirdLoginList + ", thirdShareList=" + thirdShareList + ", brandTLD=" + brandTLD
                + ", brandSLD=" + brandSLD + ", securityLevel=" + securityLevel + ", purchaseMode=" + purchaseMode
                + ", sdkFpConfig=" + sdkFpConfig + "}";
    }
}
