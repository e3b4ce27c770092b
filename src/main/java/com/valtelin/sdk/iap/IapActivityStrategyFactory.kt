/*
 * Chooses which IAP strategy handles a request by reading the iapActivityType field from the JSON
 * parameters. The value "lottery" selects the NormalIapActivityStrategy instance. Any other result
 * selects the PopupIapActivityStrategy instance, and that includes null, empty or unparseable
 * input.
 */
package com.valtelin.sdk.iap

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.deeplinkpurchase.PopupIapActivityStrategy
import org.json.JSONObject

/**
 * IAP 活动策略工厂。
 * 根据购买入参中的 {@code iapActivityType} 决定分发到普通策略还是弹窗策略。
 *
 * <ul>
 *   <li>{@code iapActivityType == "lottery"} → {@link NormalIapActivityStrategy}</li>
 *   <li>其他 / 缺省 → {@link PopupIapActivityStrategy}</li>
 * </ul>
 */
object IapActivityStrategyFactory {

    private const val TAG = "IAPActivityStrategyFactory"

    /**
     * Both strategies are built once, when the object is first used, and the same instance is
     * returned on every call. Any state a strategy keeps is therefore shared by all requests.
     */
    private val normalStrategy: IapActivityStrategy = NormalIapActivityStrategy()
    private val popupStrategy: IapActivityStrategy = PopupIapActivityStrategy()

    /** 从 jsonParams 中提取 {@code iapActivityType} 字段。 */
    private fun extractActivityType(jsonParams: String?): String {
        return try {
            if (!jsonParams.isNullOrEmpty()) {
                val jsonObject = JSONObject(jsonParams)
                // optString returns an empty string when the key is absent, so a missing field
                // falls through to the popup strategy just as an unknown value does.
                val activityType = jsonObject.optString("iapActivityType")
                LogHelper.d(TAG, "extractIAPActivityType found: $activityType")
                activityType
            } else {
                LogHelper.d(TAG, "extractIAPActivityType jsonParams is empty")
                ""
            }
        } catch (e: Exception) {
            // A parse failure is logged and turned into an empty type, so createStrategy never
            // throws because of bad JSON.
            LogHelper.e(TAG, "extractIAPActivityType parse error: $e")
            ""
        }
    }

    /** 创建对应策略实例。 */
    fun createStrategy(jsonParams: String?): IapActivityStrategy {
        val activityType = extractActivityType(jsonParams)
        LogHelper.d(TAG, "createStrategy iapActivityType=$activityType")
        // The comparison is exact and case-sensitive: "Lottery" or " lottery" both select the
        // popup strategy.
        return if (activityType == "lottery") {
            LogHelper.i(TAG, "Using NormalIAPActivityStrategy for IAP_ACTIVITY_TYPE_LOTTERY")
            normalStrategy
        } else {
            LogHelper.i(TAG, "Using PopupIAPActivityStrategy for popup scenario")
            popupStrategy
        }
    }
}
