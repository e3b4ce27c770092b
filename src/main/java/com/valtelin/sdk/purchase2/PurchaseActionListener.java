/*
 * Records each stage of a store purchase flow as monitor events and keeps the ResupplyManager
 * records in step with it. The purchase flow calls these start/end callbacks. They log, send a
 * stage event through trackStage or trackStatus, and on failure route the result through
 * reportError, where a StatusCodeStage may rewrite the code before trackFailure sends it.
 * getOrderIdEnd stores the order and inAppPurchaseEnd stores the store purchase. The later
 * deliver, consume and acknowledge callbacks read those fields, so they depend on the earlier
 * callbacks having run on the same instance. ResupplyManager receives saved orders and purchases,
 * consume statuses, delivery outcomes and the purchases found by a query.
 */
package com.valtelin.sdk.purchase2;

import android.content.Context;

import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.monitor.utils.TrackEventUtil;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.prefs.PrefKeys;
import com.valtelin.sdk.purchase.listener.PurchaseListener;
import com.valtelin.sdk.purchase3.BasePurchaseBusiness;
import com.valtelin.sdk.action.ActionResult;
import com.valtelin.sdk.filter.PurchaseFilter;
import com.valtelin.sdk.resupply.ResupplyManager;
import com.valtelin.sdk.purchase.chain.PurchaseEvent;
import com.valtelin.sdk.purchase.stage.StatusCodeStage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listener for one purchase flow whose fields carry state from one callback to the next.
 */
public class PurchaseActionListener extends PurchaseListener {

    private static final String LISTENER_TAG = "CPActionListener";

    protected Context context;

    protected PlatformInfo.Platform platform;

    /**
     * Set only by getOrderIdEnd, even on failure; null until then, which later callbacks check
     * before reading it.
     */
    protected PurchaseOrderInfo orderInfo;

    /**
     * Set by the constructor and replaced by initStart, initEnd and queryPurchaseStart; read when
     * building every tracked event.
     */
    protected PurchaseInfo purchaseInfo;

    /**
     * Set only by inAppPurchaseEnd, even on failure. deliverStart compares against it, and
     * handleDeliverResult does nothing while it is null.
     */
    protected StorePurchaseData purchaseData;

    /**
     * Tag for the timestamp log lines. The first log line of most callbacks uses a fixed tag
     * instead, so subclasses changing this only affect the timestamp lines.
     */
    protected String logTag;

    protected BasePurchaseBusiness businessImpl;

    protected StatusCodeStage reporter;

    /**
     * Starts with no order or store purchase; those arrive through the callbacks. The
     * StatusCodeStage built here is the only one used by reportError.
     */
    public PurchaseActionListener(Context context, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, BasePurchaseBusiness businessImpl) {
        this.context = context;
        this.platform = platform;
        this.purchaseInfo = purchaseInfo;
        this.businessImpl = businessImpl;
        this.reporter = new StatusCodeStage(context, null);
        setLogTag(LISTENER_TAG);
    }

    protected void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    /**
     * Maps a delivery result code onto the stored order's status: 1 becomes 1, 20050 becomes 0,
     * 20051 becomes 2, and any other code becomes -1. Without an order this does nothing.
     */
    protected void dispatchResultCode(int resultCode) {
        if (orderInfo != null) {
            switch (resultCode) {
                case 1:
                    orderInfo.setStatus(1);
                    break;

                case 20050:
                    orderInfo.setStatus(0);
                    break;

                case 20051:
                    orderInfo.setStatus(2);
                    break;

                default:
                    orderInfo.setStatus(-1);
                    break;
            }
        }
    }

    /**
     * Single-purchase acknowledge result. On success the reported consume status is copied onto
     * the listener's own purchaseData, which must already be set by inAppPurchaseEnd, and the
     * reported purchase is then persisted.
     */
    @Override
    public void acknowledgeEnd(int resultCode, String errorMsg, StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "acknowledgeEnd code=" + resultCode + " msg=" + errorMsg + " purchaseData=" + purchaseData);
        LogHelper.d(logTag, "acknowledgeEnd timestamp:" + ActivityUtils.currentTimestamp());

