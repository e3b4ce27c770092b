/*
 * Carries one purchase through its steps and decides, per step name, whether a result is cached,
 * passed on or ends the purchase. The two purchase steps store StorePurchaseData and
 * GetOrderIdAction stores the order, both keyed by purchaseInfo. Housekeeping steps (query,
 * acknowledge, consume and the two list steps) hand on the previous action's params even when they
 * error or fail. A non-empty pending-purchase query inserts the list steps ahead of the rest. The
 * terminal notify methods then take both cache entries out and attach their ids, so those ids
 * appear only if their steps ran before the end.
 */
package com.valtelin.sdk.chain;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.action.ConsumeListAction;
import com.valtelin.sdk.action.SubsAckListAction;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.PurchaseHandler;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.purchase.PurchaseRequest;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base purchase chain. Order and store data are cached per purchaseInfo in static maps shared by
 * all chains. Every terminal notify removes the entry, so nothing carries over to a later purchase
 * with an equal key.
 */
public class SyncActionChain extends ActionChain {
    private static final String LOG_TAG = "SyncActionChain";

    /**
     * ConcurrentHashMap rejects null keys and values, so storing a null order or a null
     * purchaseInfo throws NullPointerException.
     */
    protected static final Map<PurchaseInfo, PurchaseOrderInfo> purchaseOrders = new ConcurrentHashMap<>();

    /**
     * Holds the store's purchase data per purchaseInfo; storePurchaseData fills it and it is read
     * for CO_ORDER_ID. The same no-null rule applies.
     */
    protected static final Map<PurchaseInfo, StorePurchaseData> storeDataCache = new ConcurrentHashMap<>();

    public SyncActionChain(Context context, List<BaseAction> actionList, int index, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction) {
        super(context, actionList, index, purchaseHandler, purchaseAction);
    }

    public SyncActionChain(Context context, List<BaseAction> actionList, int index, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction, String indexFlow) {
        super(context, actionList, index, purchaseHandler, purchaseAction, indexFlow);
    }

    @Override
    protected ActionChain createChain(Context context, List<BaseAction> actionList, int index, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction, String indexFlow) {
        // Each next link is again a SyncActionChain, so its routing and the shared caches apply to
        // every step.
        return new SyncActionChain(getContext(), actionList, index, purchaseHandler, purchaseAction, indexFlow);
    }



    @Override
    protected void handleError(String step, int code, String msg, Map<String, Object> ext) {
        LogHelper.d(LOG_TAG, "handleCallbackError step=" + step
                + " errorCode=" + code
                + " errorMsg=" + msg
                + " ext=" + ext);
        // Errors from the query, acknowledge, consume, list and delivery steps do not fail the
        // purchase. The chain continues with the params of the action before.
        switch (step) {
            case "QueryPurchasesAction":
            case "AcknowledgeAction":
            case "ConsumeAction":
            case "SubsAckListAction":
            case "ConsumeListAction":
            case "DeliverAction":
                try {
                    //校验和消耗返回出错后不影响结果
                    BaseAction action = getPreviousAction();
                    Object params = action.getParams();
                    LogHelper.d(LOG_TAG, "handleCallbackError continue next step. params:" + StringUtils.toLogString(params));
                    // Proceeding with the failed step's input skips that step; e.g. if
                    // ConsumeAction errors on StorePurchaseData, the next step gets that same
                    // StorePurchaseData.
                    proceed(params);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    // If proceeding throws ClassCastException, the error falls back to the base
                    // handling after all.
                    super.handleError(step, code, msg, ext);
                }
                break;
            default:
                // Errors of the purchase steps, the order id step or any unnamed step keep
                // ActionChain's handling.
                super.handleError(step, code, msg, ext);
                break;
        }
    }

