/*
 * Reacts to the result of the pre-registration purchase check. It records on the shared
 * UserInformation whether any pre-registered purchases were found and hands found purchases to the
 * helper for order-id handling. Failed or rejected resupply attempts are reported through the
 * helper's trackPurchaseFailed under the pre_register source.
 */
package com.valtelin.sdk.preregister;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.deliver.helper.BaseBusinessDeliverHelper;
import com.valtelin.sdk.deliver2.BaseDeliverHelper;
import com.valtelin.sdk.bean.ResupplyInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * 预注册订单补登记回调处理
 */
public final class PreRegPurchaseFilter extends BaseDeliverHelper {

    private final String TAG = PreRegPurchaseFilter.class.getSimpleName();

    public PreRegPurchaseFilter(BaseBusinessDeliverHelper helper) {
        super(helper);
    }

    @Override
    public void onNoPurchases() {
        LogHelper.i(TAG,"not found preRegisterData!!!");
        // The flag is set to false explicitly, so a true left by an earlier onPurchasesFiltered
        // call is overwritten.
        UserInformation.getInstance().setFromPreRegister(false);
    }

    @Override
    public void onPurchasesFiltered(List<? extends StorePurchaseData> purchaseList) {
        // The flag is set before delegating, so it is already true even if the cast below throws.
        UserInformation.getInstance().setFromPreRegister(true);
        // The helper must be a PreRegisterPurchaseHelper; any other type throws ClassCastException
        // here.
        PreRegisterPurchaseHelper reporter = (PreRegisterPurchaseHelper)getHelper();
        reporter.handleMissingPlatformOrderIds(purchaseList);
    }

    @Override
    public void onResupplyFailure(String error, ResupplyInfo resupplyInfo) {
        // Reports with result 0 and code 20050, with the error prefixed by [10001]. A null
        // resupplyInfo still produces a report, with null purchase and order data.
        getHelper().trackPurchaseFailed(
                "pre_register",
                0,
                20050,
                "[10001]" + error,
                resupplyInfo != null ? resupplyInfo.getPurchaseData() : null,
                resupplyInfo != null ? resupplyInfo.getOrderInfo() : null
        );
    }

    @Override
    public void onResupplySuccess(JSONObject resultJson, ResupplyInfo resupplyInfo) {
        // A null response reports nothing. optInt returns 0 when result is missing or not numeric,
        // so such a response counts as a failure. Only result 1 is accepted; any other value is
        // reported under code 20051 together with the server's msg.
        if(resultJson != null){
            int result = resultJson.optInt("result");
            String msg = resultJson.optString("msg");
            if(result != 1){
                getHelper().trackPurchaseFailed(
                        "pre_register",
                        result,
                        20051,
                        msg,
                        resupplyInfo != null ? resupplyInfo.getPurchaseData() : null,
                        resupplyInfo != null ? resupplyInfo.getOrderInfo() : null
                );
            }
        }
    }

}
