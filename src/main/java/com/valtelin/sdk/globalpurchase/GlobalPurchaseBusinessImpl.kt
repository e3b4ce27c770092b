/*
 * Routes a purchase to one of three outcomes: the store's in-app billing, an external-content-link
 * transit page, or a third-party payment page. It chooses using server settings cached in
 * rewardRecord, and it hands order, delivery and platform-name requests to purchaseDelegate. The
 * three-argument launchPurchase picks the route: platforms other than Google Play, and Google Play
 * without a usable store URL, go through routeLegacyThirdPayment, while Google Play with
 * isStoreOpen 1 and a non-empty thirdUrl waits for ExternalContentLinkGate.checkAvailable first.
 * Status queries go through getThirdPaymentStatusWithReport, whose success handler rewrites the
 * cached settings and whose error paths clear the cached flags. In launchPurchase the route is
 * picked from a settings snapshot taken before any query it starts. The gate is disposed when its
 * transit page is dismissed, when the host activity dies, or when gated routing falls back.
 */
package com.valtelin.sdk.globalpurchase

import android.app.Activity
import android.os.Bundle
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.callback2.PurchaseListener
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.callback.ShowViewCallback
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails
import com.valtelin.sdk.core.purchase.model.StorePurchaseData
import com.valtelin.sdk.core.view.DotLoadingDialog
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.billing.DeliverInfo
import com.valtelin.sdk.global.purchase.manager.sync.EnrichmentPageConfig
import com.valtelin.sdk.globalwebparams.GlobalWebParamsWrapper
import com.valtelin.sdk.globalwebparams.WebViewLauncher
import com.valtelin.sdk.privacy.PrivacyUtils
import com.valtelin.sdk.purchase3.BasePurchaseBusiness
import com.valtelin.sdk.purchase3.BillingGateResult
import com.valtelin.sdk.purchase3.ExternalContentLinkGate
import com.valtelin.sdk.purchase3.PurchaseEventTracker
import com.valtelin.sdk.purchase3.PurchaseParams
import com.valtelin.sdk.purchase3.PurchaseUtils
import com.valtelin.sdk.json.ActivityUtils
import org.json.JSONObject

open class GlobalPurchaseBusinessImpl : BasePurchaseBusiness() {

    /**
     * Tag for the info, warning and error logs; the debug traces pass the class name as a literal
     * instead.
     */
    private val TAG = "GlobalPurchaseBusiImpl"

