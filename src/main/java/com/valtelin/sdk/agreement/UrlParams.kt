/*
 * Builds the parameter maps and URLs the SDK hands to its web pages: direct login, FAQ,
 * notifications, the float menu, the user center, the store pages and profile completion. Most
 * builders start from getPublicParams, a Bundle of device, role, login and capability fields, then
 * add page-specific keys and a "url". Several pages are nested. Their own parameters are flattened
 * into a full URL by WebViewUtil.buildUrlFromStringMap, and that URL becomes the forward of a
 * signed request built by buildBaseBundle. Store pages start from buildPurchaseBundle instead and
 * copy the Bundle into a map that keeps null values. Every value is read from the SDKInformation
 * and UserInformation singletons at call time, so results follow the current user state.
 */
package com.valtelin.sdk.agreement

import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.platform.AdSdkManager
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.monitor.flow.FlowTrack
import com.valtelin.sdk.core.monitor.flow.FlowTrackManager
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.userinfo.UserInfoManager
import com.valtelin.sdk.config3.LaasGlobalKeys
import com.valtelin.sdk.domain.HostDRManager
import com.valtelin.sdk.core.purchase.dao2.PurchasePrefs
import com.valtelin.sdk.endpoints.ApiEndpoints
import java.util.LinkedHashMap
import java.util.Locale

