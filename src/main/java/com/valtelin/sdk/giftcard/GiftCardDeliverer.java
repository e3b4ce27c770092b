/*
 * Delivers gift card purchases through a GiftCardPurchaseHelper and reports resupply outcomes
 * under the event name "gift_card_purchase". A success callback whose result is not 1 is tracked
 * with error code 20051 and the result as status; a resupply failure is tracked with status 0 and
 * error code 20050. Filtered purchases go to handleGiftCardPurchases after the base no-op.
 */
package com.valtelin.sdk.giftcard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.deliver2.BaseDeliverHelper;
import com.valtelin.sdk.deliver.helper.BaseBusinessDeliverHelper;
import com.valtelin.sdk.bean.ResupplyInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class GiftCardDeliverer extends BaseDeliverHelper {
    public GiftCardDeliverer(@NonNull BaseBusinessDeliverHelper helper) {
        super(helper);
    }

    @Override
    public void onResupplySuccess(@Nullable JSONObject data, @Nullable ResupplyInfo ctx) {
        // Null data is neither tracked as a success nor as a failure.
        if(data == null){
            return;
        }
        // optInt yields 0 when "result" is absent, so a missing key is tracked as a failure with
        // status 0; optString yields "" for a missing "msg".
        int result = data.optInt("result");
        String message = data.optString("msg");
        // Any result other than 1 is tracked as a failed purchase
        if (result != 1) {
            getHelper().trackPurchaseFailed("gift_card_purchase", result, 20051, message, ctx != null ? ctx.getPurchaseData() : null, ctx != null ? ctx.getOrderInfo() : null);
        }
    }

    @Override
    public void onResupplyFailure(@Nullable String msg, @Nullable ResupplyInfo ctx) {
        // A null msg concatenates to the text "[10001]null".
        getHelper().trackPurchaseFailed("gift_card_purchase", 0, 20050, "[10001]" + msg, ctx != null ? ctx.getPurchaseData() : null, ctx != null ? ctx.getOrderInfo() : null);
    }

    @Override
    public void onPurchasesFiltered(@NotNull List<? extends StorePurchaseData> purchaseList) {
        super.onPurchasesFiltered(purchaseList);
        ((GiftCardPurchaseHelper) getHelper()).handleGiftCardPurchases(purchaseList);
    }
}
