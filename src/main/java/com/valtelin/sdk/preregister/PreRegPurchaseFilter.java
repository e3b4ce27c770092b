package com.valtelin.sdk.preregister;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.handler.ResupplyHandler;
import com.valtelin.sdk.helper.ResupplyHelper;
import com.valtelin.sdk.model.ResupplyInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * 预注册订单补登记回调处理
 */
public final class PreRegPurchaseFilter extends ResupplyHandler {

    private final String TAG = PreRegPurchaseFilter.class.getSimpleName();

    public PreRegPurchaseFilter(ResupplyHelper helper) {
        super(helper);
    }

    @Override
    public void onPreRegisterNotFound() {
        LogHelper.i(TAG,"not found preRegisterData!!!");
        // Clears the pre-register flag, so a user with no pre-register record is not treated as
        // one.
        UserInformation.getInstance().setFromPreRegister(false);
    }

    @Override
    public void onPurchaseListReady(List<? extends StorePurchaseData> purchaseList) {
        // The flag is set before reporting, so it stays set even if reporting throws.
        UserInformation.getInstance().setFromPreRegister(true);
        // The helper must be a PreRegPurchaseReporter; any other type throws ClassCastException
        // here.
        PreRegPurchaseReporter reporter = (PreRegPurchaseReporter)getHelper();
        reporter.reportPurchaseList(purchaseList);
    }

    @Override
    public void onResupplyFailure(String error, ResupplyInfo resupplyInfo) {
        getHelper().report(
                "pre_register",
                0,
                20050,
                "[10001]" + error,
                resupplyInfo != null ? resupplyInfo.getPlatform():null,
                resupplyInfo != null ? resupplyInfo.getPurchaseInfo() : null
        );
    }

    @Override
    public void onResupplySuccess(JSONObject resultJson, ResupplyInfo resupplyInfo) {
        if(resultJson != null){
            int result = resultJson.optInt("result");
            String msg = resultJson.optString("msg");
            // A missing "result" key reads as 0, so it is reported like any other result that is
            // not 1. A null resultJson reports nothing.
            if(result != 1){
                getHelper().report(
                        "pre_register",
                        result,
                        20051,
                        msg,
                        resupplyInfo != null ? resupplyInfo.getPlatform():null,
                        resupplyInfo != null ? resupplyInfo.getPurchaseInfo() : null
                );
            }
        }
    }

}