class UrlParams {
    companion object ParamBuilder {
        const val USER_TYPE_0 = 0
        const val USER_TYPE_1 = 1
        const val USER_TYPE_2 = 2
        const val USER_TYPE_4 = 4
        const val USER_TYPE_5 = 5
        const val USER_TYPE_6 = 6
        const val USER_TYPE_7 = 7
        const val USER_TYPE_9 = 9

        /**
         * PURCHASE_PAGE_SOURCE is sent as pageTriggerSource on both store pages. FLAG_ENABLED is
         * the "1" used for every on/off flag these builders send.
         */
        private const val PURCHASE_PAGE_SOURCE = "IAP"
        private const val FLAG_ENABLED = "1"

        /**
         * 构建基础参数 Bundle，包含 gameId、sign、loginToken 等通用字段。
         * forward 如果非空会经过 DR 解析。
         */
        private fun buildBaseBundle(bizPointURL: String, forwardURL: String?): Bundle {
            // The parameter is shadowed so that the DR-resolved address is both checked and
            // stored. A null or empty forward skips resolution entirely.
            var forwardURL = forwardURL
            if (StringUtils.isNotEmpty(forwardURL)) {
                forwardURL = HostDRManager.getInstance().resolveUrl(forwardURL)
            }

            val gameId = SDKInformation.getInstance().getConfigMap()
                .getStringData("PRODUCTID")
            val gameCode = SDKInformation.getInstance().getConfigMap()
                .getStringData("GAMECODE")
            val secretKey = SDKInformation.getInstance().getConfigMap()
                .getStringData("SECRETKEY")
            val appLanguage = UserInformation.getInstance().getAppLanguage()
            val serverId = UserInformation.getInstance().getServerId()
            // The timestamp is read once, so the same value goes into the signature and the
            // timeStamp key.
            val timeStamp = CommonUtils.currentTimestamp()
            val loginName = UserInformation.getInstance().getLoginAccount()
            val uid = UserInformation.getInstance().getUserId()
            val loginToken = UserInformation.getInstance().getLoginToken()
            SDKInformation.getInstance().getConfigMap()
                .getStringData("PASSPORTKEY")

            val p = Bundle(16)
            // The signature covers uid, loginToken, gameCode, timeStamp and secretKey joined in
            // that order with no separators. For example, uid "42", token "t9", gameCode "g1" and
            // timeStamp "1000" give the input "42t9g11000" followed by the secret key. Reordering
            // or changing any field changes the sign. The secret key itself is never put in the
            // bundle.
            val sign = SignUtil.sign(uid + loginToken + gameCode + timeStamp + secretKey)

            p.putString("url", bizPointURL)
            p.putString("loginName", loginName)
            p.putString("loginToken", loginToken)
            p.putString("uid", uid)
            p.putString("sign", sign)
            p.putString("timeStamp", timeStamp)
            p.putString("zone", appLanguage)
            p.putString("serverId", serverId)
            p.putString("gameId", gameId)
            p.putString("gameCode", gameCode)
            // The forward key is present only when the resolved forward URL is non-empty;
            // otherwise it is left out.
            if (StringUtils.isNotEmpty(forwardURL)) {
                p.putString("forward", forwardURL)
            }
            return p
        }

        /**
         * Signed request for the direct-login path. When forwardUrl is given, it is carried as the
         * DR-resolved forward.
         */
        fun getDirLoginParamsMap(forwardUrl: String?): Map<String, String> {
            return RequestEntity.obtain(buildBaseBundle(ApiEndpoints.INSTANCE.dirLoginPath, forwardUrl))
        }

        fun getFAQMap(): Map<String, String> {
            val p = getPublicParams()
            p.putString("url", ApiEndpoints.INSTANCE.getSupportMylistPage())
            // Two levels: the FAQ page URL, with public params embedded, becomes the forward of
            // the signed direct-login request. The outer map therefore carries the login
            // signature, while the page parameters travel inside the forward string.
            return getDirLoginParamsMap(
                WebViewUtil.buildUrlFromStringMap(
                    RequestEntity.obtain(p)
                )
            )
        }

        /**
         * Same FAQ page parameters, but returned directly, with no signed login wrapper and no
         * forward.
         */
        fun getFAQMapWithoutLogin(): Map<String, String> {
            val p = getPublicParams()
            p.putString("url", ApiEndpoints.INSTANCE.getSupportMylistPage())
            return RequestEntity.obtain(p)
        }

        /**
         * Public params lack gameCode, so it is added here along with sdk origin markers. The
         * target url is read from the caller's bundle under "url"; a null bundle or missing key
         * leaves it null.
         */
        fun getNotificationFunctionMap(context: Context?, bundle: Bundle?): Map<String, String> {
            val p = getPublicParams()
            p.putString("origin", "sdk")
            p.putString(
                "sdkToken",
                SDKInformation.getInstance().getDataBundle()
                    .getStringData(LaasGlobalKeys.DEEP_LINK)
            )
            p.putString(
                "gameCode",
                SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE")
            )
            // plat carries the same device id that getPublicParams already puts under devicePlate.
            p.putString("plat", SDKInformation.getInstance().getDeviceId(LAASGlobalApplicationProxy.getContext()))
            p.putString("language", UserInformation.getInstance().getAppLanguage())
            p.putString("appLanguage", UserInformation.getInstance().getAppLanguage())
            p.putString("cid", "sdk")
            p.putString("scid", "sdk")
            p.putString("url", bundle?.getString("url"))
            // The notification page URL is built first, then wrapped as the forward of a signed
            // direct-login request.
            return getDirLoginParamsMap(
                WebViewUtil.buildUrlFromStringMap(
                    RequestEntity.obtain(p)
                )
            )
        }

        fun getCompleteInfoParamsMap(forwardUrl: String?): Map<String, String> {
            return RequestEntity.obtain(
                buildBaseBundle(
                    ApiEndpoints.INSTANCE.getUserInfoCompletionUrl(), forwardUrl
                )
            )
        }

        fun getUserCenterMap(host: String?): Map<String, String> {
            // Each call records an "open" user-center event before building, so calling this only
            // to inspect the parameters still counts as an open.
            RiverDataMonitor.getInstance().trackUserCenter("open")
            val p = getPublicParams()
            val customTag = UserInfoManager
                .loadGlobalSettings(LAASGlobalApplicationProxy.getContext())
                .getUserCenterTag()
            // customTag is sent only when the stored global settings hold a non-empty tag.
            if (StringUtils.isNotEmpty(customTag)) {
                p.putString("customTag", customTag)
            }

            // This replaces the timestamp taken inside getPublicParams with a fresh one.
            p.putString("timeStamp", CommonUtils.currentTimestamp())
            p.putString("url", host)
            // The current user type's numeric index is sent as a decimal string; for example,
            // index 2 becomes "2".
            p.putString("originUserType", getUserTypeIndex().toString())
            return RequestEntity.obtain(p)
        }

        fun getSelectRechargeParams(
            context: Context, purchaseBundle: Bundle?
        ): Map<String, String?> {
            // The safe cast gives null when the bundle, the key or a PurchaseInfo value is
            // missing. In that case buildPurchaseBundle leaves out every order field.
            val purchaseInfo = purchaseBundle?.getSerializable("purchase_info") as? PurchaseInfo
            val p = buildPurchaseBundle(ApiEndpoints.INSTANCE.getStoreSelectPage(), purchaseInfo)
            val pos = PurchasePrefs()
            val flowTrack: FlowTrack<*>? = FlowTrackManager.getFlowTrack("purchase")
            p.putString("pageTriggerSource", PURCHASE_PAGE_SOURCE)
            p.putString("isClearBg", FLAG_ENABLED)
            p.putString("srtl", pos.getSrtl(context))
            p.putString("thirdPageVersion", pos.getThirdPageVersion(context))
            // traceId links the page to the active "purchase" flow track; with no track, the value
            // is null.
            p.putString("traceId", flowTrack?.flowId)

            // The copy follows Bundle.keySet iteration order rather than insertion order. Values
            // may be null, hence String?.
            val result = LinkedHashMap<String, String?>()
            for (key in p.keySet()) {
                result[key] = p.getString(key)
            }
            return result
        }

        /**
         * Same as the select page, but it targets the pay page and sends no traceId.
         */
        fun getRechargeParams(context: Context, purchaseBundle: Bundle?): Map<String, String?> {
            val purchaseInfo = purchaseBundle?.getSerializable("purchase_info") as? PurchaseInfo
            val p = buildPurchaseBundle(ApiEndpoints.INSTANCE.getStorePayPage(), purchaseInfo)
            val pos = PurchasePrefs()
            p.putString("pageTriggerSource", PURCHASE_PAGE_SOURCE)
            p.putString("isClearBg", FLAG_ENABLED)
            p.putString("srtl", pos.getSrtl(context))
            p.putString("thirdPageVersion", pos.getThirdPageVersion(context))

            val result = LinkedHashMap<String, String?>()
            for (key in p.keySet()) {
                result[key] = p.getString(key)
            }
            return result
        }

        private fun buildPurchaseBundle(
            url: String,
            purchaseInfo: PurchaseInfo?
        ): Bundle {
            // Only url and timeStamp are always present; the order and role keys depend on
            // purchaseInfo.
            val p = Bundle(24)
            p.putString("url", url)
            if (purchaseInfo != null) {
                p.putString("productId", purchaseInfo.getProductId())
                p.putString("serverId", purchaseInfo.getServerId())
                p.putString("roleId", purchaseInfo.getRoleId())
                p.putString("roleName", purchaseInfo.getRoleName())
                p.putString("roleLevel", purchaseInfo.getRoleLevel())
                p.putString("cpOrderId", purchaseInfo.getCpOrderId())
                p.putString("cpProductId", purchaseInfo.getCpProductId())
                p.putString("remark", purchaseInfo.getRemark())
                p.putString("tagCurrency", purchaseInfo.getTagCurrency())
                p.putString("tagMoney", purchaseInfo.getTagMoney())
                p.putString("productDesc", purchaseInfo.getProductDesc())
            }
            p.putString("timeStamp", CommonUtils.currentTimestamp())
            return p
        }

        fun getFloatViewMenuMap(context: Context?, bundle: Bundle?): Map<String, String> {
            val p = getPublicParams()
            p.putString("origin", "sdk")
            p.putString(
                "sdkToken",
                SDKInformation.getInstance().getDataBundle()
                    .getStringData(LaasGlobalKeys.DEEP_LINK)
            )
            p.putString(
                "gameCode",
                SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE")
            )
            p.putString("plat", SDKInformation.getInstance().getDeviceId(LAASGlobalApplicationProxy.getContext()))
            p.putString("language", UserInformation.getInstance().getAppLanguage())
            p.putString("appLanguage", UserInformation.getInstance().getAppLanguage())
            p.putString("cid", "sdk")
            p.putString("scid", "sdk")
            p.putString("url", bundle?.getString("url"))
            return getDirLoginParamsMap(
                WebViewUtil.buildUrlFromStringMap(
                    RequestEntity.obtain(p)
                )
            )
        }

        /**
         * putAll runs after url is set, so a "url" entry in params replaces the given url. A null
         * params produces a URL carrying only the url.
         */
        fun putParams2URL(url: String?, params: Bundle?): String {
            val data = Bundle()
            data.putString("url", url)
            if (params != null) {
                data.putAll(params)
            }
            return WebViewUtil.buildUrlFromStringMap(RequestEntity.obtain(data))
        }

        fun putPublicParams2URL(url: String?): String {
            val p = getPublicParams()
            p.putString("url", url)
            return WebViewUtil.buildUrlFromStringMap(RequestEntity.obtain(p))
        }

        /**
         * A new Bundle is built on every call, so callers can add or overwrite keys without
         * affecting other callers.
         */
        fun getPublicParams(): Bundle {
            val p = Bundle(24)
            p.putString("devicePlate", SDKInformation.getInstance().getDeviceId(LAASGlobalApplicationProxy.getContext()))
            p.putString(
                "gameId", SDKInformation.getInstance().getConfigMap()
                    .getStringData("PRODUCTID")
            )
            p.putString("serverId", UserInformation.getInstance().getServerId())
            p.putString("roleId", UserInformation.getInstance().getRoleId())
            p.putString("roleName", UserInformation.getInstance().getRoleName())
            p.putString("roleLevel", UserInformation.getInstance().getRoleLevel())
            p.putString("zone", UserInformation.getInstance().getAppLanguage())
            p.putString("country", Locale.getDefault().country)
            val loginAccount = UserInformation.getInstance().getLoginAccount()
            // replace strips every occurrence of the prefix, not only a leading one. loginAccount
            // itself is still sent unchanged below.
            val userName = loginAccount.replace("MVFN:", "")
            p.putString("userName", userName)
            p.putString("apps", AdSdkManager.getInstance().getApps())
            p.putString("gpid", SDKInformation.getInstance().getUuid())
            // loginUID and userId carry the same user id, and loginSign carries the login token.
            p.putString("loginUID", UserInformation.getInstance().getUserId())
            p.putString("loginSign", UserInformation.getInstance().getLoginToken())
            p.putString("loginTimestamp", UserInformation.getInstance().getLoginTimeStamp())
            p.putString("loginAccount", loginAccount)
            p.putString("userId", UserInformation.getInstance().getUserId())
            p.putString(
                "sdkToken",
                SDKInformation.getInstance().getDataBundle()
                    .getStringData(LaasGlobalKeys.DEEP_LINK)
            )
            p.putString("timeStamp", CommonUtils.currentTimestamp())
            p.putString("skinBrand", UserInfoManager.getSkinBrand())
            p.putString("isSupportVideoCompress", FLAG_ENABLED)
            p.putString("isSupportSdkDiagnosis", FLAG_ENABLED)
            p.putString("isSupportSdkShare", FLAG_ENABLED)
            p.putString("hybirdProtocol", FLAG_ENABLED)
            return p
        }

        /**
         * Reads the user type index from the current user state on every call.
         */
        private fun getUserTypeIndex(): Int {
            return UserInformation.getInstance().getCurUserType().getIndex()
        }

        fun getWriterUserInfoMap(context: Context?): Map<String, String> {
            val p = getPublicParams()
            // One timestamp feeds both the signature and the timeStamp key, replacing the one from
            // getPublicParams so the two match.
            val timeStamp = CommonUtils.currentTimestamp()
            val loginAccount = UserInformation.getInstance().getLoginAccount()
            // The input is loginAccount, timeStamp and PASSPORTKEY joined in order. For example,
            // account "a1" with timeStamp "1000" gives "a11000" followed by the key. The result is
            // sent as token.
            val sign = SignUtil.sign(
                loginAccount + timeStamp + SDKInformation.getInstance().getConfigMap()
                    .getStringData("PASSPORTKEY")
            )
            p.putString("loginName", loginAccount)
            p.putString("token", sign)
            p.putString("timeStamp", timeStamp)
            p.putString(
                "url",
                ApiEndpoints.INSTANCE.getPassportRegistProfilePage() + "?"
            )
            // The profile page URL is flattened and becomes the forward of the signed completion
            // request from buildBaseBundle.
            return getCompleteInfoParamsMap(
                WebViewUtil.buildUrlFromStringMap(
                    RequestEntity.obtain(p)
                )
            )
        }
    }
}
