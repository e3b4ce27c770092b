/*
 * Extends the synchronous purchase chain with detours around the report step, DeliverPutExtAction,
 * which never ends the purchase on its own. A report success or failure jumps to ConsumeAction,
 * and a report error resumes with the previous step's params. ConsumeAction runs only if the
 * report result allows it, and the consume result or error is then reconciled with the stored
 * report result, where a successful report wins. proceedWithPurchase and handleGetOrderIdResult
 * share the order stored under purchaseInfo, and whichever runs first creates it. The static
 * aborted flag keeps late order-id results from touching that order once an outcome has been sent.
 */
package com.valtelin.sdk.chain;

import android.content.Context;

import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.action.ConsumeAction;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.PurchaseHandler;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.deliver.DeliverPutExtAction;
import com.valtelin.sdk.purchase.PurchaseRequest;
import com.valtelin.sdk.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Purchase chain where the order id arrives asynchronously. The purchase step may run before
 * GetOrderIdAsyncAction returns, and the late order id is merged into the order already stored for
 * this purchaseInfo. The DeliverPutExtAction result decides how the consume step ends.
 */
public class AsyncSubmitActionChain extends SyncActionChain {

    private static final String LOG_TAG2 = "AsyncSubmitActionChain";
    /**
     * Static, so one flag is shared by every instance of this chain. Every terminal notify sets
     * it, and a chain starting at index 0 clears it. While it is set, order-id results are
     * dropped.
     */
    private static boolean aborted = false;


    public AsyncSubmitActionChain(Context context, List<BaseAction> actionList, int index, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction) {
        super(context, actionList, index, purchaseHandler, purchaseAction);
    }

    public AsyncSubmitActionChain(Context context, List<BaseAction> actionList, int index, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction, String indexFlow) {
        super(context, actionList, index, purchaseHandler, purchaseAction, indexFlow);
    }

    @Override
    protected ActionChain createChain(Context context, List<BaseAction> actionList, int index, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction, String indexFlow) {
        // The context argument is ignored in favour of this chain's getContext().
        return new AsyncSubmitActionChain(getContext(), actionList, index, purchaseHandler, purchaseAction, indexFlow);
    }


    @Override
    public void notifySuccess(Object result) {
        // Set before calling super, so an order-id callback arriving afterwards is ignored.
        aborted = true;
        super.notifySuccess(result);
    }

    @Override
    public void notifyError(int code, String msg, Map<String, Object> ext) {
        aborted = true;
        super.notifyError(code, msg, ext);
    }

    @Override
    public void notifyFailure(int code, String msg) {
        aborted = true;
        super.notifyFailure(code, msg);
    }

    @Override
    public void notifyCancel() {
        aborted = true;
        super.notifyCancel();
    }

    /**
     * Only records the order and never advances the chain.
     */
    private void handleGetOrderIdResult(PurchaseResult cr) {
        if (aborted) {
            LogHelper.d(LOG_TAG2, "handleGetOrderIdSucc purchase was abort!!");
            return;
        }
        if (cr != null && cr.getResult() instanceof PurchaseOrderInfo) {
            PurchaseOrderInfo tempOrder = (PurchaseOrderInfo) cr.getResult();//这里有可能同步已经设置了订单号，需要做下合并。
            // Example: if proceedWithPurchase already stored an order with id "", a result
            // carrying "A1" copies only that id onto it, so the order's product details survive.
            PurchaseOrderInfo preOrder = findPurchaseOrder(purchaseInfo);
            if (preOrder == null) {
                // Nothing is stored yet, so the result's instance becomes the stored order and a
                // later purchase step reuses it.
                purchaseOrders.put(purchaseInfo, tempOrder);
            } else if (StringUtils.isNotEmpty(tempOrder.getOrderId())) {
                preOrder.setOrderId(tempOrder.getOrderId());
            }
        }
    }

    /**
     * Returns null when no order is stored under this purchaseInfo.
     */
    private PurchaseOrderInfo findPurchaseOrder(PurchaseInfo purchaseInfo) {
        return purchaseOrders.get(purchaseInfo);
    }

