/*
 * Tracks an in-app purchase through its stages: init, product query, order creation, store
 * payment, delivery, pending-purchase query, resupply, consume and acknowledge. For each stage it
 * logs, sends a stage event to RiverDataMonitor, and keeps the orders and store purchases saved in
 * ResupplyManager in step. Callbacks share state through the purchaseInfo, orderInfo and
 * storePurchaseData fields: getOrderIdEnd sets orderInfo and inAppPurchaseEnd sets
 * storePurchaseData. Later callbacks read these fields to fill a missing developer payload, to tag
 * events with order ids, and, in finishDelivery, to decide whether a finished order is removed or
 * only has its status updated. Failures go through reportFailure, where a StatusCodeStage may
 * rewrite the code and message before trackFailure sends them.
 */
package com.valtelin.sdk.listener2;

import android.content.Context;

import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.purchase.callback.PurchaseEventAdapter;
import com.valtelin.sdk.purchase.chain.PurchaseEvent;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.prefs.PrefKeys;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.monitor.utils.TrackEventUtil;
import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.filter.OoapPurchaseFilter;
import com.valtelin.sdk.purchase2.BasePurchaseBusiness;
import com.valtelin.sdk.resupply5.ResupplyManager;
import com.valtelin.sdk.purchase.stage.StatusCodeStage;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance follows one purchase flow, because the ids and purchase data it reports live in
 * instance fields that each callback overwrites as it arrives.
 */
public class PurchaseActionListener2 extends PurchaseEventAdapter {

    /**
     * Tag for the second log line of each callback; most callbacks also log once under the fixed
     * tag "CustomPurchaseActionListener".
     */
    protected String tag;

    protected Context context;

    protected BasePurchaseBusiness business;

    protected PlatformInfo.Platform platform;

    /**
     * Replaced by initStart, initEnd and queryPurchaseStart with the object they receive, and read
     * by trackPurchaseEvent, reportFailure and trackFailure.
     */
    protected PurchaseInfo purchaseInfo;

    /**
     * Set only by getOrderIdEnd, for any status code and even to null; its transId fills a missing
     * developer payload, and its status drives finishDelivery.
     */
    protected OrderInfo orderInfo;

    /**
     * Set only by inAppPurchaseEnd, for any status code; deliverStart, finishDelivery and the
     * single-item consume and acknowledge callbacks act on this object.
     */
    protected StorePurchaseData storePurchaseData;

    /**
     * reportFailure hands it callback params and then reads back the status code and the
     * errorCode, otherCode and errorMsg entries that it leaves.
     */
    protected StatusCodeStage failureReporter;

    private static final String defaultTag = "CPActionListener";

    public PurchaseActionListener2(Context context, PlatformInfo.Platform platform,
            PurchaseInfo purchaseInfo, BasePurchaseBusiness business) {
        this.context = context;
        this.platform = platform;
        this.purchaseInfo = purchaseInfo;
        this.business = business;
        this.failureReporter = new StatusCodeStage(context, null);

        // Called through the overridable setter, so a subclass override runs here, before the
        // subclass constructor body.
        setTag(defaultTag);
    }

    protected void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Writes the delivery code into orderInfo's status, which finishDelivery reads back: 20050
     * gives 0, 20051 gives 2, 1 gives 1 and any other code gives -1. Without an orderInfo nothing
     * changes.
     */
    protected void reportResultCode(final int code) {
        if (null != orderInfo) {
            switch (code) {
                case 20050:
                    orderInfo.setStatus(0);
                    break;
                case 20051:
                    orderInfo.setStatus(2);
                    break;
                case 1:
                    orderInfo.setStatus(1);
                    break;
                default:
                    orderInfo.setStatus(-1);
            }
        }
    }

    // #region 下单拉起支付环节步骤
    @Override
    public void inAppPurchaseStart(OrderInfo orderInfo) {
        LogHelper.d("CustomPurchaseActionListener",
                "inAppPurchaseStart orderInfo=" + orderInfo);
        LogHelper.d(tag, "inAppPurchaseStart timestamp:" + CommonUtils.currentTimestamp());

        trackStage("inapp_purchase_start");
    }

