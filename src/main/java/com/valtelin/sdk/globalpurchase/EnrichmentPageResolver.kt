/*
 * Picks the base URL of a page from an EnrichmentPageConfig. It uses the direct third-party URL
 * when one is requested and valid, then a valid transferPage, and otherwise the default store
 * select page. shouldTrackDirect keeps the direct request even after a fallback.
 */
package com.valtelin.sdk.globalpurchase

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.global.purchase.manager.sync.EnrichmentPageConfig
import com.valtelin.sdk.privacy.PrivacyUtils

object EnrichmentPageResolver {

    private const val TAG = "EnrichmentPageResolver"

    const val TRUE_VALUE = "1"
    const val FALSE_VALUE = "0"

    fun resolve(config: EnrichmentPageConfig): EnrichmentPageTarget {
        // Only the exact string TRUE_VALUE requests direct mode; "0", an empty string or any other
        // value counts as no request.
        val requestedDirect = config.isDirectThird == TRUE_VALUE
        if (requestedDirect && PrivacyUtils.isValidUrl(config.thirdUrl)) {
            return EnrichmentPageTarget(
                baseUrl = config.thirdUrl,
                isDirect = true,
                shouldTrackDirect = true
            )
        }

        if (requestedDirect) {
            LogHelper.w(TAG, "Degrade to select page: isDirectThird=1 but thirdUrl invalid, thirdUrl=${config.thirdUrl}")
        }

        // A blank transferPage logs no warning, but it still falls through to the default page
        // below, just as an invalid one does.
        if (config.transferPage.isNotBlank() && !PrivacyUtils.isValidUrl(config.transferPage)) {
            LogHelper.w(TAG, "Ignore invalid transferPage and use default select page: ${config.transferPage}")
        }

        // Example: isDirectThird "1" with an invalid thirdUrl and a valid transferPage yields
        // transferPage, isDirect false and shouldTrackDirect true.
        return EnrichmentPageTarget(
            baseUrl = PrivacyUtils.isValidUrl(config.transferPage).takeIf { it }?.let { config.transferPage } ?: ApiEndpoints.INSTANCE.getStoreSelectPage(),
            isDirect = false,
            shouldTrackDirect = requestedDirect
        )
    }
}