    private void handleConsumeResult(PurchaseResult cr) {
        // index already points past the consume step, so index - 1 is the ConsumeAction. A flow
        // code of -1 falls back to the step just before it. Example: index 5 gives consume at 4
        // and report at 3.
        int index2 = step - 1;
        // getFlowCode is asked about the consume index; any answer other than -1 is taken as the
        // report step's index.
        int resultIndex = getFlowCode(index2);
        resultIndex = resultIndex == -1 ? index2 - 1 : resultIndex;
        StorePurchaseData purchaseData = (StorePurchaseData) actions.get(index2).getParams();
        BaseAction dpReportAction = actions.get(resultIndex);
        //优先使用上报步骤记录的结果
        if (dpReportAction.getPurchaseResult() != null) {
            cr = dpReportAction.getPurchaseResult();
        }
        // Neither the report step nor the consume step gave a result, so the purchase ends with
        // 20040.
        if (cr == null) {
            // With no result at all this path ends as an error, while handleConsumeAction ends the
            // same case as a failure.
            notifyError(20040, "Error during purchase.", null);
        } else if (!cr.isSuccess()) {
            notifyError(cr.getCode(), cr.getMsg(), null);
        } else {
            // If notifySuccess throws ClassCastException, the purchase instead ends as an error
            // with 20040.
            try {
                notifySuccess(cr.getResult());
            } catch (ClassCastException e) {
                e.printStackTrace();
                notifyError(20040, "Error during purchase.", null);
            }
        }
    }

    /**
     * Same lookup as handleConsumeResult. A successful report step turns a consume error into
     * overall success. The consume error is passed on unchanged only when the report step has no
     * result.
     */
    private void handleConsumeError(int code, String msg, Map<String, Object> ext) {
        int index2 = step - 1; //pr index
        int resultIndex = getFlowCode(index2);//result index
        resultIndex = resultIndex == -1 ? index2 - 1 : resultIndex;
        BaseAction dpReportAction = actions.get(resultIndex);
        PurchaseResult pr = dpReportAction.getPurchaseResult();
        // Example: consume error 6 ends as 6 when there is no report result, as success with the
        // report's data after a successful report, and with the report's code after a failed one.
        if (pr == null) {
            notifyError(code, msg, ext);
        } else if (!pr.isSuccess()) {
            // The report's failure code replaces the consume error, and ext is dropped.
            notifyError(pr.getCode(), pr.getMsg(), null);
        } else {
            try {
                notifySuccess(pr.getResult());
            } catch (ClassCastException e) {
                e.printStackTrace();
                // A ClassCastException from notifySuccess falls back to the consume error exactly
                // as received.
                notifyError(code, msg, ext);
            }
        }
    }

    private void proceedWithPurchase(Object params, int index) {

        // The async order id may not be back yet. A placeholder with an empty id is stored so
        // handleGetOrderIdResult has an instance to fill.
        PurchaseOrderInfo orderInfo = findPurchaseOrder(purchaseInfo);
        PurchaseProductDetails cachedDetails = params instanceof PurchaseProductDetails ? (PurchaseProductDetails) params : null;
        if (orderInfo == null) {
            orderInfo = deliveryService.createOrder("", purchaseInfo, cachedDetails);
            purchaseOrders.put(purchaseInfo, orderInfo);
        }
        // Missing or invalid product details on the order are replaced by the ones passed in.
        // cachedDetails is null when params is some other type.
        if (orderInfo.getProductDetails() == null || !orderInfo.getProductDetails().isValid()) {
            orderInfo.setProductDetails(cachedDetails);
        }
        // The purchase step receives the PurchaseOrderInfo, not the original params.
        super.proceed(orderInfo, index);
    }

    @Override
    public void proceed(Object params, int index) {

        // Index 0 means a new purchase run, so a flag left by an earlier run is cleared.
        if (index == 0) {
            LogHelper.d(LOG_TAG2, "proceed purchase start!!");
            aborted = false;
        }
        // An index outside the list bypasses the routing and goes to the parent unchanged.
        if (index >= 0 && index < actions.size()) {
            BaseAction action = actions.get(index);
            // Routing is by the actionName string, not by the action's class.
            switch (action.actionName) {
                case "InAppPurchaseAction":
                    proceedWithPurchase(params, index);
                    break;
                // No break: after attaching the stored order, this step runs through default like
                // any other.
                case "DeliverPutExtAction":
                    DeliverPutExtAction dpReportAction = (DeliverPutExtAction) action;
                    // The stored order may still carry an empty id if the order-id result is late,
                    // or be null if no purchase step stored one.
                    dpReportAction.setOrderInfo(findPurchaseOrder(purchaseInfo));
                default:
                    super.proceed(params, index);
                    break;
                // Placed after default, but reached normally through its own label.
                case "ConsumeAction":
                    ConsumeAction consumeAction = (ConsumeAction) action;
                    // ConsumeAction passes through the report gate instead of going straight to
                    // the parent.
                    handleConsumeAction(consumeAction, params, index);
                    break;
            }
        } else {
            super.proceed(params, index);

        }
    }

