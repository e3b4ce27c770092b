/*
 * An implementer that overrides startPurchase also changes what startInAppPurchase does, since
 * startInAppPurchase only delegates to it. Overriding queryProductDetails bypasses
 * onPurchaseFailed entirely.
 */
package com.valtelin.sdk.iap

/**
 * An H5 activity's in-app purchase strategy, as the JS bridges call it. The strategies implement
 * the steps of [PurchaseHandler2]: [PurchaseHandler2.onPurchaseFailed] runs the product query and
 * answers the page, [PurchaseHandler2.onPurchaseSucceeded] checks the product and starts the
 * purchase.
 */
interface IapActivityStrategy : PurchaseHandler2 {

    fun queryProductDetails(context: IAPActivityStrategyContext, jsonParams: String?) {
        onPurchaseFailed(context, jsonParams)
    }

    /**
     * jsonParams passes through untouched, null included.
     */
    fun startInAppPurchase(context: IAPActivityStrategyContext, jsonParams: String?) {
        startPurchase(context, jsonParams)
    }

    fun startPurchase(context: IAPActivityStrategyContext, jsonParams: String?) {
        onPurchaseSucceeded(context, jsonParams)
    }
}