    /**
     * Skips all routing and status queries: it builds the page config from whatever rewardRecord
     * currently holds and opens the payment page right away.
     */
    override fun launchPurchaseWithCallback(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        callback: SDKCallback
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "showChooseRechargeModeDialog activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                " callback=" +
                callback +
                ""
        )
        showChooseRechargeModeDialog(
            activity,
            purchaseInfo,
            callback,
            EnrichmentPageConfig(
                rewardRecord.getSrtl(activity),
                rewardRecord.getDeveloperName(activity),
                rewardRecord.getThirdPageVersion(activity),
                rewardRecord.getTransferPageVersion(activity),
                rewardRecord.getDirectThird(activity),
                rewardRecord.getTransferPage(activity),
                rewardRecord.getThirdUrl(activity),
                rewardRecord.getLinkOutMode(activity),
                rewardRecord.getStoreOpenStatus(activity)
            )
        )
    }

    /**
     * Only sends the third-party payment status query, with no store-open value to report; the
     * reply updates rewardRecord, but nothing is shown or returned to the caller.
     */
    override fun launchPurchase(activity: Activity, purchaseInfo: PurchaseInfo) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "getThirdPaymentStatus activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                ""
        )
        getThirdPaymentStatusWithReport(activity, purchaseInfo, null)
    }

    override fun launchPurchase(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        callback: SDKCallback
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "purchase activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                " callback=" +
                callback +
                ""
        )
        // Runs the base class preparation before any cached setting is read.
        preparePurchase(activity, purchaseInfo)

        // The publish platform decides below between the gated Google Play path and the ungated
        // path.
        val platform = SDKInformation.getInstance().publishPlatform
        val enableSelectRequest = SDKInformation.getInstance()
            .getRiverSDKSettings(activity)
            .enableSelectRequest
        // The select request is wanted only when channelSource is "0" and enableSelectRequest is
        // anything other than "0". For example, channelSource "0" with enableSelectRequest "1"
        // gives true, and channelSource "1" gives false whatever the setting is.
        val selectEnabled = purchaseInfo.channelSource == "0" && enableSelectRequest != "0"

        LogHelper.i(
            TAG,
            "isMobileOpen2: channelSource=" +
                purchaseInfo.channelSource +
                ", enableSelectRequest=" +
                enableSelectRequest
        )

        // Snapshot of the cached server settings; every branch below routes with this object, even
        // though a status query started below may rewrite the cache afterwards.
        val config = EnrichmentPageConfig(
            rewardRecord.getSrtl(activity),
            rewardRecord.getDeveloperName(activity),
            rewardRecord.getThirdPageVersion(activity),
            rewardRecord.getTransferPageVersion(activity),
            rewardRecord.getDirectThird(activity),
            rewardRecord.getTransferPage(activity),
            rewardRecord.getThirdUrl(activity),
            rewardRecord.getLinkOutMode(activity),
            rewardRecord.getStoreOpenStatus(activity)
        )
        // Cached flag that the status query sets to true on a non-null reply and resets to false
        // on any error; routeLegacyThirdPayment uses it to choose between platform billing and the
        // select page.
        val currThirdPaymentStatus = rewardRecord.isThirdPaymentStatus(activity)

        // Off Google Play there is no gate check: the status query is sent when selection is
        // enabled, and routing continues on the next line with the snapshot taken above.
        if (!isGooglePlay(platform)) {
            if (selectEnabled) {
                // Calls the two-argument overload, which sends the status query with a null
                // store-open report.
                launchPurchase(activity, purchaseInfo)
            }
            routeLegacyThirdPayment(activity, purchaseInfo, platform, callback, currThirdPaymentStatus, config)
            return
        }

        val isStoreOpen = config.isStoreOpen
        // The gated path needs all three: selection enabled, store status exactly 1 and a
        // non-empty thirdUrl. For example, isStoreOpen 1 with thirdUrl "" goes to the else branch,
        // which reports availability in the background (when selection is enabled) and routes the
        // legacy way at once.
        if (selectEnabled && isStoreOpen == 1 && config.thirdUrl.isNotEmpty()) {
            purchaseWithEclGate(activity, purchaseInfo, platform, callback, config, currThirdPaymentStatus, isStoreOpen)
        } else {
            if (selectEnabled) {
                reportEclAvailabilityInBackground(activity, purchaseInfo, platform)
            }
            routeLegacyThirdPayment(activity, purchaseInfo, platform, callback, currThirdPaymentStatus, config)
        }
    }

    /** Shows a loading dialog while the external content link availability is checked, then routes by the result. */
    private fun purchaseWithEclGate(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        platform: PlatformInfo.Platform,
        callback: SDKCallback,
        config: EnrichmentPageConfig,
        currThirdPaymentStatus: Boolean,
        isStoreOpen: Int
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "purchaseWithEclGate activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                " platform=" +
                platform +
                " callback=" +
                callback +
                " config=" +
                config +
                " currThirdPaymentStatus=" +
                (if (currThirdPaymentStatus) 1 else 0) +
                " isStoreOpen=" +
                isStoreOpen +
                ""
        )
        // The loading dialog is created only for a live activity, so loadingDialog may be null and
        // is hidden with a safe call in the callback.
        val loadingDialog = if (ActivityUtils.isActivityAlive(activity)) {
            DotLoadingDialog(activity).apply { showDialog() }
        } else null

        // Marks the order as the gated flow before the check. If routing later falls back to the
        // select page, openThirdPartySelectPage overwrites this with "2_0", while the platform
        // billing fallback leaves "2_1" in place.
        purchaseInfo.switchPayType = "2_1"
        // Foreground check: it passes false and purchase parameters carrying the order, store
        // status and normalized link-out mode, unlike the background report, which passes true and
        // no parameters. All routing for this purchase continues only inside the callback.
        ExternalContentLinkGate.checkAvailable(
            activity,
            platform,
            false,
            PurchaseParams(
                purchaseInfo,
                isStoreOpen,
                PurchaseUtils.normalizeMode(config.linkOutMode)
            )
        ) { gateResult ->
            LogHelper.d(
                "GlobalPurchaseBusinessImpl",
                "purchaseWithEclGate\$lambda\$1 this\$0=" +
                    this +
                    " \$loadingDialog=" +
                    loadingDialog +
                    " \$activity=" +
                    activity +
                    " \$purchaseInfo=" +
                    purchaseInfo +
                    " \$platform=" +
                    platform +
                    " \$callback=" +
                    callback +
                    " \$config=" +
                    config +
                    " \$currThirdPaymentStatus=" +
                    (if (currThirdPaymentStatus) 1 else 0) +
                    " \$isStoreOpen=" +
                    isStoreOpen +
                    " gateResult=" +
                    gateResult +
                    ""
            )
            LogHelper.i(
                TAG,
                "purchaseWithEclGate checkAvailable enabled=${gateResult.enabled} statusCode=${gateResult.statusCode} errorCode=${gateResult.errorCode} otherCode=${gateResult.otherCode} msg=${gateResult.msg}"
            )

            try {
                // Dismissal can throw if the window is already gone; the error is logged and
                // swallowed so the status report and routing still run.
                loadingDialog?.hideDialog()
            } catch (e: Exception) {
                LogHelper.w(TAG, "purchaseWithEclGate dismiss loading error: ${e.message}")
            }

            // Reports the gate outcome as 1 or 0 through a fresh status query; this runs before
            // the liveness check, so it is sent even when the purchase is then aborted.
            getThirdPaymentStatusWithReport(activity, purchaseInfo, if (gateResult.enabled) 1 else 0)

            // The activity may have been destroyed while the check ran. In that case the gate is
            // released and the caller gets the host-destroyed result made from 20100, with step
            // check_ecl_available, instead of any page.
            if (!ActivityUtils.isActivityAlive(activity)) {
                LogHelper.w(TAG, "purchaseWithEclGate host destroyed after check, abort + dispose ECL")
                ExternalContentLinkGate.dispose(platform)
                val destroyed = BillingGateResult.FACTORY.hostDestroyed(20100)
                dispatchPurchaseResult(
                    purchaseInfo,
                    destroyed.errorCode,
                    destroyed.msg,
                    hashMapOf<String, Any>("PURCHASE_STEP" to "check_ecl_available"),
                    callback
                )
                return@checkAvailable
            }

            // Routes with the same snapshot and store status that passed the pre-check in
            // launchPurchase.
            routeExternalContentLink(
                activity, purchaseInfo, platform, callback,
                gateResult, config, currThirdPaymentStatus, isStoreOpen
            )
        }
    }

    /** Checks the external content link availability in the background and only reports the result. */
    private fun reportEclAvailabilityInBackground(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        platform: PlatformInfo.Platform
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "reportEclAvailabilityInBackground activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                " platform=" +
                platform +
                ""
        )
        // Nothing waits for this check, and its callback only logs and reports the enabled flag
        // through a status query; it never changes the route the caller has already taken.
        ExternalContentLinkGate.checkAvailable(
            activity,
            platform,
            true,
            null
        ) { gateResult ->
            LogHelper.d(
                "GlobalPurchaseBusinessImpl",
                "reportEclAvailabilityInBackground\$lambda\$0 this\$0=" +
                    this +
                    " \$activity=" +
                    activity +
                    " \$purchaseInfo=" +
                    purchaseInfo +
                    " gateResult=" +
                    gateResult +
                    ""
            )
            LogHelper.i(
                TAG,
                "reportEclAvailabilityInBackground enabled=${gateResult.enabled} statusCode=${gateResult.statusCode} otherCode=${gateResult.otherCode}"
            )
            getThirdPaymentStatusWithReport(activity, purchaseInfo, if (gateResult.enabled) 1 else 0)
        }
    }

    private fun routeLegacyThirdPayment(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        platform: PlatformInfo.Platform,
        callback: SDKCallback,
        currThirdPaymentStatus: Boolean,
        config: EnrichmentPageConfig
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "routeLegacyThirdPayment activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                " platform=" +
                platform +
                " callback=" +
                callback +
                " currThirdPaymentStatus=" +
                (if (currThirdPaymentStatus) 1 else 0) +
                " config=" +
                config +
                ""
        )
        // A Russia package can reach platform billing only through isThirdPartyPurchase, because
        // the second condition requires a non-Russia package.
        val isRussiaPck = PurchaseUtils.isRussiaPackage(activity)
        LogHelper.i(
            TAG,
            "purchase platform:$platform isRussiaPck:$isRussiaPck currThirdPaymentStatus:$currThirdPaymentStatus"
        )
        // Worked cases: a third-party purchase always goes to platform billing. Otherwise, a
        // non-Russia package on a store platform with the cached status false goes to platform
        // billing. A cached status of true, a Russia package, or a platform outside storePlatforms
        // opens the select page.
        if (isThirdPartyPurchase(purchaseInfo) ||
            (!isRussiaPck && !currThirdPaymentStatus && storePlatforms.contains(platform))
        ) {
            fallbackToPlatformIap(activity, purchaseInfo, platform)
        } else {
            openThirdPartySelectPage(activity, purchaseInfo, callback, config)
        }
    }

    private fun fallbackToPlatformIap(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        platform: PlatformInfo.Platform
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "fallbackToPlatformIap activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                " platform=" +
                platform +
                ""
        )
        // Records the concrete purchase as "google" for every platform that reaches this fallback,
        // before the purchase activity is opened.
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google")
        openPurchaseActivity(activity, purchaseInfo)
    }

    private fun openThirdPartySelectPage(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        callback: SDKCallback,
        config: EnrichmentPageConfig
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "openThirdPartySelectPage activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                " callback=" +
                callback +
                " config=" +
                config +
                ""
        )
        // Marks the order as the select-page flow, replacing "2_1" when the call comes from the
        // gated path.
        purchaseInfo.switchPayType = "2_0"
        showChooseRechargeModeDialog(activity, purchaseInfo, callback, config)
    }

    /** Opens the transit page when the link is available, otherwise falls back to the legacy flow. */
    private fun routeExternalContentLink(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        platform: PlatformInfo.Platform,
        callback: SDKCallback,
        gateResult: BillingGateResult,
        config: EnrichmentPageConfig,
        currThirdPaymentStatus: Boolean,
        isStoreOpen: Int
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "routeExternalContentLink activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                " platform=" +
                platform +
                " callback=" +
                callback +
                " gateResult=" +
                gateResult +
                " config=" +
                config +
                " currThirdPaymentStatus=" +
                (if (currThirdPaymentStatus) 1 else 0) +
                " isStoreOpen=" +
                isStoreOpen +
                ""
        )
        val thirdUrl = config.thirdUrl
        // Re-checks the conditions launchPurchase tested before the gate; with the current caller
        // they already hold, and if not, the gate is released and the legacy route is used.
        val validThirdPage = isStoreOpen == 1 && thirdUrl.isNotEmpty()
        if (!validThirdPage) {
            LogHelper.w(TAG, "routeExternalContentLink unexpected param gate (unreachable), fallback to legacy")
            ExternalContentLinkGate.dispose(platform)
            routeLegacyThirdPayment(activity, purchaseInfo, platform, callback, currThirdPaymentStatus, config)
            return
        }
        when {
            // Only an enabled result opens the transit page; any other result goes back through
            // routeLegacyThirdPayment with the cached status flag.
            gateResult.enabled -> {
                // Second liveness check right before the page opens; on a dead host the result is
                // dispatched with no callback, and the gate is disposed afterwards.
                if (!ActivityUtils.isActivityAlive(activity)) {
                    LogHelper.w(
                        TAG,
                        "routeExternalContentLink host destroyed before transit page, abort + dispose ECL"
                    )
                    val destroyed = BillingGateResult.FACTORY.hostDestroyed(20100)
                    dispatchPurchaseResult(
                        purchaseInfo,
                        destroyed.errorCode,
                        destroyed.msg,
                        hashMapOf<String, Any>("PURCHASE_STEP" to "check_ecl_available"),
                        null
                    )
                    ExternalContentLinkGate.dispose(platform)
                    return
                }
                openExternalContentLinkTransitPage(activity, purchaseInfo, callback, config, isStoreOpen)
            }
            else -> {
                // DISABLED 分支落到此处
                routeLegacyThirdPayment(activity, purchaseInfo, platform, callback, currThirdPaymentStatus, config)
            }
        }
    }

    private fun openExternalContentLinkTransitPage(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        callback: SDKCallback,
        config: EnrichmentPageConfig,
        isStoreOpen: Int
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "openExternalContentLinkTransitPage activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                " callback=" +
                callback +
                " config=" +
                config +
                " isStoreOpen=" +
                isStoreOpen +
                ""
        )
        val platform = SDKInformation.getInstance().publishPlatform
        // Registers the purchase view so that closing it reports 20070 with the close message
        // prefixed by "[10300]"; PlatformViewCallback disposes the gate for the current publish
        // platform when the view is dismissed.
        val viewPath = registerPurchaseView(
            purchaseInfo,
            20070,
            "[10300]" + ResourceUtils.getString(activity, "r1_thrid_payment_close"),
            callback,
            PlatformViewCallback(platform),
            buildClosePageExt(config.linkOutMode, isStoreOpen)
        )
        // Uses the configured transfer page only if PrivacyUtils accepts it as a URL; an empty or
        // invalid value falls back to the store select page endpoint.
        val transferPage = config.transferPage.takeIf { PrivacyUtils.isValidUrl(it) }
            ?: ApiEndpoints.INSTANCE.getStoreSelectPage()
        val transferUrl = GlobalWebParamsWrapper.buildEclTransitPageUrl(
            transferPage,
            config,
            purchaseInfo,
            isStoreOpen
        )
        // The page opens with the registered view path, and the open_page select event is tracked
        // after the launch call.
        WebViewLauncher.instance.openEnrichmentPage(activity, transferUrl, purchaseInfo, viewPath, config)
        PurchaseEventTracker.trackPurchaseSelect(
            purchaseInfo,
            "open_page",
            PurchaseUtils.normalizeMode(config.linkOutMode)
        )
    }

    private fun showChooseRechargeModeDialog(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        callback: SDKCallback,
        config: EnrichmentPageConfig
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "showChooseRechargeModeDialog activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                " callback=" +
                callback +
                " config=" +
                config +
                ""
        )
        // EnrichmentPageResolver picks the target from the config; that one target drives the
        // built URL, the browser or WebView choice, and the tracked pageType of third_pay or
        // transfer.
        val pageTarget = EnrichmentPageResolver.resolve(config)
        openEnrichmentPage(activity, purchaseInfo, callback, config, pageTarget)
        PurchaseEventTracker.trackPurchaseSelectWithExt(
            purchaseInfo,
            "open_page",
            PurchaseUtils.normalizeMode(config.linkOutMode),
            hashMapOf<String, Any>(
                "pageType" to (if (pageTarget.isDirect) "third_pay" else "transfer"),
                "targetLink" to pageTarget.baseUrl
            )
        )
    }

    private fun openEnrichmentPage(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        callback: SDKCallback,
        pageConfig: EnrichmentPageConfig,
        pageTarget: EnrichmentPageTarget
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "openEnrichmentPage activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                " callback=" +
                callback +
                " pageConfig=" +
                pageConfig +
                " pageTarget=" +
                pageTarget +
                ""
        )
        val finalUrl = GlobalWebParamsWrapper.buildEnrichmentPageUrl(
            pageTarget,
            pageConfig,
            purchaseInfo
        )

        // Only a direct target in link-out mode tries the external browser. A successful launch
        // ends the flow at once by reporting 20070 with the close message, because no purchase
        // view is registered on this path.
        if (pageTarget.isDirect && WebViewLauncher.instance.isLinkOutMode(pageConfig)) {
            if (WebViewLauncher.instance.openEnrichmentByBrowser(activity, finalUrl)) {
                if (pageTarget.shouldTrackDirect) {
                    PurchaseEventTracker.trackPurchaseSelect(
                        purchaseInfo,
                        "direct_page",
                        PurchaseUtils.normalizeMode(pageConfig.linkOutMode)
                    )
                }
                reportPurchaseResult(
                    purchaseInfo,
                    20070,
                    ResourceUtils.getString(activity, "r1_thrid_payment_close"),
                    callback
                )
                return
            }
            // A failed browser launch is only logged; control falls through to the WebView path
            // below with the same URL.
            LogHelper.w(
                TAG,
                "openEnrichmentPage linkOutMode=2 browser launch failed, fallback to WebView"
            )
        }

        // Registers the view without a show/dismiss callback, so dismissing this page does not
        // dispose the gate; the close ext takes isStoreOpen from the config rather than from a
        // caller's value.
        val viewPath = registerPurchaseView(
            purchaseInfo,
            20070,
            ResourceUtils.getString(activity, "r1_thrid_payment_close"),
            callback,
            null,
            buildClosePageExt(pageConfig.linkOutMode, pageConfig.isStoreOpen)
        )
        WebViewLauncher.instance.openEnrichmentPage(
            activity,
            finalUrl,
            purchaseInfo,
            viewPath,
            pageConfig
        )
        // In the WebView path, direct-page tracking comes after the open call, matching the
        // browser branch.
        if (pageTarget.shouldTrackDirect) {
            PurchaseEventTracker.trackPurchaseSelect(
                purchaseInfo,
                "direct_page",
                PurchaseUtils.normalizeMode(pageConfig.linkOutMode)
            )
        }
    }

    /**
     * Builds the ext map attached to the close result. Both values are stored as strings, so
     * isStoreOpen 1 becomes "1", and linkOutMode is normalized before conversion.
     */
    private fun buildClosePageExt(linkOutMode: Int, isStoreOpen: Int): Map<String, Any> {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "closePageExt linkOutMode=" +
                linkOutMode +
                " isStoreOpen=" +
                isStoreOpen +
                ""
        )
        return hashMapOf(
            "linkOutMode" to PurchaseUtils.normalizeMode(linkOutMode).toString(),
            "isStoreOpen" to isStoreOpen.toString()
        )
    }

    private fun resetThirdPaymentCache(activity: Activity, purchaseInfo: PurchaseInfo) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "resetThirdPaymentCache activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                ""
        )
        // Clears both cached flags, so the next launchPurchase sees the third-party status as
        // false; the saved page settings are left untouched.
        rewardRecord.setThirdPaymentStatus(activity, false)
        rewardRecord.setMobileOpenRequestedInAddServer(activity, false)
    }

    override fun contactCS(activity: Activity) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "contactCS activity=" + activity + "")
        // Opens the FAQ web page built by WebViewLauncher with no extra parameters.
        WebViewUtil.openWebView(
            activity,
            WebViewLauncher.instance.buildWebUrl(activity, WebViewUtil.WebType.FAQ, null)
        )
    }

    /**
     * reportIsStoreOpen carries the gate outcome (1 or 0) after an external-link check and is null
     * otherwise; it is passed through unchanged to handlePurchase.
     */
    private fun getThirdPaymentStatusWithReport(
        activity: Activity?,
        purchaseInfo: PurchaseInfo,
        reportIsStoreOpen: Int?
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "getThirdPaymentStatus activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                " reportIsStoreOpen=" +
                reportIsStoreOpen +
                ""
        )
        // Without an activity no request is made, and the cache keeps its current values.
        if (activity == null) {
            LogHelper.w(TAG, "Activity is null, cannot get third payment status")
            return
        }
        purchaseDelegate.handlePurchase(
            activity,
            purchaseInfo,
            reportIsStoreOpen,
            object : ResultCallback2<JSONObject> {
                // Both onError and onFailure clear the cached flags; only onError also tracks a
                // purchase failure.
                override fun onError(statusCode: Int, msg: String) {
                    LogHelper.e(
                        TAG,
                        "getThirdPaymentStatus error: statusCode=$statusCode, msg=$msg"
                    )
                    resetThirdPaymentCache(activity, purchaseInfo)
                    PurchaseEventTracker.trackFailure(
                        purchaseInfo,
                        statusCode,
                        msg
                    )
                }

                override fun onFailure(statusCode: Int, errorMsg: String) {
                    LogHelper.w(
                        TAG,
                        "getThirdPaymentStatus failed: statusCode=$statusCode, errorMsg=$errorMsg"
                    )
                    resetThirdPaymentCache(activity, purchaseInfo)
                }

                override fun onSuccess(statusCode: Int, data: JSONObject?) {
                    // A success with no body is handled like a failure and clears the flags.
                    if (data == null) {
                        LogHelper.w(
                            TAG,
                            "Third payment response data is null, reset third payment cache"
                        )
                        resetThirdPaymentCache(activity, purchaseInfo)
                        return
                    }

                    // The status flag is set before parsing, so any non-null body, even an empty
                    // object, marks third-party payment as on.
                    rewardRecord.setThirdPaymentStatus(activity, true)

                    val srtl = data.optString("srtl", "")
                    val developerName = data.optString("developerName", "")
                    val thirdPageVersion = data.optString("thirdPageVersion", "")
                    val transferPageVersion = data.optString("transferPageVersion", "")
                    val directThird = data.optString("isDirectThird", "")
                    val transferPage = data.optString("transferPage", "")
                    val thirdUrl = data.optString("thirdUrl", "")
                    // Missing fields fall back to defaults: strings to "", isStoreOpen to 0 and
                    // linkOutMode to 1. For example, a body holding only thirdUrl saves
                    // isStoreOpen 0, which fails the isStoreOpen == 1 check in launchPurchase if
                    // getStoreOpenStatus reads it back.
                    val isStoreOpen = data.optInt("isStoreOpen", 0)
                    val linkOutMode = data.optInt("linkOutMode", 1)
                    rewardRecord.saveServerConfig(
                        activity,
                        srtl,
                        developerName,
                        thirdPageVersion,
                        transferPageVersion,
                        directThird,
                        transferPage,
                        thirdUrl,
                        isStoreOpen,
                        linkOutMode
                    )
                    LogHelper.i(
                        TAG,
                        "Third payment status set successfully: srtl=" +
                            srtl +
                            " isStoreOpen=" +
                            isStoreOpen +
                            " linkOutMode=" +
                            linkOutMode +
                            " thirdUrl=" +
                            thirdUrl +
                            " isDirectThird=" +
                            directThird +
                            ""
                    )
                }
            })
    }

    /**
     * Order creation is handed to purchaseDelegate; the inner OrderIdCallback is built with the
     * order, the product details and the listener.
     */
    override fun launchPurchase(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?,
        listener: PurchaseListener<PurchaseOrderInfo>
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "getSDKOrderId activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                " productDetails=" +
                productDetails +
                " ext=" +
                ext +
                " listener=" +
                listener +
                ""
        )
        purchaseDelegate.doPurchaseProduct(
            activity,
            purchaseInfo,
            productDetails,
            ext,
            this.OrderIdCallback(
                purchaseInfo,
                productDetails,
                listener
            )
        )
    }

    /**
     * Delivery of a store purchase is handed to purchaseDelegate, with PurchaseResultAdapter
     * wrapping the listener for the reply.
     */
    override fun consumePurchase(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        storePurchaseData: StorePurchaseData,
        ext: Bundle?,
        listener: PurchaseListener<DeliverInfo>
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "deliver activity=" +
                activity +
                " purchaseInfo=" +
                purchaseInfo +
                " storePurchaseData=" +
                storePurchaseData +
                " ext=" +
                ext +
                " listener=" +
                listener +
                ""
        )
        purchaseDelegate.doStorePurchase(
            activity,
            purchaseInfo,
            storePurchaseData,
            ext,
            this.PurchaseResultAdapter(listener)
        )
    }

    override fun buildPurchaseParams(
        purchaseInfo: PurchaseInfo,
        storePurchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "getDeliverParams purchaseInfo=" +
                purchaseInfo +
                " storePurchaseData=" +
                storePurchaseData +
                " ext=" +
                ext +
                ""
        )
        return purchaseDelegate.getDeliverParams(purchaseInfo, storePurchaseData, ext)
    }

    override fun buildReceiptParams(
        orderInfo: PurchaseOrderInfo,
        storePurchaseData: StorePurchaseData
    ): Map<String, String> {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "getDeliverParams orderInfo=" +
                orderInfo +
                " storePurchaseData=" +
                storePurchaseData +
                ""
        )
        // Converts the order back into a PurchaseInfo and reuses buildPurchaseParams with no ext
        // bundle, so both entry points share the delegate's parameter building.
        return buildPurchaseParams(buildPurchaseInfo(orderInfo), storePurchaseData, null as Bundle?)
    }

    override fun getPlatformCode(platform: PlatformInfo.Platform): String {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "getDeliverURL platform=" +
                platform +
                ""
        )
        // Returns the delegate's delivery URL for the platform as the platform code.
        return purchaseDelegate.getDeliverURL(platform)
    }

    override fun buildPlatformParam(
        platform: PlatformInfo.Platform,
        channelSource: String
    ): String {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "getDeliverURL platform=" +
                platform +
                " channelSource=" +
                channelSource +
                ""
        )
        // The platform name comes from the delegate and can depend on channelSource as well as the
        // platform.
        return purchaseDelegate.resolvePlatformName(platform, channelSource)
    }

    override fun getPurchaseViewClassPath(): String {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getPurchaseViewClassPath")
        // Returned as a plain string, so the compiler does not check this name if that view class
        // is moved or renamed.
        return "com.valtelin.sdk.global.purchase.view.GlobalPurchaseView"
    }

    /**
     * Ties the gate's lifetime to the transit page: showing does nothing, and dismissing disposes
     * the gate for the platform captured at registration.
     */
    private class PlatformViewCallback(
        private val platform: PlatformInfo.Platform
    ) : ShowViewCallback() {
        override fun onViewShow() {}

        override fun onViewDismiss() {
            ExternalContentLinkGate.dispose(platform)
        }
    }

    /**
     * Assigns the delegate used by every request in this class; it shares the rewardRecord that
     * routing reads and status replies update.
     */
    init {
        purchaseDelegate = GlobalPurchaseRequestUtils(rewardRecord)
    }
}