    @Override
    public void inAppPurchaseEnd(int statusCode, String errorMsg,
            StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener",
                "inAppPurchaseEnd code=" + statusCode + " msg=" + errorMsg
                        + " storePurchaseData=" + storePurchaseData);
        LogHelper.d(tag, "inAppPurchaseEnd timestamp:" + CommonUtils.currentTimestamp());

        // Kept before the code is checked, so a call with any code, or with null data, replaces
        // the purchase that later callbacks work on.
        this.storePurchaseData = storePurchaseData;

        if (statusCode == 1) {
            trackStage("inapp_purchase_end");

            if (null != storePurchaseData) {
                if (null != purchaseInfo) {
                    // Copies the purchase type from the current purchaseInfo, so the saved record
                    // carries it.
                    storePurchaseData.setPurchaseType(purchaseInfo.getPurchaseType());
                }

                String developerPayload = storePurchaseData.getDeveloperPayload();
                // If the store returned no developer payload, the transaction id of a valid order
                // stands in for it. finishDelivery later passes this payload to
                // updateOrderStatusAsync to find the order.
                if (StringUtils.isEmpty(developerPayload)) {
                    if ((null != orderInfo) && orderInfo.isValid()) {
                        developerPayload = orderInfo.getTransId();
                        storePurchaseData.setDeveloperPayload(developerPayload);
                    }
                }

                // Saved for resupply only when the code is 1 and data is present, after the
                // payload has been filled.
                ResupplyManager.getInstance().saveStorePurchaseData(storePurchaseData);
            }
        }

    }

    // #endregion 下单拉起支付环节步骤

    // #region 初始化环节步骤
    @Override
    public void initStart(PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "initStart purchaseInfo=" +
                purchaseInfo);
        LogHelper.d(tag, "initStart timestamp:" + CommonUtils.currentTimestamp());

        this.purchaseInfo = purchaseInfo;

        // The init_start event is sent before the pending-order refresh starts.
        trackStage("init_start");

        // 补单能力接入
        ResupplyManager.getInstance().refreshPendingOrders();
    }

    @Override
    public void initEnd(int statusCode, String errorMsg, PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "initEnd code=" + statusCode + " msg=" +
                errorMsg + " purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "initEnd timestamp:" + CommonUtils.currentTimestamp());

        // Replaced even when the code is not 1, so a non-1 init can leave purchaseInfo null for
        // later events.
        this.purchaseInfo = purchaseInfo;

        if (statusCode == 1) {
            trackStage("init_end");
        }
    }

    // #endregion 初始化环节步骤

    // #region 查询商品环节步骤
    @Override
    public void queryProductStart(String productId) {
        LogHelper.d("CustomPurchaseActionListener",
                "queryProductStart productId=" + productId);
        LogHelper.d(tag, "queryProductStart timestamp:" + CommonUtils.currentTimestamp());

        trackStage("query_product_start");
    }

    @Override
    public void queryProductEnd(int statusCode, String errorMsg,
            PurchaseProductDetails productDetails) {
        LogHelper.d("CustomPurchaseActionListener",
                "queryProductEnd code=" + statusCode + " msg=" + errorMsg
                        + " productDetails=" + productDetails);
        LogHelper.d(tag, "queryProductEnd timestamp:" + CommonUtils.currentTimestamp());

        if (statusCode == 1) {
            // productDetails is read only under code 1; its JSON and purchase type go into the
            // event.
            Map<String, Object> paramMap = new HashMap<>();
            // 下面是查询商品返回的单个商品数据
            paramMap.put("jsonParams", productDetails.getJsonData());
            paramMap.put("purchaseType", productDetails.getPurchaseType());

            // For Google Play, the class name of the platform detail object sets gpProductType. A
            // name ending in "SkuDetails" gives "1", one ending in "ProductDetails" gives "2", and
            // a null or any other name adds no key.
            if (productDetails.getPlatform() == PlatformInfo.Platform.GOOGLEPLAY) {
                String typeName = productDetails.getPlatformDetailsClassName();
                if (typeName != null) {
                    if (typeName.endsWith("SkuDetails")) {
                        // 老版GooglePlay
                        paramMap.put("gpProductType", "1");
                    } else if (typeName.endsWith("ProductDetails")) {
                        // 新版GooglePlay
                        paramMap.put("gpProductType", "2");
                    }
                }
            }

            // trackPurchaseEvent adds its common fields to this same map before sending it.
            trackPurchaseEvent("query_product_end", paramMap);
        }
    }
    // #endregion 查询商品环节步骤

    // #region 下单环节步骤
    @Override
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        LogHelper.d("CustomPurchaseActionListener",
                "getOrderIdStart purchaseInfo=" + purchaseInfo +
                        " productDetails=" + productDetails);
        LogHelper.d(tag, "getOrderIdStart timestamp:" + CommonUtils.currentTimestamp());

        trackStage("get_orderid_start");
    }

    @Override
    public void getOrderIdEnd(int statusCode, String errorMsg, OrderInfo orderInfo) {
        LogHelper.d("CustomPurchaseActionListener", "getOrderIdEnd code=" + statusCode
                + " msg=" + errorMsg + " orderInfo=" + orderInfo);
        LogHelper.d(tag, "getOrderIdEnd timestamp:" + CommonUtils.currentTimestamp());

        // Overwritten for any code, so a non-1 result also changes the ids that later events
        // report.
        this.orderInfo = orderInfo;

        if (statusCode == 1) {
            trackStage("get_orderid_end");

            if (null != orderInfo) {
                // Saved through saveOrderInfoIfNeed only under code 1 with a non-null order.
                ResupplyManager.getInstance().saveOrderInfoIfNeed(orderInfo);
            }
        }
    }
    // #endregion 下单环节步骤

    // #region 开通商品环节步骤
    @Override
    public void deliverStart(StorePurchaseData originalPurchase) {
        LogHelper.d("CustomPurchaseActionListener",
                "deliverStart originalPurchase=" + originalPurchase);
        LogHelper.d(tag, "deliverStart timestamp:" + CommonUtils.currentTimestamp());

        trackStage("deliver_start");

        // Acts only when the delivered purchase equals, by StorePurchaseData.equals, the one kept
        // from inAppPurchaseEnd. Unlike inAppPurchaseEnd, it needs only a non-empty transId, not
        // isValid. With no transId the purchase is recorded as missing its payload instead.
        if (null != storePurchaseData && storePurchaseData.equals(originalPurchase)) {
            String developerPayload = storePurchaseData.getDeveloperPayload();
            if (StringUtils.isEmpty(developerPayload)) {
                if ((null != orderInfo) && StringUtils.isNotEmpty(orderInfo.getTransId())) {
                    developerPayload = orderInfo.getTransId();
                    storePurchaseData.setDeveloperPayload(developerPayload);
                } else {
                    ResupplyManager.getInstance().recordMissingPayload(storePurchaseData);
                }
            }
        }
    }

    @Override
    public void deliverEnd(int statusCode, String errorMsg, StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener",
                "deliverEnd code=" + statusCode + " msg=" + errorMsg
                        + " purchaseData=" + storePurchaseData);
        LogHelper.d(tag, "deliverEnd timestamp:" + CommonUtils.currentTimestamp());

        // Code 20050 is both tracked as deliver_end and reported as a failure, and every code then
        // reaches finishDelivery.
        if ((statusCode == 1) ||
                (statusCode == 20050)) {
            trackStage("deliver_end");
        }

        if (statusCode == 20050) {
            reportFailure(statusCode, errorMsg, "deliver_end");
        }

        finishDelivery(statusCode);
    }

    // #endregion 开通商品环节步骤

    // #region 查询待处理订单环节步骤
    @Override
    public void queryPurchaseStart(PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "queryPurchaseStart purchaseInfo=" +
                purchaseInfo);
        LogHelper.d(tag, "queryPurchaseStart timestamp:" + CommonUtils.currentTimestamp());

        this.purchaseInfo = purchaseInfo;

        trackStage("query_purchase_start");
    }

    @Override
    public void queryPurchaseEnd(int statusCode, String errorMsg,
            List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d("CustomPurchaseActionListener", "queryPurchaseEnd code=" + statusCode +
                " msg=" + errorMsg + " storePurchaseDatas=" + storePurchaseDatas);
        LogHelper.d(tag, "queryPurchaseEnd timestamp:" + CommonUtils.currentTimestamp());

        trackStage("query_purchase_end");

        // query_purchase_end is tracked for every code; only a non-1 code is reported as a
        // failure.
        if (statusCode != 1) {
            reportFailure(statusCode, errorMsg, "query_purchase_end");
        } else {
            // A null or empty result queues no resupply tasks.
            if (storePurchaseDatas == null || storePurchaseDatas.isEmpty()) {
                return;
            }

            // Purchases picked out by OoapPurchaseFilter are dropped before the rest go to
            // addTaskBatch. removeAll changes the caller's list in place and matches by equals, so
            // it also removes equal duplicates. Example: five purchases with two picked out leaves
            // three tasks.
            List<StorePurchaseData> ooapList = OoapPurchaseFilter.Companion.getInstance()
                .extractOoapList(storePurchaseDatas);
            LogHelper.d(tag,
                    "queryPurchaseEnd ooapList:" + StringUtils.toStringSafe(ooapList));

            LogHelper.d(tag,
                    "queryPurchaseEnd before storePurchaseDatas size:" + storePurchaseDatas.size());
            storePurchaseDatas.removeAll(ooapList);
            LogHelper.d(tag,
                    "queryPurchaseEnd after storePurchaseDatas size:" + storePurchaseDatas.size());

            ResupplyManager.getInstance().addTaskBatch(storePurchaseDatas);
        }
    }

    // #endregion 查询待处理订单环节步骤

    // #region resupply环节步骤
    @Override
    public void resupplyStart(StorePurchaseData originalPurchases) {
        LogHelper.d("CustomPurchaseActionListener",
                "resupplyStart originalPurchases=" + originalPurchases);
        LogHelper.d(tag, "resupplyStart timestamp:" + CommonUtils.currentTimestamp());

        trackStage("resupply_start");
    }

    @Override
    public void resupplyEnd(int statusCode, String errorMsg, StorePurchaseData storePurchases) {
        LogHelper.d("CustomPurchaseActionListener", "resupplyEnd code=" + statusCode +
                " msg=" + errorMsg + " storePurchases=" + storePurchases);
        LogHelper.d(tag, "resupplyEnd timestamp:" + CommonUtils.currentTimestamp());

        // resupply_end is tracked only under code 1; no failure report is made here.
        if (statusCode == 1) {
            trackStage("resupply_end");
        }
    }
    // #endregion resupply环节步骤

    // #region consume & acknowledge 环节步骤
    @Override
    public void consumeStart(StorePurchaseData originalPurchase) {
        LogHelper.d("CustomPurchaseActionListener",
                "consumeStart storePurchaseData=" + originalPurchase);
        LogHelper.d(tag, "consumeStart timestamp:" + CommonUtils.currentTimestamp());

        trackStage("consume_start");
    }

    @Override
    public void consumeEnd(int statusCode, String errorMsg, StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener",
                "consumeEnd code=" + statusCode + " msg=" + errorMsg
                        + " purchaseData=" + storePurchaseData);
        LogHelper.d(tag, "consumeEnd timestamp:" + CommonUtils.currentTimestamp());

        // consume_end is tracked for every code before the branch below.
        trackStage("consume_end");

        if (statusCode != 1) {
            reportFailure(statusCode, errorMsg, "consume_end");
        } else {
            // 更新内存状态
            StorePurchaseData customerPurchase = this.storePurchaseData;
            // Copies the reported consume status onto the purchase kept from inAppPurchaseEnd,
            // then persists it. Both objects are dereferenced, so this needs inAppPurchaseEnd to
            // have stored data and the callback to pass some.
            customerPurchase.setConsumeStatus(storePurchaseData.getConsumeStatus());

            ResupplyManager.getInstance().updateConsumeStatus(storePurchaseData);
        }
    }

    @Override
    public void acknowledgeStart(StorePurchaseData originalPurchase) {
        LogHelper.d("CustomPurchaseActionListener",
                "acknowledgeStart storePurchaseData=" + originalPurchase);
        LogHelper.d(tag, "acknowledgeStart timestamp:" + CommonUtils.currentTimestamp());

        trackStage("acknowledge_start");
    }

    @Override
    public void acknowledgeEnd(int statusCode, String errorMsg,
            StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener",
                "acknowledgeEnd code=" + statusCode + " msg=" + errorMsg
                        + " purchaseData=" + storePurchaseData);
        LogHelper.d(tag, "acknowledgeEnd timestamp:" + CommonUtils.currentTimestamp());

        trackStage("acknowledge_end");

        if (statusCode != 1) {
            reportFailure(statusCode, errorMsg, "acknowledge_end");
        } else {
            // 更新内存状态
            StorePurchaseData customerPurchase = this.storePurchaseData;
            // Copies the consume status field, the same one consumeEnd uses, onto the stored
            // purchase and persists it the same way.
            customerPurchase.setConsumeStatus(storePurchaseData.getConsumeStatus());

            ResupplyManager.getInstance().updateConsumeStatus(storePurchaseData);
        }
    }

    @Override
    public void acknowledgeStart(List<StorePurchaseData> storePurchaseDatas) {
        // This list form logs only under the instance tag.
        LogHelper.d(tag, "acknowledgeListStart timestamp:" + CommonUtils.currentTimestamp());

        trackStage("acknowledge_start");
    }

    @Override
    public void consumeStart(List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d("CustomPurchaseActionListener",
                "consumeStart storePurchaseDatas=" + storePurchaseDatas);
        LogHelper.d(tag, "consumeListStart timestamp:" + CommonUtils.currentTimestamp());

        trackStage("consume_start");
    }

    @Override
    public void acknowledgeEnd(int statusCode, String errorMsg, List<StorePurchaseData> succList,
            Map<StorePurchaseData, PurchaseResult> unAckMap) {
        LogHelper.d(tag, "acknowledgeListEnd timestamp:" + CommonUtils.currentTimestamp());

        trackStage("acknowledge_end");

        // Only succList is persisted, in one batch; a null or empty list under code 1 does
        // nothing.
        if (statusCode != 1) {
            reportFailure(statusCode, errorMsg, "acknowledge_end");
        } else if (succList != null && !succList.isEmpty()) {
            ResupplyManager.getInstance().updateConsumeStatusBatch(succList);
        }
    }

    @Override
    public void consumeEnd(int statusCode, String errorMsg, List<StorePurchaseData> succList,
            Map<StorePurchaseData, PurchaseResult> unConsumeMap) {
        LogHelper.d("CustomPurchaseActionListener",
                "consumeEnd code=" + statusCode + " msg=" + errorMsg + " succList=" + succList
                        + " unConsumeMap=" + unConsumeMap);
        LogHelper.d(tag, "consumeListEnd timestamp:" + CommonUtils.currentTimestamp());

        trackStage("consume_end");

        if (statusCode != 1) {
            reportFailure(statusCode, errorMsg, "consume_end");
        } else if (succList != null && !succList.isEmpty()) {
            // Same batch update as the acknowledge list form, so both paths write consume status.
            ResupplyManager.getInstance().updateConsumeStatusBatch(succList);
        }
    }
    // #endregion consume & acknowledge 环节步骤

    protected void finishDelivery(int statusCode) {
        // Does nothing until inAppPurchaseEnd has kept purchase data. Otherwise it writes the code
        // into orderInfo first, so the status read next is the one just set.
        if (null == storePurchaseData) {
            return;
        }

        reportResultCode(statusCode);

        // 已消耗且订单完成时删除，否则更新订单状态
        int orderStatus = (null == orderInfo) ? -100 : orderInfo.getStatus();
        // -100 stands for no orderInfo and never passes the >= 1 test. Example: code 1 on a
        // consumed purchase sets status 1, so the order and purchase data are removed; code 20050
        // sets 0, so status 0 is written under the developer payload instead.
        if (storePurchaseData.isConsumed() && (orderStatus >= 1)) {
            ResupplyManager.getInstance().removeOrderAndPurData(storePurchaseData);
        } else {
            ResupplyManager.getInstance().updateOrderStatusAsync(
                    storePurchaseData.getDeveloperPayload(), orderStatus);
        }
    }

    protected void cacheOrderPayload() {
        // Removes the saved order for the current transaction id from ResupplyManager; nothing
        // happens without an order or when its transId is empty.
        if ((null != orderInfo) && StringUtils.isNotEmpty(orderInfo.getTransId())) {
            ResupplyManager.getInstance().removeOrderInfo(orderInfo.getTransId());
        }
    }

    protected void trackStage(String stage) {
        // Passes null so that trackPurchaseEvent builds a fresh map.
        trackPurchaseEvent(stage, null);
    }

    protected void trackPurchaseEvent(String stage, Map<String, Object> statusParams) {
        // A map supplied by the caller is changed in place and sent as is.
        if (null == statusParams) {
            statusParams = new HashMap<>();
        }

        TrackEventUtil.addPurchaseParams(purchaseInfo, statusParams);
        // "type" is always "google", whatever the platform field holds.
        statusParams.put("type", "google");
        statusParams.put("stage", stage);
        // Empty strings stand in until getOrderIdEnd or inAppPurchaseEnd has run, so early stages
        // such as init_start send empty ids.
        statusParams.put("sdkOrderId",
                (null != orderInfo) ? orderInfo.getOrderId() : "");
        statusParams.put("coOrderId",
                (null != storePurchaseData) ? storePurchaseData.getOrderId() : "");

        RiverDataMonitor.getInstance().trackPurchaseStatus(stage, statusParams);
    }

    protected void reportFailure(int statusCode, String errorMsg, String stage) {
        // Only "msg" is supplied; StatusCodeStage is expected to add the other keys that are read
        // below.
        Map<String, String> params = new HashMap<>(8);
        params.put("msg", errorMsg);
        PurchaseEvent.CallbackParams eventParams = new PurchaseEvent.CallbackParams();
        // The store platform comes from the SDK data bundle, not from the platform field, which
        // only trackFailure uses.
        String storePlatform =
                SDKInformation.getInstance().getDataBundle().getStringData(PrefKeys.PLATFORM);
        eventParams.setPlatform(storePlatform);
        eventParams.setPurchaseInfo(purchaseInfo);
        eventParams.setStatusCode(statusCode);
        eventParams.setParams(params);

        // processCallback may rewrite the params, so the tracked values are the ones read back
        // afterwards, not the arguments. The casts assume String values, and an absent key gives
        // null.
        failureReporter.processCallback(eventParams);

        statusCode = eventParams.getStatusCode();
        String errorCode = (String) eventParams.getParams().get("errorCode");
        String otherCode = (String) eventParams.getParams().get("otherCode");
        errorMsg = (String) eventParams.getParams().get("errorMsg");
        trackFailure(String.valueOf(statusCode), errorCode, errorMsg, stage, otherCode);
    }

    protected void trackFailure(String statusCode, String errorCode, String errorMsg, String stage,
            String otherCode) {
        Map<String, Object> params = new HashMap<>();
        // statusCode already arrives as text from reportFailure's String.valueOf of the possibly
        // rewritten int.
        params.put("statusCode", String.valueOf(statusCode));
        params.put("errorCode", errorCode);
        params.put("otherCode", otherCode);
        params.put("msg", errorMsg);
        params.put("stage", stage);
        params.put("sdkOrderId",
                (null != orderInfo) ? orderInfo.getOrderId() : "");
        params.put("coOrderId",
                (null != storePurchaseData) ? storePurchaseData.getOrderId() : "");
        // A boxed Integer when purchase data exists, otherwise an empty string, so this map mixes
        // value types.
        params.put("purchaseState",
                (null != storePurchaseData) ? Integer.valueOf(storePurchaseData.getPurchaseState()) : "");

        RiverDataMonitor.getInstance()
                .trackPurchaseFailed(purchaseInfo, platform, params);
    }

}
