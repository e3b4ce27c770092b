/*
 * Runs the delivery step of a purchase chain. It tells the chain's listener that delivery started,
 * then asks the chain's delivery service to consume the store purchase, passing order extras from
 * the parent class. It ends the chain at once with a success result. The real delivery outcome
 * arrives later through the PurchaseListener callbacks, which report code 1, 20050 or 20051 only
 * to listener.deliverEnd. A null purchase is reported with code 20051 to the listener and to
 * unKnownErrorCallback, and no request is made.
 */
package com.valtelin.sdk.deliver;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.billing.DeliverInfo;
import com.valtelin.sdk.action.ActionResult;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;

/**
 * 发货action
 */
public class DeliverAsyncAction extends DeliverPutExtAction {

    public static final String ACTION_NAME5 = "DeliverAsyncAction";

    public DeliverAsyncAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(BaseAction.Chain actionChain, final StorePurchaseData storePurchaseData) {
        LogHelper.i(ACTION_NAME5, "deliverAsync run purchases:" + StringUtils.toLogString(storePurchaseData));

        // The cast expects an ActionChain. The listener, delivery service, purchase info and
        // context used below are all read from it.
        final ActionChain deliverActionChain = (ActionChain) actionChain;
        // listener may be null, and every listener call in this class is guarded.
        if (null != deliverActionChain.listener) {
            deliverActionChain.listener.deliverStart(storePurchaseData);
        }
        // 没有商品信息，走错误回调
        if (null == storePurchaseData) {
            String errMsg = "deliverAsync error! the originalPurchase is null!";
            LogHelper.e(actionName, errMsg);
            if (null != deliverActionChain.listener) {
                deliverActionChain.listener.deliverEnd(20051, errMsg, null);
            }
            unKnownErrorCallback(deliverActionChain,
                    actionName, 20051, null);
            return;
        }
        // An exception thrown while starting the request becomes deliverEnd 20051 with the
        // exception text, so it does not escape run. One example is the unchecked Activity cast in
        // deliverPurchase.
        try {
            deliverPurchase(deliverActionChain, storePurchaseData);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != deliverActionChain.listener) {
                deliverActionChain.listener.deliverEnd(20051, e.toString(), null);
            }
        }

        // The chain is finished with success as soon as the request has been started or the start
        // threw. The delivery outcome reaches only listener.deliverEnd.
        ActionResult<StorePurchaseData> result = new ActionResult<>(1,
                1, "SUCCESS", true, storePurchaseData);

        // The result carries the incoming purchase unchanged, so the next step gets the purchase
        // data even while the delivery reply may still be pending.
        setPurchaseResult(result);
        deliverActionChain.finished(actionName, 1,
                1, "SUCCESS", null);
    }



    /**
     * 发货商品
     */
    private void deliverPurchase(final ActionChain chain, final StorePurchaseData storePurchaseData) {
        LogHelper.i(actionName, "deliver purchase:" + StringUtils.toLogString(storePurchaseData));

        Context context = chain.getContext();
        // The context is cast to Activity without a check, so a non-Activity context throws here
        // and run catches it. getExtras supplies orderId, localMoney and localCurrency from the
        // order set on this action.
        chain.deliveryService.consumePurchase((Activity) context, chain.purchaseInfo, storePurchaseData,
                getExtras(),new PurchaseListener<DeliverInfo>() {
                    @Override
                    public void onSuccess(DeliverInfo deliverInfo) {
                        // 当成功的时候直接调用接口
                        LogHelper.i(actionName, "deliver onSuccess!! deliver=" + StringUtils.toLogString(deliverInfo));

                        if (null != chain.listener) {
                            chain.listener.deliverEnd(1, "SUCCESS", storePurchaseData);
                        }
                    }

                    // A cancel is only logged, and the listener gets no deliverEnd for it.
                    @Override
                    public void onCancel() {
                        LogHelper.w(actionName, "deliver onFailure[" + storePurchaseData.toString() + "] onCancel!!");
                    }

                    // An error maps to 20050 with its message passed through getNetErrorMsg. A
                    // failure keeps its raw message under 20051. Both report the original purchase
                    // to the listener.
                    @Override
                    public void onError(int statusCode, String errorMsg, Map<String, Object> params) {
                        LogHelper.e(actionName, "deliver onError[" + storePurchaseData.toString()
                                + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                        if (null != chain.listener) {
                            chain.listener.deliverEnd(20050,
                                    getNetErrorMsg(chain.getContext(), errorMsg), storePurchaseData);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        LogHelper.w(actionName, "deliver onFailure[" + storePurchaseData.toString()
                                + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                        if (null != chain.listener) {
                            chain.listener.deliverEnd(20051, errorMsg, storePurchaseData);
                        }
                    }
                });
    }

    
}
