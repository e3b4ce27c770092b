/*
 * Keeps an in-memory cache of the user's profile and third-party account bindings, backed by
 * Prefs, and assembles the login settings. Most getters treat an empty string as not loaded and
 * read the stored value through Prefs on first use. They use the application context captured by
 * init or initIfNeeded, or else the one from LAASGlobalApplicationProxy. Setters mostly change
 * only memory, while setDmmGamesId and setGoogleLoginLib also write to Prefs. clear empties the
 * cache without touching storage, and loadGlobalSettings fills blank settings fields with resource
 * or data-bundle defaults.
 */
package com.valtelin.sdk.userinfo

import android.content.Context
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.cloudsettings.LAASGlobalSettings
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.prefs.PrefKeys
import com.valtelin.sdk.storage.Prefs
import com.valtelin.sdk.util.ResourceProvider

object UserInfoManager {
    private const val globalUserInfoName = "GlobalUserInformation"

    /**
     * Set only after loadGlobalSettings returns, so initIfNeeded keeps calling init until one call
     * completes; Volatile makes the write visible to other threads.
     */
    @Volatile
    private var initialized = false
    /**
     * Holds the application context rather than the one passed in, so an Activity handed to init
     * is not retained; stays null until init, initIfNeeded or getAppContext fills it.
     */
    private var appContext: Context? = null

    /**
     * Stores the context, fills blank login-settings fields through loadGlobalSettings and marks
     * the manager ready; the returned settings are discarded, and a repeated call repeats every
     * step.
     */
    fun init(context: Context?) {
        appContext = context?.applicationContext
        loadGlobalSettings(context)
        initialized = true
    }

    /**
     * Replaces the stored context on every call, even after setup, but runs init only while the
     * flag is still false, so later calls skip loadGlobalSettings.
     */
    fun initIfNeeded(context: Context?) {
        appContext = context?.applicationContext
        if (!initialized) init(context)
    }

    // Cached values; the getters reload an empty value from Prefs.
    private var googleLoginLib = ""

    private var dmmGamesId = ""

    private var dmmGamesIdSignature = ""

    /**
     * Updates both cached values and persists them together in Prefs, so getDmmGamesId and
     * dmmGamesIdSig return them again after clear or a restart.
     */
    fun setDmmGamesId(dmmGamesId: String, dmmGamesIdSignature: String) {
        this.dmmGamesId = dmmGamesId
        this.dmmGamesIdSignature = dmmGamesIdSignature
        Prefs.saveDmmGamesId(getAppContext(), dmmGamesId, dmmGamesIdSignature)
    }

    /**
     * Empty acts as the not-loaded marker: for a user with no stored id, Prefs is read on every
     * call and the result stays empty.
     */
    fun getDmmGamesId(): String {
        if (StringUtils.isEmpty(dmmGamesId)) {
            dmmGamesId = Prefs.getDmmGamesId(getAppContext())
        }
        return dmmGamesId
    }
    private var displayName = ""

    fun getDisplayName(): String {
        if (StringUtils.isEmpty(displayName)) {
            displayName = Prefs.getDisplayName(getAppContext())
        }
        return displayName
    }
    private var area = ""

    /**
     * Unlike the other getters it has no Prefs fallback, so it returns an empty string until
     * setArea runs in this process.
     */
    fun getArea(): String {
        return area
    }
    /**
     * Binding and account fields per platform; their setters write memory only, so after clear the
     * getters return what Prefs holds, not the last value set.
     */
    private var vkAccount = ""
    private var twAccount = ""
    private var bindPGS = ""
    private var bindEmail = ""
    private var bindStatus = ""
    private var bindHuawei = ""
    private var bindNaver = ""
    private var bindVK = ""
    private var bindGooglePlay = ""
    private var bindFacebook = ""
    private var bindTwitter = ""
    private var bindLine = ""
    private var bindPhone = ""

    /**
     * Null becomes empty, which getBindPhone treats as unloaded and replaces with the Prefs value,
     * so setBindPhone(null) does not hide a stored phone binding.
     */
    fun setBindPhone(bindPhone: String?) {
        this.bindPhone = bindPhone ?: ""
    }

    fun getBindPhone(): String {
        if (StringUtils.isEmpty(bindPhone)) {
            bindPhone = Prefs.getBindPhone(getAppContext())
        }
        return bindPhone
    }

    /**
     * Display names and account identifiers per platform, cached under the same empty-means-reload
     * rule.
     */
    private var gpName = ""
    private var fbName = ""
    private var lineName = ""
    private var naverName = ""
    private var huaweiName = ""
    private var vkName = ""
    private var twName = ""
    private var gpAccount = ""
    private var fbAccount = ""
    private var lineAccount = ""
    private var naverAccount = ""
    private var huaweiAccount = ""

