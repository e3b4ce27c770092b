/*
 * Purchase processor for the Google Play flow. It stamps Google Play orders with the purchase's
 * transId and builds requests with one shared GPAsyncPurchaseRequest.
 */
package com.valtelin.sdk.purchase4;

import com.valtelin.sdk.aptoide.GlobalPurchaseRequestUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.dao2.PurchasePrefs;
import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.purchase2.PurchaseRequestBuilder;

/**
 * Google Play 购买处理器。
 *
 * <p>GOOGLEPLAY 平台的订单会带上 purchaseInfo 的 transId；
 * 请求工具固定为 {@link GPAsyncPurchaseRequest}。
 */
public final class GooglePurchaseProcessor extends GlobalPurchaseRequestUtils {

    public GooglePurchaseProcessor(PurchasePrefs purchaseDao) {
        super(purchaseDao);
    }

    @Override
    public OrderInfo buildOrder(String inappPurchaseData, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        OrderInfo orderInfo = super.buildOrder(inappPurchaseData, purchaseInfo, productDetails);
        // Orders for other platforms are returned unchanged; productDetails must be non-null
        // because getPlatform is called on it.
        if (productDetails.getPlatform() != PlatformInfo.Platform.GOOGLEPLAY) {
            return orderInfo;
        }
        orderInfo.setTransId(purchaseInfo.getTransId());
        return orderInfo;
    }

    /**
     * 不区分平台与渠道，懒创建并复用 {@link GPAsyncPurchaseRequest}。
     */
    @Override
    protected PurchaseRequestBuilder resolveRequestUtils(PlatformInfo.Platform platform, String channelSource) {
        // The request builder is created on the first call only; later calls return the stored
        // instance, whatever platform or channel is passed.
        if (getRequestUtils() == null) {
            setRequestUtils(new GPAsyncPurchaseRequest());
        }
        return getRequestUtils();
    }
}
