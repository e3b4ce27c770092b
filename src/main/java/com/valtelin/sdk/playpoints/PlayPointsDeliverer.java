/*
 * Delivers Play Points purchases and reports resupply outcomes under the event name
 * "play_points_purchase". A success callback whose result is not 1 is tracked with error code
 * 20051 and the result as status, and a resupply failure with status 0 and error code 20050.
 * Filtered purchases are acted on only when DebugTipController.isDebug() is true, by passing them
 * to handleTestStagePurchases.
 */
package com.valtelin.sdk.playpoints;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.deeplink.DebugTipController;
import com.valtelin.sdk.deliver2.BaseDeliverHelper;
import com.valtelin.sdk.deliver.helper.BaseBusinessDeliverHelper;
import com.valtelin.sdk.bean.ResupplyInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class PlayPointsDeliverer extends BaseDeliverHelper {
    public PlayPointsDeliverer(@NonNull BaseBusinessDeliverHelper helper) {
        super(helper);
    }

    @Override
    public void onResupplySuccess(@Nullable JSONObject data, @Nullable ResupplyInfo ctx) {
        // Null data is neither tracked as a success nor as a failure.
        if(data == null){
            return;
        }
        // optInt yields 0 for a missing "result", so such a response is tracked as a failure with
        // status 0.
        int result = data.optInt("result");
        String message = data.optString("msg");
        // Any result other than 1 is tracked as a failed purchase
        if (result != 1) {
            getHelper().trackPurchaseFailed("play_points_purchase", result, 20051, message, ctx != null ? ctx.getPurchaseData() : null, ctx != null ? ctx.getOrderInfo() : null);
        }
    }

    @Override
    public void onResupplyFailure(@Nullable String msg, @Nullable ResupplyInfo ctx) {
        // The message is prefixed with "[10001]"; a null msg becomes "[10001]null".
        getHelper().trackPurchaseFailed("play_points_purchase", 0, 20050, "[10001]" + msg, ctx != null ? ctx.getPurchaseData() : null, ctx != null ? ctx.getOrderInfo() : null);
    }

    @Override
    public void onPurchasesFiltered(@NotNull List<? extends StorePurchaseData> purchaseList) {
        // Throws ClassCastException unless the helper is a PlayPointsPurchaseHelper; no super
        // call, and outside debug mode nothing happens.
        PlayPointsPurchaseHelper helper = (PlayPointsPurchaseHelper) getHelper();
        if(DebugTipController.isDebug()){
            helper.handleTestStagePurchases(purchaseList);
        }
    }
}