    fun setBindHuawei(bindHuawei: String) {
        this.bindHuawei = bindHuawei
    }

    fun setBindNaver(bindNaver: String) {
        this.bindNaver = bindNaver
    }

    fun setBindPGS(bindPGS: String) {
        this.bindPGS = bindPGS
    }

    fun setBindStatus(bindStatus: String) {
        this.bindStatus = bindStatus
    }

    fun setBindTwitter(bindTwitter: String) {
        this.bindTwitter = bindTwitter
    }

    fun setBindLine(bindLine: String) {
        this.bindLine = bindLine
    }

    fun setBindGooglePlay(bindGooglePlay: String) {
        this.bindGooglePlay = bindGooglePlay
    }

    fun getBindGooglePlay(): String {
        if (StringUtils.isEmpty(bindGooglePlay)) {
            bindGooglePlay = Prefs.getBindGooglePlay(getAppContext())
        }
        return bindGooglePlay
    }

    /**
     * Null maps to empty, as in setBindPhone, so the next getBindEmail reads Prefs.
     */
    fun setBindEmail(bindEmail: String?) {
        this.bindEmail = bindEmail ?: ""
    }

    fun getBindEmail(): String {
        if (StringUtils.isEmpty(bindEmail)) {
            bindEmail = Prefs.getBindEmail(getAppContext())
        }
        return bindEmail
    }

    fun setArea(area: String) {
        this.area = area
    }

    fun setBindFacebook(bindFacebook: String) {
        this.bindFacebook = bindFacebook
    }

    fun setBindVK(bindVK: String) {
        this.bindVK = bindVK
    }

    fun setDisplayName(displayName: String) {
        this.displayName = displayName
    }

    fun getFbAccount(): String {
        if (StringUtils.isEmpty(fbAccount)) {
            fbAccount = Prefs.getFbAccount(getAppContext())
        }
        return fbAccount
    }

    /**
     * Reloads the saved choice from Prefs after clear but, unlike setGoogleLoginLib, does not
     * reapply the platform on UserType.GOOGLE_TYPE.
     */
    fun getGoogleLoginLib(): String {
        if (StringUtils.isEmpty(googleLoginLib)) {
            googleLoginLib = Prefs.getGoogleLoginLib(getAppContext())
        }
        return googleLoginLib
    }

    /**
     * Ignores empty input, so a missing value cannot overwrite the saved choice; otherwise it
     * trims, persists and picks the Google platform: " 2 " is saved as "2" and selects
     * GOOGLE_CREDENTIAL, while "1" or any other text selects GOOGLEPLAY.
     */
    fun setGoogleLoginLib(googleLoginLib: String) {
        if (StringUtils.isNotEmpty(googleLoginLib)) {
            this.googleLoginLib = googleLoginLib.trim()
            Prefs.saveGoogleLoginLib(getAppContext(), this.googleLoginLib)
            if ("2" == this.googleLoginLib) {
                UserType.GOOGLE_TYPE.setPlatform(PlatformInfo.Platform.GOOGLE_CREDENTIAL)
            } else {
                UserType.GOOGLE_TYPE.setPlatform(PlatformInfo.Platform.GOOGLEPLAY)
            }
        }
    }

    fun setFbAccount(fbAccount: String) {
        this.fbAccount = fbAccount
    }

    fun getNaverName(): String {
        if (StringUtils.isEmpty(naverName)) {
            naverName = Prefs.getNaverName(getAppContext())
        }
        return naverName
    }

    fun setNaverName(naverName: String) {
        this.naverName = naverName
    }

    fun setLineName(lineName: String) {
        this.lineName = lineName
    }

    fun getLineAccount(): String {
        if (StringUtils.isEmpty(lineAccount)) {
            lineAccount = Prefs.getLineAccount(getAppContext())
        }
        return lineAccount
    }

    fun getLineName(): String {
        if (StringUtils.isEmpty(lineName)) {
            lineName = Prefs.getLineName(getAppContext())
        }
        return lineName
    }

    fun setNaverAccount(naverAccount: String) {
        this.naverAccount = naverAccount
    }

    fun getNaverAccount(): String {
        if (StringUtils.isEmpty(naverAccount)) {
            naverAccount = Prefs.getNaverAccount(getAppContext())
        }
        return naverAccount
    }

    fun setTwName(twName: String) {
        this.twName = twName
    }

    fun setTwAccount(twAccount: String) {
        this.twAccount = twAccount
    }

    fun getTwName(): String {
        if (StringUtils.isEmpty(twName)) {
            twName = Prefs.getTwName(getAppContext())
        }
        return twName
    }

    fun getTwAccount(): String {
        if (StringUtils.isEmpty(twAccount)) {
            twAccount = Prefs.getTwAccount(getAppContext())
        }
        return twAccount
    }