    private void handleConsumeAction(ConsumeAction consumeAction, Object params, int index) {

        LogHelper.d(LOG_TAG2, "handleConsumeStart indexFlow=" + actionFlow);

        // The report step's result gates consumption. A missing result fails with 20040, and a
        // failure with non-zero status ends with that error. Success, or a failure with status 0,
        // still goes on to consume.
        int resultIndex = getFlowCode(index);
        // Example: consume at 6 with no flow code reads the report result from index 5.
        resultIndex = resultIndex == -1 ? index - 1 : resultIndex;
        BaseAction resultAction = actions.get(resultIndex);
        PurchaseResult result = resultAction.getPurchaseResult();
        if (resultAction.getPurchaseResult() == null) {
            notifyFailure(20040, "Error during purchase.");
        } else if (!result.isSuccess() && result.getStatus() != 0) {
            notifyError(result.getCode(), result.getMsg(), null);
        } else {
            // Only here does the consume step actually run.
            super.proceed(params, index);
        }
    }

    @Override
    protected void handleError(String step, int code, String msg, Map<String, Object> ext) {
        switch (step) {
            // A report error is not fatal; the chain moves on with the previous action's params.
            case "DeliverPutExtAction":
                try {
                    Object params = getPreviousAction().getParams();
                    LogHelper.d(LOG_TAG2, "handleCallbackError continue next step. params:" + StringUtils.toLogString(params));
                    // Only the previous action's params are reused; the error code, message and
                    // ext are not passed on.
                    proceed(params);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    // On a ClassCastException the error is handled the parent's way instead.
                    super.handleError(step, code, msg, ext);
                }
                break;
            case "ConsumeAction":
                // Consume errors are reconciled with the report result instead of failing the
                // chain outright.
                handleConsumeError(code, msg, ext);
                break;
            default:
                super.handleError(step, code, msg, ext);
        }
    }

    @Override
    protected void handleFailed(String step, int code, String msg, Map<String, Object> ext) {
        switch (step) {
            // A report failure jumps straight to the ConsumeAction step with the report's params.
            // The consume handlers later still check the report's result.
            case "DeliverPutExtAction":
                BaseAction action = getPreviousAction();
                DeliverPutExtAction reportAction = (DeliverPutExtAction) action;
                try {
                    Object params = reportAction.getParams();
                    // The report step's params, not the failure's, go on to consume.
                    int consumeActionIndex = indexOfAction("ConsumeAction");
                    proceed(params, consumeActionIndex);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    // If the jump throws ClassCastException, the purchase ends with the previous
                    // action's recorded code and message.
                    notifyFailure(action.getPurchaseResult().getCode(), action.getPurchaseResult().getMsg());
                }
                break;
            case "ConsumeAction":
                // Consume failure and consume error take one path, so a successful report
                // overrides either.
                handleConsumeError(code, msg, ext);
                break;
            default:
                super.handleFailed(step, code, msg, ext);
        }
    }

    @Override
    protected void handleResult(String step, PurchaseResult cr, Object params) {
        switch (step) {
            case "GetOrderIdAsyncAction":
                handleGetOrderIdResult(cr);
                break;
            // After a successful report, jump to ConsumeAction instead of the next listed step.
            case "DeliverPutExtAction":
                try {
                    // The report's params go on unchanged, and handleConsumeAction then rereads
                    // the report result before consuming.
                    proceed(params, indexOfAction("ConsumeAction"));
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    // If the jump throws ClassCastException, the report's result is sent as the
                    // overall success.
                    notifySuccess(cr.getResult());
                }
                break;
            case "ConsumeAction":
                // The outcome comes from handleConsumeResult, which checks the report step's
                // result before this one.
                handleConsumeResult(cr);
                break;
            default:
                super.handleResult(step, cr, params);
                break;
        }
    }
}