    @Override
    protected void handleFailed(String step, int code, String msg, Map<String, Object> ext) {
        // Same rule for failures, except DeliverAction, whose failure goes to the base handling.
        switch (step) {
            case "QueryPurchasesAction":
            case "AcknowledgeAction":
            case "ConsumeAction":
            case "SubsAckListAction":
            case "ConsumeListAction":
                try {
                    //校验和消耗返回出错后不影响结果
                    BaseAction action = getPreviousAction();
                    Object params = action.getParams();
                    LogHelper.d(LOG_TAG, "handleCallbackFailed continue next step. params:" + StringUtils.toLogString(params));
                    // As with errors, the next step receives the input of the step that failed.
                    proceed(params);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    // A ClassCastException while proceeding turns this back into an ordinary
                    // failure.
                    super.handleFailed(step, code, msg, ext);
                }
                break;
            default:
                super.handleFailed(step, code, msg, ext);
                break;
        }
    }

    @Override
    protected void handleCancel(String step, int code, String msg, Map<String, Object> ext) {
        // Only the inserted list steps may be cancelled without ending the purchase.
        switch (step) {
            case "SubsAckListAction":
            case "ConsumeListAction":
                try {
                    BaseAction action = getPreviousAction();
                    Object params = action.getParams();
                    LogHelper.d(LOG_TAG, "handleCallbackCancel continue next step. params:" + StringUtils.toLogString(params));
                    // A cancelled list step is skipped with the input it was given, so the
                    // remaining steps still run on that input.
                    proceed(params);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleCancel(step, code, msg, ext);
                }
                break;
            default:
                // Cancels of any other step, including the purchase steps, go to ActionChain.
                super.handleCancel(step, code, msg, ext);
                break;
        }

    }