    fun setVkAccount(vkAccount: String) {
        this.vkAccount = vkAccount
    }

    fun getVkAccount(): String {
        if (StringUtils.isEmpty(vkAccount)) {
            vkAccount = Prefs.getVkAccount(getAppContext())
        }
        return vkAccount
    }

    fun setVkName(vkName: String) {
        this.vkName = vkName
    }

    fun getVkName(): String {
        if (StringUtils.isEmpty(vkName)) {
            vkName = Prefs.getVkName(getAppContext())
        }
        return vkName
    }

    fun setFbName(fbName: String) {
        this.fbName = fbName
    }

    fun getFbName(): String {
        if (StringUtils.isEmpty(fbName)) {
            fbName = Prefs.getFbName(getAppContext())
        }
        return fbName
    }

    fun setGpName(gpName: String) {
        this.gpName = gpName
    }

    fun getGpName(): String {
        if (StringUtils.isEmpty(gpName)) {
            gpName = Prefs.getGpName(getAppContext())
        }
        return gpName
    }

    fun getGpAccount(): String {
        if (StringUtils.isEmpty(gpAccount)) {
            gpAccount = Prefs.getGpAccount(getAppContext())
        }
        return gpAccount
    }

    fun setGpAccount(gpAccount: String) {
        this.gpAccount = gpAccount
    }

    fun setHuaweiAccount(huaweiAccount: String) {
        this.huaweiAccount = huaweiAccount
    }

    fun getHuaweiAccount(): String {
        if (StringUtils.isEmpty(huaweiAccount)) {
            huaweiAccount = Prefs.getHuaweiAccount(getAppContext())
        }
        return huaweiAccount
    }

    fun getHuaweiName(): String {
        if (StringUtils.isEmpty(huaweiName)) {
            huaweiName = Prefs.getHuaweiName(getAppContext())
        }
        return huaweiName
    }

    fun setHuaweiName(huaweiName: String) {
        this.huaweiName = huaweiName
    }

    fun setLineAccount(lineAccount: String) {
        this.lineAccount = lineAccount
    }

    fun getBindFacebook(): String {
        if (StringUtils.isEmpty(bindFacebook)) {
            bindFacebook = Prefs.getBindFacebook(getAppContext())
        }
        return bindFacebook
    }

    fun getBindHuawei(): String {
        if (StringUtils.isEmpty(bindHuawei)) {
            bindHuawei = Prefs.getBindHuawei(getAppContext())
        }
        return bindHuawei
    }

    fun getBindLine(): String {
        if (StringUtils.isEmpty(bindLine)) {
            bindLine = Prefs.getBindLine(getAppContext())
        }
        return bindLine
    }

    fun getBindNaver(): String {
        if (StringUtils.isEmpty(bindNaver)) {
            bindNaver = Prefs.getBindNaver(getAppContext())
        }
        return bindNaver
    }

    fun getBindPGS(): String {
        if (StringUtils.isEmpty(bindPGS)) {
            bindPGS = Prefs.getBindPGS(getAppContext())
        }
        return bindPGS
    }

    fun getBindStatus(): String {
        if (StringUtils.isEmpty(bindStatus)) {
            bindStatus = Prefs.getBindStatus(getAppContext())
        }
        return bindStatus
    }

    fun getBindTwitter(): String {
        if (StringUtils.isEmpty(bindTwitter)) {
            bindTwitter = Prefs.getBindTwitter(getAppContext())
        }
        return bindTwitter
    }

    fun getBindVK(): String {
        if (StringUtils.isEmpty(bindVK)) {
            bindVK = Prefs.getBindVK(getAppContext())
        }
        return bindVK
    }

    /**
     * Computed on each access from the brand adapter and never cached, so clear has no effect on
     * it.
     */
    val channelId: String
        get() = ResourceProvider.getBrandAdapter().getBrandName()

    /**
     * Same lazy reload as the getters, exposed as a property, and pairs with the signature saved
     * by setDmmGamesId.
     */
    val dmmGamesIdSig: String
        get() {
            if (StringUtils.isEmpty(dmmGamesIdSignature)) {
                dmmGamesIdSignature = Prefs.getDmmGamesIdSignature(getAppContext())
            }
            return dmmGamesIdSignature
        }