        trackStage("acknowledge_end");
        if (resultCode != 1) {
            reportError(resultCode, errorMsg, "acknowledge_end");
        } else {
            // use acknowledge state
            this.purchaseData.setConsumeStatus(purchaseData.getConsumeStatus());
            ResupplyManager.getInstance().updateConsumeStatus(purchaseData);
        }
    }

    @Override
    public void acknowledgeStart(StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "acknowledgeStart storePurchaseData=" + purchaseData);
        LogHelper.d(logTag, "acknowledgeStart timestamp:" + ActivityUtils.currentTimestamp());

        trackStage("acknowledge_start");
    }

    /**
     * Same pattern as acknowledgeEnd: the end stage is tracked for any code, failures are
     * reported, and success copies and persists the consume status.
     */
    @Override
    public void consumeEnd(int resultCode, String errorMsg, StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "consumeEnd code=" + resultCode + " msg=" + errorMsg + " purchaseData=" + purchaseData);
        LogHelper.d(logTag, "consumeEnd timestamp:" + ActivityUtils.currentTimestamp());

        trackStage("consume_end");
        if (resultCode != 1) {
            reportError(resultCode, errorMsg, "consume_end");
        } else {
            // use consume state
            this.purchaseData.setConsumeStatus(purchaseData.getConsumeStatus());
            ResupplyManager.getInstance().updateConsumeStatus(purchaseData);
        }
    }

    @Override
    public void consumeStart(StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "consumeStart storePurchaseData=" + purchaseData);
        LogHelper.d(logTag, "consumeStart timestamp:" + ActivityUtils.currentTimestamp());

        trackStage("consume_start");
    }

    /**
     * The end stage is tracked only for codes 1 and 20050, and only 20050 is reported as an error.
     * Every code, including others, still reaches handleDeliverResult, which maps it to an order
     * status.
     */
    @Override
    public void deliverEnd(int resultCode, String errorMsg, StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "deliverEnd code=" + resultCode + " msg=" + errorMsg + " purchaseData=" + purchaseData);
        LogHelper.d(logTag, "deliverEnd timestamp:" + ActivityUtils.currentTimestamp());

        if (resultCode == 1 || resultCode == 20050) {
            trackStage("deliver_end");
        }

        if (resultCode == 20050) {
            reportError(resultCode, errorMsg, "deliver_end");
        }

        handleDeliverResult(resultCode);
    }

    /**
     * Acts only on the purchase this listener stored, matched by equals. If that purchase has no
     * developer payload, the order's transId fills it. Without a transId the purchase goes to
     * ResupplyManager.isDeliverable instead.
     */
    @Override
    public void deliverStart(StorePurchaseData originalPurchase) {
        LogHelper.d("CustomPurchaseActionListener", "deliverStart originalPurchase=" + originalPurchase);
        LogHelper.d(logTag, "deliverStart timestamp:" + ActivityUtils.currentTimestamp());

        trackStage("deliver_start");
        if (purchaseData == null || !purchaseData.equals(originalPurchase)) {
            return; // ignore
        }
        if (StringUtils.isEmpty(purchaseData.getDeveloperPayload())) {
            if (orderInfo != null && StringUtils.isNotEmpty(orderInfo.getTransId())) {
                purchaseData.setDeveloperPayload(orderInfo.getTransId());
            } else {
                ResupplyManager.getInstance().isDeliverable(purchaseData);
            }
        }
    }

    @Override
    public void getOrderIdEnd(int resultCode, String errorMsg, PurchaseOrderInfo orderInfo) {
        LogHelper.d("CustomPurchaseActionListener", "getOrderIdEnd code=" + resultCode + " msg=" + errorMsg + " orderInfo=" + orderInfo);
        LogHelper.d(logTag, "getOrderIdEnd timestamp:" + ActivityUtils.currentTimestamp());

        // Stored before the result check, so a failed call still replaces any earlier order,
        // possibly with null.
        this.orderInfo = orderInfo;
        if (resultCode == 1) {
            trackStage("get_orderid_end");
            if (orderInfo != null) {
                ResupplyManager.getInstance().saveOrderInfoIfNeed(orderInfo);
            }
        }
    }

    @Override
    public void getOrderIdStart(PurchaseInfo info, PurchaseProductDetails productDetails) {
        LogHelper.d("CustomPurchaseActionListener", "getOrderIdStart purchaseInfo=" + info + " productDetails=" + productDetails);
        LogHelper.d(logTag, "getOrderIdStart timestamp:" + ActivityUtils.currentTimestamp());

        trackStage("get_orderid_start");
    }

    @Override
    public void inAppPurchaseEnd(int resultCode, String errorMsg, StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "inAppPurchaseEnd code=" + resultCode + " msg=" + errorMsg + " storePurchaseData=" + purchaseData);
        LogHelper.d(logTag, "inAppPurchaseEnd timestamp:" + ActivityUtils.currentTimestamp());

        // Stored before the result check, like the order in getOrderIdEnd. A failed purchase
        // therefore still becomes the purchase later callbacks read.
        this.purchaseData = purchaseData;
        if (resultCode == 1) {
            trackStage("inapp_purchase_end");

            if (purchaseData != null) {
                // Purchase type and consume mode come from the request info, so later consume and
                // resupply steps see the values the caller asked for.
                if (purchaseInfo != null) {
                    purchaseData.setPurchaseType(purchaseInfo.getPurchaseType());
                    purchaseData.setConsumeMode(purchaseInfo.getConsumeMode());
                }
                // An existing payload is kept. The transId is used only when the payload is empty
                // and the order reports itself valid.
                if (StringUtils.isEmpty(purchaseData.getDeveloperPayload()) && orderInfo != null) {
                    // fill developer payload
                    if (orderInfo.isValid()) {
                        purchaseData.setDeveloperPayload(orderInfo.getTransId());
                    }
                }
                ResupplyManager.getInstance().saveStorePurchaseData(purchaseData);
            }
        }
    }

    @Override
    public void inAppPurchaseStart(PurchaseOrderInfo orderInfo) {
        LogHelper.d("CustomPurchaseActionListener", "inAppPurchaseStart orderInfo=" + orderInfo);
        LogHelper.d(logTag, "inAppPurchaseStart timestamp:" + ActivityUtils.currentTimestamp());

        trackStage("inapp_purchase_start");
    }

    /**
     * The info is replaced whatever the result, but the end stage is tracked only on code 1.
     */
    @Override
    public void initEnd(int resultCode, String errorMsg, PurchaseInfo info) {
        LogHelper.d("CustomPurchaseActionListener", "initEnd code=" + resultCode + " msg=" + errorMsg + " purchaseInfo=" + info);
        LogHelper.d(logTag, "initEnd timestamp:" + ActivityUtils.currentTimestamp());

        this.purchaseInfo = info;
        if (resultCode == 1) {
            trackStage("init_end");
        }
    }

    @Override
    public void initStart(PurchaseInfo info) {
        LogHelper.d("CustomPurchaseActionListener", "initStart purchaseInfo=" + info);
        LogHelper.d(logTag, "initStart timestamp:" + ActivityUtils.currentTimestamp());

        this.purchaseInfo = info;
        trackStage("init_start");
        // Starts collecting undelivered orders asynchronously, so this call returns without
        // waiting for it.
        ResupplyManager.getInstance().collectUndeliveredOrdersAsync();
    }

    @Override
    public void queryProductEnd(int resultCode, String errorMsg, PurchaseProductDetails productDetails) {
        LogHelper.d("CustomPurchaseActionListener", "queryProductEnd code=" + resultCode + " msg=" + errorMsg + " productDetails=" + productDetails);
        LogHelper.d(logTag, "queryProductEnd timestamp:" + ActivityUtils.currentTimestamp());

        // On code 1 productDetails is read without a null check, so a successful call must pass
        // non-null details. The JSON data and purchase type travel as extra fields of the stage
        // event.
        if (resultCode == 1) {
            Map<String, Object> ext = new HashMap<>();
            ext.put("jsonParams", productDetails.getJsonData());
            ext.put("purchaseType", productDetails.getPurchaseType());
            trackStatus("query_product_end", ext);
        }
    }

    @Override
    public void queryProductStart(String productId) {
        LogHelper.d("CustomPurchaseActionListener", "queryProductStart productId=" + productId);
        LogHelper.d(logTag, "queryProductStart timestamp:" + ActivityUtils.currentTimestamp());

        trackStage("query_product_start");
    }

    @Override
    public void queryPurchaseEnd(int resultCode, String errorMsg, List<StorePurchaseData> datas) {
        LogHelper.d("CustomPurchaseActionListener", "queryPurchaseEnd code=" + resultCode + " msg=" + errorMsg + " storePurchaseDatas=" + datas);
        LogHelper.d(logTag, "queryPurchaseEnd timestamp:" + ActivityUtils.currentTimestamp());

        trackStage("query_purchase_end");
        // A failed query is reported and leaves the list untouched. An empty or null list on
        // success adds no resupply tasks.
        if (resultCode != 1) {
            reportError(resultCode, errorMsg, "query_purchase_end");
        } else {
            if (datas != null && !datas.isEmpty()) {
                // Receives the full list before the filter runs. Purchases picked by
                // the out-of-app purchase filter are then removed from the caller's list by equals(), so only
                // the rest are queued for resupply.
                forwardOoapPurchases(datas);
                // Example: a query returns five purchases and the filter picks two of them.
                // removeAll leaves three in the list, and only those three go to addTaskBatch.
                List<StorePurchaseData> ooapList = PurchaseFilter.DEFAULT.getHandler().filterPurchases(datas);
                LogHelper.d(logTag, "queryPurchaseEnd ooapList:" + StringUtils.stringify((Object) ooapList));

                LogHelper.d(logTag, "queryPurchaseEnd before storePurchaseDatas size:" + datas.size());

                datas.removeAll(ooapList);

                LogHelper.d(logTag, "queryPurchaseEnd after storePurchaseDatas size:" + datas.size());

                ResupplyManager.getInstance().addTaskBatch(datas);
            }
        }
    }

    @Override
    public void queryPurchaseStart(PurchaseInfo info) {
        LogHelper.d("CustomPurchaseActionListener", "queryPurchaseStart purchaseInfo=" + info);
        LogHelper.d(logTag, "queryPurchaseStart timestamp:" + ActivityUtils.currentTimestamp());

        this.purchaseInfo = info;
        trackStage("query_purchase_start");
    }

    @Override
    public void resupplyEnd(int resultCode, String errorMsg, StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "resupplyEnd code=" + resultCode + " msg=" + errorMsg + " storePurchases=" + storePurchaseData);
        LogHelper.d(logTag, "resupplyEnd timestamp:" + ActivityUtils.currentTimestamp());

        if (resultCode == 1) {
            trackStage("resupply_end");
        }
    }

    @Override
    public void resupplyStart(StorePurchaseData originalPurchases) {
        LogHelper.d("CustomPurchaseActionListener", "resupplyStart originalPurchases=" + originalPurchases);
        LogHelper.d(logTag, "resupplyStart timestamp:" + ActivityUtils.currentTimestamp());

        trackStage("resupply_start");
    }

    /**
     * Hands the whole queried list to ResupplyManager.applyConsumeModes before filtering, so the
     * filter and the resupply tasks see purchases with consume modes applied.
     */
    private void forwardOoapPurchases(List<StorePurchaseData> datas) {
        ResupplyManager.getInstance();
        ResupplyManager.applyConsumeModes(datas);
    }

    /**
     * Turns a delivery result into an order status and chooses between removing and updating the
     * stored records. Example: code 20051 sets status 2; a consumed purchase then has its order
     * and purchase data removed, and an unconsumed one has status 2 written for its payload. With
     * no order, the status is -100, so the record is always updated and never removed.
     */
    protected void handleDeliverResult(int resultCode) {
        if (purchaseData == null) {
            return;
        }

        dispatchResultCode(resultCode);

        int finalStatus;
        if (orderInfo == null) {
            finalStatus = -100;
        } else {
            finalStatus = orderInfo.getStatus();
        }

        // Records are removed only when the purchase is consumed and the status is at least 1.
        // Status 0, -1 or -100 keeps them, with the status updated under the developer payload.
        if (purchaseData.isConsumed() && finalStatus >= 1) {
            ResupplyManager.getInstance().removeOrderAndPurData(purchaseData);
        } else {
            ResupplyManager.getInstance().updateOrderStatusAsync(purchaseData.getDeveloperPayload(), finalStatus);
        }
    }

    /**
     * List form of acknowledgeStart; it tracks the same stage name as the single-purchase form.
     */
    @Override
    public void acknowledgeStart(List<StorePurchaseData> needConsumePurchaseDatas) {
        LogHelper.d(logTag, "acknowledgeListStart timestamp:" + ActivityUtils.currentTimestamp());
        trackStage("acknowledge_start");
    }

    @Override
    public void consumeStart(List<StorePurchaseData> storeConPurchaseDatas) {
        LogHelper.d("CustomPurchaseActionListener", "consumeStart storePurchaseDatas=" + storeConPurchaseDatas);
        LogHelper.d(logTag, "consumeListStart timestamp:" + ActivityUtils.currentTimestamp());

        trackStage("consume_start");
    }

    /**
     * List form of acknowledgeEnd. On success only the successful purchases are batch-updated.
     * Unlike the single form, it does not touch the listener's purchaseData. An empty or null
     * success list updates nothing.
     */
    @Override
    public void acknowledgeEnd(int resultCode, String errorMsg, List<StorePurchaseData> successPurchases, Map<StorePurchaseData, ActionResult> unAcknowledgePurchases) {
        LogHelper.d(logTag, "acknowledgeListEnd timestamp:" + ActivityUtils.currentTimestamp());

        trackStage("acknowledge_end");
        if (resultCode != 1) {
            reportError(resultCode, errorMsg, "acknowledge_end");
        } else {
            if (successPurchases != null && !successPurchases.isEmpty()) {
                ResupplyManager.getInstance().updateConsumeStatusBatch(successPurchases);
            }
        }
    }

    /**
     * List form of consumeEnd. It updates only the successful purchases and leaves the listener's
     * purchaseData as it is.
     */
    @Override
    public void consumeEnd(int resultCode, String errorMsg, List<StorePurchaseData> successPurchases, Map<StorePurchaseData, ActionResult> unConsumePurchases) {
        LogHelper.d("CustomPurchaseActionListener", "consumeEnd code=" + resultCode + " msg=" + errorMsg + " succList=" + successPurchases + " unConsumeMap=" + unConsumePurchases);
        LogHelper.d(logTag, "consumeListEnd timestamp:" + ActivityUtils.currentTimestamp());

        trackStage("consume_end");
        if (resultCode != 1) {
            reportError(resultCode, errorMsg, "consume_end");
        } else {
            if (successPurchases != null && !successPurchases.isEmpty()) {
                ResupplyManager.getInstance().updateConsumeStatusBatch(successPurchases);
            }
        }
    }

    protected void trackStage(String stage) {
        trackStatus(stage, null);
    }

    /**
     * Removes the stored order info keyed by the order's transId. It does nothing without an order
     * or with an empty transId.
     */
    protected void sendDeveloperPayload() {
        if (orderInfo != null && StringUtils.isNotEmpty(orderInfo.getTransId())) {
            ResupplyManager.getInstance().removeOrderInfo(orderInfo.getTransId());
        }
    }

    /**
     * Tracks a purchase stage; failures are reported through {@link #reportError(int, String, String)}.
     *
     * @param stage
     * @param ext
     */
    protected void trackStatus(String stage, Map<String, Object> ext) {
        // A passed map is filled in place. Purchase parameters go in first, so the type, stage and
        // order id keys written after them take precedence.
        if (ext == null) {
            ext = new HashMap<>();
        }
        TrackEventUtil.addPurchaseParams(purchaseInfo, ext);
        ext.put("type", "google");

        ext.put("stage", stage);

        // Missing order or purchase gives an empty string rather than null, so both id keys are
        // always present in the event.
        ext.put("sdkOrderId", (orderInfo == null ? "" : orderInfo.getOrderId()));
        ext.put("coOrderId", (purchaseData != null ? purchaseData.getOrderId() : ""));
        RiverDataMonitor.getInstance().trackPurchaseStatus(stage, ext);
    }

    protected void reportError(int statusCode, String msg, String stage) {
        // The message is stored under "msg", but the tracked message is read back from "errorMsg".
        // The failure event therefore carries whatever processCallback put under that key, or null
        // if it set nothing.
        Map<String, String> params = new HashMap<>(8);
        params.put("msg", msg);
        PurchaseEvent.CallbackParams current = new PurchaseEvent.CallbackParams();
        // The platform for the callback comes from the SDK data bundle, not from the platform
        // field passed to the constructor.
        current.setPlatform(SDKInformation.getInstance().getDataBundle().getStringData(PrefKeys.PLATFORM));
        current.setPurchaseInfo(purchaseInfo);

        current.setStatusCode(statusCode);
        current.setParams(params);

        // processCallback may rewrite the status code and params, so the values tracked are the ones
        // read back afterwards, not the arguments.
        reporter.processCallback(current);
        int finalStatusCode = current.getStatusCode();
        // These params entries are cast to String, so processCallback must store strings under
        // these keys.
        String errorCode = (String) current.getParams().get("errorCode");
        String otherCode = (String) current.getParams().get("otherCode");
        String finalErrorMsg = (String) current.getParams().get("errorMsg");

        trackFailure(String.valueOf(finalStatusCode), errorCode, finalErrorMsg, stage, otherCode);
    }

    /**
     * Builds the failure record sent with the purchase info and the constructor's platform. The
     * order ids fall back to empty strings, and purchaseState holds an Integer or an empty string,
     * so readers of the map must accept both types.
     */
    protected void trackFailure(String statusCode, String errorCode, String errorMsg, String stage, String otherCode) {
        Map<String, Object> errorMap = new HashMap<>();

        errorMap.put("statusCode", String.valueOf(statusCode));
        errorMap.put("errorCode", errorCode);
        errorMap.put("otherCode", otherCode);
        errorMap.put("msg", errorMsg);
        errorMap.put("stage", stage);

        errorMap.put("sdkOrderId", (orderInfo == null ? "" : orderInfo.getOrderId()));

        errorMap.put("coOrderId", (purchaseData == null ? "" : purchaseData.getOrderId()));

        errorMap.put("purchaseState", (purchaseData == null ? "" : Integer.valueOf(purchaseData.getPurchaseState())));
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, platform, errorMap);
    }
}