    @Override
    protected void handleResult(String step, PurchaseResult cr, Object params) {
        // step is the finished action's name and cr holds its result; params is handed on only in
        // the query case.
        switch (step) {
            case "InAppPurchaseAction":
                // The store data is cached for the final ids. 20030 or 20031 is reported when the
                // result is not StorePurchaseData.
                storePurchaseData(cr, 20030);
                break;
            case "SubsPurchaseAction":
                storePurchaseData(cr, 20031);
                break;
            // These steps pass on the previous action's params, not their own result.
            case "ConsumeAction":
            case "AcknowledgeAction":
            case "SubsAckListAction":
            case "ConsumeListAction":
                try {
                    // A ClassCastException here is only printed; no error is notified for it.
                    proceed(getPreviousAction().getParams());
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
            case "QueryPurchasesAction":
                // The result is read as the list of store purchases still pending; params is the
                // fallback input for the next step when that list is empty.
                List<StorePurchaseData> products = (List<StorePurchaseData>) cr.getResult();
                handleQueryPurchases(this, products, params);
                break;
            case "GetOrderIdAction":
                // Caches the order so a later success or error report can carry its id as
                // SDK_ORDER_ID.
                storePurchaseOrder(cr);
                break;
            // Any other step's result ends the purchase as a success.
            default:
                notifySuccess(cr.getResult());
                break;
        }
    }

    /**
     * Stores the order, then passes it as params to the next step.
     */
    private void storePurchaseOrder(PurchaseResult cr) {
        try {
            PurchaseOrderInfo order = (PurchaseOrderInfo) cr.getResult();
            // purchaseInfo is the key, so storing an equal purchaseInfo again overwrites the older
            // order.
            purchaseOrders.put(purchaseInfo, order);
            proceed(order);
        } catch (ClassCastException e) {
            e.printStackTrace();
            // A non-order result ends the purchase with 20021. notifyError clears both caches,
            // including any store data already cached.
            notifyError(20021, "Error during purchase.", null);
        }
    }

    /**
     * Being protected, it is callable from subclasses with their own error code. E.g. an
     * InAppPurchaseAction that returns StorePurchaseData has it cached and passed on, while
     * anything else reports 20030.
     */
    protected void storePurchaseData(PurchaseResult cr, int errCode) {
        try {
            StorePurchaseData storePurchaseData = (StorePurchaseData) cr.getResult();
            storeDataCache.put(purchaseInfo, storePurchaseData);
            proceed(storePurchaseData);
        } catch (ClassCastException e) {
            e.printStackTrace();
            notifyError(errCode, "Error during purchase.", null);
        }
    }

    /**
     * @param realChain   SyncActionChain
     * @param cr          List<StorePurchaseData>
     * @param inAppParams 未完成订单列表为空时用于继续下一步的参数
     */
    protected void handleQueryPurchases(ActionChain realChain, List<StorePurchaseData> cr, Object inAppParams) {
        List<StorePurchaseData> products = cr;
        // null and an empty list are handled alike: inAppParams goes on unchanged and no steps are
        // added.
        if (products == null || products.size() == 0) {
            //表示google没有要处理的未完成订单，直接走下一步流程。
            realChain.proceed(inAppParams);
        } else {
            //订单确认。
            SubsAckListAction subsAckAction = new SubsAckListAction("SubsAckListAction");
            // Pending purchases are handled first. Both list steps go in at the current index,
            // ahead of the remaining steps, and receive the products list.
            realChain.addAction(realChain.step, subsAckAction);
            ConsumeListAction consumeListAction = new ConsumeListAction("ConsumeListAction");
            realChain.addAction(realChain.step, consumeListAction);
            realChain.proceed(products);
        }
    }

    @Override
    public void notifyCancel() {
        // Cancel drops both cache entries but, unlike error and success, reports no ids.
        purchaseOrders.remove(purchaseInfo);
        storeDataCache.remove(purchaseInfo);
        super.notifyCancel();
    }

    @Override
    public void notifyError(int code, String msg, Map<String, Object> ext) {
        // Removed first, so the cache is emptied whatever the outcome. Missing order or store data
        // gives empty ids. A non-null ext from the caller is modified in place.
        PurchaseOrderInfo order = purchaseOrders.remove(purchaseInfo);
        StorePurchaseData data = storeDataCache.remove(purchaseInfo);
        ext = ext == null ? new HashMap<>() : ext;
        String productId = purchaseInfo.getProductId();
        String sdkTransId = purchaseInfo.getTransId();
        // PURCHASE_STEP is the actionName of getPreviousAction(), the action before the current
        // index.
        String step = getPreviousAction().actionName;
        String sdkOrderId = order != null ? order.getOrderId() : "";
        String coOrderId = data != null ? data.getOrderId() : "";

        // The four id keys match those put into the success Bundle, so both outcomes report the
        // same fields; PURCHASE_STEP is added only on errors.
        ext.put("PRODUCT_ID", productId);

        ext.put("SDK_TRANS_ID", sdkTransId);

        ext.put("SDK_ORDER_ID", sdkOrderId);

        ext.put("CO_ORDER_ID", coOrderId);

        ext.put("PURCHASE_STEP", step);

        super.notifyError(code, msg, ext);
    }

    /**
     * Failures go through notifyError, so they also clear the caches and carry the ids.
     */
    @Override
    public void notifyFailure(int code, String msg) {
        notifyError(code, msg, null);
    }

    @Override
    public void notifySuccess(Object result) {

        // The result argument is not forwarded. The listener always gets a Bundle with product id,
        // trans id and both order ids, which are empty when not cached.
        PurchaseOrderInfo order = purchaseOrders.remove(purchaseInfo);
        StorePurchaseData data = storeDataCache.remove(purchaseInfo);
        Bundle bundle = new Bundle();
        String productId = purchaseInfo.getProductId();
        String sdkTransId = purchaseInfo.getTransId();
        String orderId = order != null ? order.getOrderId() : "";
        String coOrderId = data != null ? data.getOrderId() : "";
        bundle.putString("PRODUCT_ID", productId);
        bundle.putString("SDK_TRANS_ID", sdkTransId);
        bundle.putString("SDK_ORDER_ID", orderId);
        bundle.putString("CO_ORDER_ID", coOrderId);


        // The listener gets the Bundle; e.g. with no order cached, SDK_ORDER_ID is "" while
        // PRODUCT_ID and SDK_TRANS_ID still come from purchaseInfo.
        super.notifySuccess(bundle);
    }


}