    /**
     * Empties in-memory fields only and leaves Prefs untouched, so a getter with a Prefs fallback
     * returns the stored value again on its next call.
     */
    fun clear() {
        bindGooglePlay = ""
        bindFacebook = ""
        bindTwitter = ""
        bindLine = ""
        bindNaver = ""
        bindHuawei = ""
        bindVK = ""
        bindPGS = ""
        bindStatus = ""
        gpName = ""
        fbName = ""
        lineName = ""
        naverName = ""
        huaweiName = ""
        vkName = ""
        gpAccount = ""
        fbAccount = ""
        twAccount = ""
        lineAccount = ""
        naverAccount = ""
        huaweiAccount = ""
        vkAccount = ""
        displayName = ""
        dmmGamesId = ""
        dmmGamesIdSignature = ""
        googleLoginLib = ""
    }

    /** Same as [clear]. */
    fun clearUserInfo() {
        clear()
    }

    /** The login settings, as [loadGlobalSettings] fills them. */
    fun getLoginConfig(context: Context?): LAASGlobalSettings = loadGlobalSettings(context)

    /** The brand's skin, as the brand adapter's channel id. */
    fun getSkinBrand(): String = channelId

    /**
     * Fetches the settings object from SDKInformation and fills only the fields that are empty, so
     * values already present win and a second call leaves them alone. Lists come from named
     * string-array resources, the age level from a named integer resource and the flags from the
     * SDK data bundle with literal fallbacks. The fetched object itself is changed and then
     * returned.
     */
    fun loadGlobalSettings(context: Context?): LAASGlobalSettings {
        val riverSDKSettings = SDKInformation.getInstance().getRiverSDKSettings(context)
        // Without a context the resource chain yields null, leaving the list null, so the next
        // call tries to fill it again.
        if (riverSDKSettings.thirdLoginList.isNullOrEmpty()) {
            riverSDKSettings.thirdLoginList = (
                context?.resources?.getStringArray(
                    ResourceUtils.getArrayId(
                        context,
                        "g1_sdk_third_login_type_array"
                    )
                )?.toMutableList()
            )
        }
        if (riverSDKSettings.thirdShareList.isNullOrEmpty()) {
            riverSDKSettings.thirdShareList = (
                context?.resources?.getStringArray(
                    ResourceUtils.getArrayId(
                        context,
                        "g1_sdk_third_share_type_array"
                    )
                )?.toMutableList()
            )
        }

        // Each flag takes the data-bundle value for its key, passing the literal shown as the
        // default: "0" here and "1" for showWelcomeDialog.
        if (StringUtils.isEmpty(riverSDKSettings.showPreLoginView)) {
            val defValue = "0"
            riverSDKSettings.showPreLoginView = (
                SDKInformation.getInstance()
                    .getDataBundle()
                    .getStringData(PrefKeys.SHOW_PRE_LOGIN_VIEW, defValue)
            )
        }
        if (StringUtils.isEmpty(riverSDKSettings.showWelcomeDialog)) {
            val defValue = "1"
            riverSDKSettings.showWelcomeDialog = (
                SDKInformation.getInstance()
                    .getDataBundle()
                    .getStringData(PrefKeys.SHOW_WELCOME_DIALOG, defValue)
            )
        }
        // The integer resource is stored as its decimal text; a resource value of 15, for example,
        // becomes "15".
        if (StringUtils.isEmpty(riverSDKSettings.koreaAgeLevel)) {
            riverSDKSettings.koreaAgeLevel = (
                context?.resources?.getInteger(
                    ResourceUtils.getIntegerId(
                        context,
                        "g1_age_level"
                    )
                ).toString()
            )
        }
        // With an empty default the tag can stay empty, and then this branch runs again on every
        // call.
        if (StringUtils.isEmpty(riverSDKSettings.userCenterTag)) {
            riverSDKSettings.userCenterTag = (
                SDKInformation.getInstance()
                    .getDataBundle()
                    .getStringData(PrefKeys.USER_CENTER_TAG, "")
            )
        }
        if (StringUtils.isEmpty(riverSDKSettings.collectPPAction)) {
            riverSDKSettings.collectPPAction = (
                SDKInformation.getInstance()
                    .getDataBundle()
                    .getStringData(PrefKeys.COLLECT_PP_ACTION, "0")
            )
        }
        // Defaults to "1", which setGoogleLoginLib would map to GOOGLEPLAY; this method never
        // calls that setter, so UserType's platform is unchanged here.
        if (StringUtils.isEmpty(riverSDKSettings.googleLoginLib)) {
            riverSDKSettings.googleLoginLib = (
                SDKInformation.getInstance()
                    .getDataBundle()
                    .getStringData(PrefKeys.GOOGLE_LOGIN_LIB, "1")
            )
        }
        return riverSDKSettings
    }

    /**
     * Falls back to LAASGlobalApplicationProxy's context when neither init nor initIfNeeded has
     * run, and caches it so the proxy is asked only while the field is null.
     */
    private fun getAppContext(): Context? {
        if (appContext == null) {
            appContext = LAASGlobalApplicationProxy.getContext()
        }
        return appContext
    }
}
