/*
 * Follows one purchase flow stage by stage, keeps a local copy of its order through
 * ResupplyManager, and sends stage and failure events to RiverDataMonitor. The purchaseAborted
 * flag is raised by a failed init, product query, store purchase or order id request, and by any
 * resupply end. It is also raised when a consumed or delivered purchase meets an order with status
 * 1 or more. Once the flag is set, getOrderIdEnd skips merging and saving the order id. When
 * getOrderIdStart has run, later stages update the order it built instead of replacing it.
 */
package com.valtelin.sdk.listener2;

import android.content.Context;

import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.monitor.utils.TrackEventUtil;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.purchase2.BasePurchaseBusiness;
import com.valtelin.sdk.resupply5.ResupplyManager;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * purchaseAborted是为了能在下一个节点能够感知上个节点是否成功
 */
public class PurchaseActionListener extends PurchaseActionListener2 {
    private static final String TAG = "APActionListener";
    /**
     * Starts false and is only ever set to true in this class.
     */
    private boolean purchaseAborted = false;

    public PurchaseActionListener(Context context, PlatformInfo.Platform platform,
                                  PurchaseInfo purchaseInfo, BasePurchaseBusiness business){
        super(context, platform, purchaseInfo, business);
        this.setTag(TAG);
    }

    @Override
    protected void finishDelivery(int resultCode) {
        // Without store purchase data there is nothing to report or save. Otherwise the result
        // code is reported and the purchase is saved synchronously through ResupplyManager.
        if (null == storePurchaseData){
            return;
        }
        reportResultCode(resultCode);
        ResupplyManager.getInstance().saveStorePurchaseDataSync(storePurchaseData);
    }

    @Override
    protected void trackStage(String stage) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        params.put("type", "google");
        params.put("stage", stage);

