/*
 * Google Play purchase record manager. It stamps each created Google Play order with the
 * purchase's transaction id and hands out one lazily created GpAsyncPurchaseRequestUtils for every
 * platform and channel source.
 */
package com.valtelin.sdk.gppurchase;

import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.data.PurchaseDao;
import com.valtelin.sdk.globalpurchase.GlobalPurchaseRequestUtils;
import com.valtelin.sdk.purchase3.IRequestUtils;

public final class GpPurchaseRecordManager extends GlobalPurchaseRequestUtils {
    public GpPurchaseRecordManager(PurchaseDao purchaseDao) {
        super(purchaseDao);
    }

    @Override
    public PurchaseOrderInfo createOrder(String googleOrderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        PurchaseOrderInfo orderInfo = super.createOrder(googleOrderId, purchaseInfo, productDetails);
        // Orders for any other platform come back just as the parent built them.
        if (productDetails.getPlatform() != PlatformInfo.Platform.GOOGLEPLAY) {
            return orderInfo;
        }
        orderInfo.setTransId(purchaseInfo.getTransId());

        return orderInfo;
    }

    @Override
    protected IRequestUtils getRequestUtils(PlatformInfo.Platform platform, String channelSource) {
        // Created on the first call and reused afterwards; platform and channelSource are never
        // consulted.
        if (this.getIRequestUtils() == null) {
            this.setIRequestUtils(new GpAsyncPurchaseRequestUtils());
        }

        return this.getIRequestUtils();
    }

}
