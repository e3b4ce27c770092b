/*
 * Keeps the signed-in user's third-party binding ids, names and accounts as an in-memory cache
 * over GlobalLoginDao, and fills empty SDK settings with defaults. Each DAO-backed property starts
 * empty. While it is empty, every get reads the DAO again, so a stored "" never sticks, and the
 * next read after clearAll reloads from storage. Reads need appContext, which initialize or
 * ensureInitialized sets. Otherwise it falls back to the application from
 * LAASGlobalApplicationProxy. The googleLoginLib setter also persists its value and chooses the
 * Google platform for UserType.GOOGLE_TYPE.
 */
package com.valtelin.sdk.data2

import android.content.Context
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.config3.LaasGlobalKeys
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.cloudsettings.LAASGlobalSettings
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.global.utils.GlobalResourceProvider
import com.valtelin.sdk.login.GlobalLoginDao
import com.valtelin.sdk.util.StringUtils

object GlobalUserInformation {
    private const val logTag = "GlobalUserInformation"

    /**
     * Resolved lazily: on read, a null value is replaced by the application from
     * LAASGlobalApplicationProxy, so getters work before initialize as long as the proxy has an
     * application.
     */
    private var appContext: Context? = null
        get() {
            if (field == null) field = LAASGlobalApplicationProxy.getApplication()
            return field
        }
    /**
     * The DAO-backed properties below follow one pattern. An empty value triggers a DAO read with
     * appContext!!, a null result becomes "", and a non-empty result stays cached until it is
     * overwritten. Example: after clearAll sets googlePlayId to "", the next read returns the id
     * still held by GlobalLoginDao.
     */
    var googlePlayId: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getGoogleBindStatus(appContext!!) ?: ""
            return field
        }

    var facebookId: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getFacebookBindStatus(appContext!!) ?: ""
            return field
        }

    var lineId: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getLineBindStatus(appContext!!) ?: ""
            return field
        }

    var huaweiId: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getHuaweiBindStatus(appContext!!) ?: ""
            return field
        }

    var naverId: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getNaverBindStatus(appContext!!) ?: ""
            return field
        }

    var pgsId: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getPgsBindStatus(appContext!!) ?: ""
            return field
        }

    var bindStatus: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getThirdBindStatus(appContext!!) ?: ""
            return field
        }

    var twitterId: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getTwitterBindStatus(appContext!!) ?: ""
            return field
        }

    var vkId: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getVkBindStatus(appContext!!) ?: ""
            return field
        }

    /**
     * Declared nullable, but the setter maps null to "" and the getter falls back to "", so reads
     * never return null.
     */
    var phoneId: String? = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getPhoneBindStatus(appContext!!) ?: ""
            return field
        }
        set(value) {
            field = value ?: ""
        }

    var dmmGamesId: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getDmmGamesId(appContext!!) ?: ""
            return field
        }

    var dmmGamesIdSignature: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getDmmGamesIdSignature(appContext!!) ?: ""
            return field
        }

    var displayName: String = ""
        get() {
            if (StringUtils.isEmpty(field)) field = GlobalLoginDao.getDisplayName(appContext!!) ?: ""
            return field
        }
    /**
     * Plain field with no DAO backing; clearAll does not reset it.
     */
    var area = ""

    var facebookAccount: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getFacebookAccount(appContext!!) ?: ""
            return field
        }

    var facebookName: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getFacebookName(appContext!!) ?: ""
            return field
        }

    var googleName: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getGoogleName(appContext!!) ?: ""
            return field
        }

    var googleAccount: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getGoogleAccount(appContext!!) ?: ""
            return field
        }

    var huaweiAccount: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getHuaweiAccount(appContext!!) ?: ""
            return field
        }

    var huaweiName: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getHuaweiName(appContext!!) ?: ""
            return field
        }

    var naverAccount: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getNaverAccount(appContext!!) ?: ""
            return field
        }

    var naverName: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getNaverName(appContext!!) ?: ""
            return field
        }

    /**
     * Not cached: each read asks SDKInformation for the device id using the current appContext.
     */
    val deviceId: String
        get() = SDKInformation.getInstance().getDeviceId(appContext)

    var twitterName: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getTwitterName(appContext!!) ?: ""
            return field
        }

    var twitterAccount: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getTwitterAccount(appContext!!) ?: ""
            return field
        }

    var vkAccount: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getVkAccount(appContext!!) ?: ""
            return field
        }

    var lineAccount: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getLineAccount(appContext!!) ?: ""
            return field
        }

    var vkName: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getVkName(appContext!!) ?: ""
            return field
        }

    /**
     * Same null handling as phoneId; clearAll resets neither of them.
     */
    var emailBinding: String? = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getEmailBindStatus(appContext!!) ?: ""
            return field
        }
        set(value) {
            field = value ?: ""
        }


    var lineName: String = ""
        get() {
            if (StringUtils.isEmpty(field))
                field = GlobalLoginDao.getLineName(appContext!!) ?: ""
            return field
        }

    // Stored separately so that clearAll() can reset it without the guarded setter
    private var googleLoginLibValue: String = ""

    /**
     * Reads go through googleLoginLibValue with the same rule that an empty value means reload.
     * The setter ignores empty input, trims the value and persists it. It then maps "2" to
     * GOOGLE_CREDENTIAL and anything else to GOOGLEPLAY. Example: " 2 " is stored as "2" and
     * selects GOOGLE_CREDENTIAL, while "1" selects GOOGLEPLAY.
     */
    var googleLoginLib: String
        get() {
            if (StringUtils.isEmpty(googleLoginLibValue))
                googleLoginLibValue = GlobalLoginDao.getGoogleLoginLib(appContext!!)
            return googleLoginLibValue
        }
        set(value) {
            // Emptiness is checked before trimming, so an all-blank value passes and is stored as
            // "".
            if (StringUtils.isNotEmpty(value)) {
                googleLoginLibValue = value.trim()
                GlobalLoginDao.setGoogleLoginLib(appContext!!, googleLoginLibValue)
                val platform: PlatformInfo.Platform = if ("2" == googleLoginLibValue) {
                    PlatformInfo.Platform.GOOGLE_CREDENTIAL
                } else {
                    PlatformInfo.Platform.GOOGLEPLAY
                }
                UserType.GOOGLE_TYPE.setPlatform(platform)
            }
        }

    /**
     * Volatile, so a flag set by initialize on one thread is visible to ensureInitialized on
     * another.
     */
    @Volatile
    private var initialized = false

    /**
     * Sets appContext from the given context; a null context leaves the lazy proxy fallback in
     * place. It then runs getGlobalSettings to fill the settings object, discards the returned
     * value and marks the object initialized.
     */
    fun initialize(context: Context?) {
        appContext = context?.applicationContext
        getGlobalSettings(context)
        initialized = true
    }

    /**
     * Always replaces appContext, even when already initialized; initialize runs only while the
     * flag is still false.
     */
    fun ensureInitialized(context: Context?) {
        appContext = context?.applicationContext
        if (!initialized) {
            initialize(context)
        }
    }

    /**
     * Returns SDKInformation's settings after filling each empty field with a fallback from
     * Android resources or the data bundle; fields that already have values keep them. Resource
     * ids are looked up by name through ResourceUtils. With a null context both lists stay null.
     */
    fun getGlobalSettings(context: Context?): LAASGlobalSettings {
        val settings = SDKInformation.getInstance().getRiverSDKSettings(context)
        if (settings.thirdLoginList.isNullOrEmpty()) {
            val thirdLoginTypeStringArray = context?.resources?.getStringArray(
                ResourceUtils.getArrayId(context, "g1_sdk_third_login_type_array")
            )
            settings.thirdLoginList = thirdLoginTypeStringArray?.toMutableList()
        }
        if (settings.thirdShareList.isNullOrEmpty()) {
            val thirdShareTypeStringArray = context?.resources?.getStringArray(
                ResourceUtils.getArrayId(context, "g1_sdk_third_share_type_array")
            )
            settings.thirdShareList = thirdShareTypeStringArray?.toMutableList()
        }
        // 判断showPreLoginView是否为空，为空则从DataBundle中获取
        if (StringUtils.isEmpty(settings.showPreLoginView)) {
            settings.showPreLoginView = SDKInformation.getInstance()
                .dataBundle.getStringData(LaasGlobalKeys.SHOW_PRE_LOGIN_VIEW, "0")
        }

        if (StringUtils.isEmpty(settings.showWelcomeDialog)) {
            settings.showWelcomeDialog = SDKInformation.getInstance()
                .dataBundle.getStringData(LaasGlobalKeys.WELCOME_DIALOG_ALPHA, "1")
        }

        // The age level comes from an integer resource. With a null context, ageLevel is null and
        // its toString stores the text "null".
        if (StringUtils.isEmpty(settings.koreaAgeLevel)) {
            val ageLevel: Int? = context?.resources?.getInteger(
                ResourceUtils.getIntegerId(
                    context, "g1_age_level"
                )
            )
            settings.koreaAgeLevel = ageLevel.toString()
        }

        if (StringUtils.isEmpty(settings.userCenterTag)) {
            settings.userCenterTag = SDKInformation.getInstance()
                .dataBundle.getStringData(LaasGlobalKeys.CUSTOM_TAG, "")
        }

        if (StringUtils.isEmpty(settings.collectPPAction)) {
            settings.collectPPAction = SDKInformation.getInstance()
                .dataBundle.getStringData(LaasGlobalKeys.COLLECT_PP_ACTION, "0")
        }

        // This default of "1" falls in the googleLoginLib setter's non-"2" branch, which maps to
        // GOOGLEPLAY.
        if (StringUtils.isEmpty(settings.googleLoginLib)) {
            settings.googleLoginLib = SDKInformation.getInstance()
                .dataBundle.getStringData(LaasGlobalKeys.GOOGLE_LOGIN_LIB, "1")
        }

        return settings
    }

    /**
     * Empties only the in-memory cache, so each DAO-backed getter reloads whatever GlobalLoginDao
     * still holds on its next read. phoneId, emailBinding and area are not touched.
     */
    fun clearAll() {
        googlePlayId = ""
        facebookId = ""
        twitterId = ""
        lineId = ""
        naverId = ""
        huaweiId = ""
        vkId = ""
        pgsId = ""
        bindStatus = ""
        googleName = ""
        facebookName = ""
        lineName = ""
        naverName = ""
        huaweiName = ""
        vkName = ""
        twitterName = ""
        googleAccount = ""
        facebookAccount = ""
        twitterAccount = ""
        lineAccount = ""
        naverAccount = ""
        huaweiAccount = ""
        vkAccount = ""
        displayName = ""
        dmmGamesId = ""
        dmmGamesIdSignature = ""
        googleLoginLibValue = ""
    }

    /**
     * Updates both cached DMM fields before persisting them, so reads right after the call see the
     * new values without going back to the DAO.
     */
    fun bindDmmGames(id: String, qryIdParam: String) {
        dmmGamesId = id
        dmmGamesIdSignature = qryIdParam
        GlobalLoginDao.saveDmmGamesId(appContext, id, qryIdParam)
    }
}