        // A missing order, purchase info or store purchase leaves that id as an empty string, so
        // every stage event carries all three id keys.
        params.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        params.put("sdkTransId", purchaseInfo == null ? "" : purchaseInfo.getTransId());
        params.put("coOrderId", storePurchaseData == null ? "" : storePurchaseData.getOrderId());

        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "store", params);
    }

    @Override
    public void consumeEnd(int resultCode, String msg, StorePurchaseData storePurchaseData) {
        LogHelper.d("AsyncPurchaseActionListener", "consumeEnd code=" + resultCode + " msg=" + msg + " purchaseData=" + storePurchaseData);
        LogHelper.d(tag, "consumeEnd timestamp:" + CommonUtils.currentTimestamp());
        if (null != storePurchaseData){
            // Only the consume status is copied from the incoming data onto the listener's own
            // purchase copy.
            this.storePurchaseData.setConsumeStatus(storePurchaseData.getConsumeStatus());
        }
        trackStage("consume_end");
        if (resultCode != 1) {
            reportFailure(resultCode, msg, "consume_end");
            return;
        }
        // A missing order counts as status -100, which is below 1, so the consume status is
        // updated instead of the data being removed. A status of 1 or more aborts the flow and
        // drops both the order and the purchase data.
        int orderStatus = orderInfo == null ? -100 : orderInfo.getStatus();
        if (orderStatus >= 1) {
            purchaseAborted = true;
            ResupplyManager.getInstance().removeOrderAndPurData(this.storePurchaseData);
            return ;
        }
        // 更新被消耗状态
        ResupplyManager.getInstance().updateConsumeStatus(this.storePurchaseData);
    }

    @Override
    public void deliverEnd(int resultCode, String msg, StorePurchaseData storePurchaseData) {
        super.deliverEnd(resultCode, msg, storePurchaseData);
        int orderStatus = orderInfo == null ? -100 : orderInfo.getStatus();
        // The flag is raised only when the listener's own purchase is already consumed and the
        // order status is 1 or more. A missing order (-100) never raises it.
        if (null != this.storePurchaseData && this.storePurchaseData.isConsumed()
                && orderStatus >= 1) {
            purchaseAborted = true;
        }
    }

    @Override
    public void getOrderIdEnd(int resultCode,String msg, OrderInfo orderInfo) {
        LogHelper.d("AsyncPurchaseActionListener", "getOrderIdEnd code=" + resultCode + " msg=" + msg + " serverOrderInfo=" + orderInfo);
        LogHelper.d(tag, "getOrderIdEnd timestamp:" + CommonUtils.currentTimestamp());
        trackStage("get_orderid_end");
        // A failure both reports and raises the flag, so the check below returns for it as well as
        // for any earlier abort.
        if (resultCode != 1) {
            reportFailure(resultCode, msg, "get_orderid_end");
            purchaseAborted = true;
        }
        if (purchaseAborted){
            LogHelper.d(tag, "getOrderIdEnd purchase was abort!!");
            return ;
        }
        // An existing order is kept and only receives the new id. The incoming order is adopted
        // only when none exists yet.
        if (null == this.orderInfo) {
            this.orderInfo = orderInfo;
        } else if (null != orderInfo) {
            this.orderInfo.setOrderId(orderInfo.getOrderId());
        }
        // The id is saved only when both the transaction id and the order id are non-empty.
        if (null != this.orderInfo && StringUtils.isNotEmpty(this.orderInfo.getTransId()) && StringUtils.isNotEmpty(this.orderInfo.getOrderId())) {
            // 保存订单到本地
            ResupplyManager.getInstance().updateSDKOrderIdAsync(this.orderInfo.getTransId(), this.orderInfo.getOrderId());
        }
    }

    @Override
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProduct) {
        super.getOrderIdStart(purchaseInfo, purchaseProduct);
        // The order is built from the purchase info and product details and stored as pending
        // before any server id is known.
        if (null != purchaseInfo) {
            // 拼装orderInfo
            orderInfo = PurchaseEventAdapter.createOrderInfo("",purchaseInfo,purchaseProduct);
            // 存储本地数据
            ResupplyManager.getInstance().addPendingOrderInfo(orderInfo);
        }
    }

    @Override
    public void inAppPurchaseEnd(int resultCode, String msg, StorePurchaseData purchaseData) {
        super.inAppPurchaseEnd(resultCode, msg, purchaseData);
        if (resultCode != 1) {
            purchaseAborted = true;
        }
    }

    @Override
    public void initEnd(int resultCode, String msg, PurchaseInfo purchaseInfo) {
        super.initEnd(resultCode, msg, purchaseInfo);
        if (resultCode != 1) {
            cacheOrderPayload();
            purchaseAborted = true;
        }
    }

    @Override
    public void queryProductEnd(int resultCode, String msg, PurchaseProductDetails purchaseProduct) {
        super.queryProductEnd(resultCode, msg, purchaseProduct);
        // A failed query or a null product aborts the flow and caches the order payload.
        if (resultCode != 1 || null == purchaseProduct) {
            purchaseAborted = true;
            cacheOrderPayload();
        } else {
            // Details for a different product id are ignored, and neither the order nor the stored
            // data changes.
            if (!purchaseProduct.getProductId().equals(purchaseInfo.getProductId())) {
                return;
            }
            if (null != this.orderInfo) {
                this.orderInfo.setProductDetails(purchaseProduct);
            }
            // 重新刷新数据库
            ResupplyManager.getInstance().updateProductDetailsAsync(
                    this.purchaseInfo.getTransId(),purchaseProduct.getProductId(),
                    purchaseProduct.getPriceMicros(),purchaseProduct.getCurrencyCode());
        }
    }

    @Override
    public void resupplyEnd(int resultCode, String msg, StorePurchaseData storePurchases) {
        super.resupplyEnd(resultCode, msg, storePurchases);
        // Any resupply end aborts the flow, whatever its result code.
        purchaseAborted = true;
    }

    @Override
    protected void trackFailure(String statusCode, String errcode, String msg, String step, String originErrCode) {
        // Carries the same id fields as trackStage plus the status and error codes, message, stage
        // and purchase state, and sends them as a failed purchase event.
        Map<String, Object> params = new HashMap<>();
        params.put("statusCode", String.valueOf(statusCode));
        params.put("errorCode", errcode);
        params.put("otherCode", originErrCode);
        params.put("msg", msg);
        params.put("stage", step);
        params.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        params.put("sdkTransId", purchaseInfo == null ? "" : purchaseInfo.getTransId());
        params.put("coOrderId", storePurchaseData == null ? "" : storePurchaseData.getOrderId());

        params.put("purchaseState",storePurchaseData == null ? "" : storePurchaseData.getPurchaseState());

        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, platform, params);
    }

}
