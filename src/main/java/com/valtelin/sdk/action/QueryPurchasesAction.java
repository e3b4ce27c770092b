/*
 * Queries the store for purchases of the chain's current product and decides whether the chain
 * goes on. run tells the chain's status listener that the query started, then asks the purchase
 * client for purchases of purchaseInfo's product id. Each outcome goes to queryPurchaseEnd, then
 * to finished or proceed. Failure, error, cancel and exceptions all report code 20009 to the
 * listener. Only handleSuccess can move the chain forward, and only when at least one purchase
 * came back.
 */
package com.valtelin.sdk.action;

import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.util.StringUtils;

import java.util.List;
import java.util.Map;

@Deprecated
public class QueryPurchasesAction extends
        BaseAction<Object, ActionResult<List<StorePurchaseData>>> {
    /**
     * Logs and every finished call use this name rather than the class name.
     */
    public static final String ACTION_NAME = "CheckPurchasesAction";

    public QueryPurchasesAction(String name) {
        super(name);
    }

    @Override
    public void run(BaseAction.Chain chain, final Object params) {
        LogHelper.i(ACTION_NAME, "CheckPurchasesAction params:"
                + StringUtils.toJson(params));

        final ActionChain realChain = (ActionChain) chain;

        com.valtelin.sdk.purchase.listener.PurchaseListener purchaseListener = realChain.listener;
        if (purchaseListener != null) {
            // queryPurchaseStart runs before the try and receives purchaseInfo even when it is
            // null; the getProductId call inside the try then throws and is handled by the catch
            // block.
            purchaseListener.queryPurchaseStart(realChain.purchaseInfo);
        }

        try {

            realChain.purchaseClient.queryPurchases(
                    realChain.getContext(), realChain.purchaseInfo.getProductId(),
                    new PurchaseListener<List<StorePurchaseData>>() {

                        // Each callback reports to the listener before it ends or advances the
                        // chain, so queryPurchaseEnd always comes before any later chain step
                        // starts.
                        @Override
                        public void onSuccess(List<StorePurchaseData> datas) {
                            handleSuccess(realChain, datas, params);
                        }

                        // Failure finishes with status 0 and the client's own errorCode, while the
                        // listener sees 20009 and no data.
                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            LogHelper.e(ACTION_NAME, "CheckPurchasesAction error = "
                                    + errorMsg);
                            com.valtelin.sdk.purchase.listener.PurchaseListener purchaseListener = realChain.listener;
                            if (purchaseListener != null) {
                                purchaseListener.queryPurchaseEnd(20009, errorMsg, null);
                            }
                            realChain.finished(ACTION_NAME, 0,
                                    errorCode, errorMsg, null);
                        }

                        // Error differs from failure only in finishing with status 2 and
                        // forwarding extra.
                        @Override
                        public void onError(int code, String errorMsg,
                                Map<String, Object> extra) {
                            LogHelper.e(ACTION_NAME, "CheckPurchasesAction error = "
                                    + errorMsg);
                            com.valtelin.sdk.purchase.listener.PurchaseListener purchaseListener = realChain.listener;
                            if (purchaseListener != null) {
                                purchaseListener.queryPurchaseEnd(20009, errorMsg, null);
                            }
                            realChain.finished(ACTION_NAME, 2,
                                    code, errorMsg, extra);
                        }

                        // Cancel finishes with -1 as both status and code.
                        @Override
                        public void onCancel() {
                            LogHelper.w(ACTION_NAME, "CheckPurchasesAction onCancel!!!!");
                            com.valtelin.sdk.purchase.listener.PurchaseListener purchaseListener = realChain.listener;
                            if (purchaseListener != null) {
                                purchaseListener.queryPurchaseEnd(20009, "CANCEL", null);
                            }
                            realChain.finished(ACTION_NAME, -1,
                                    -1, "CANCEL", null);
                        }
                    });
        } catch (Exception e) {
            // exceptionCallback ends the chain with code 20009 after the listener has been told.
            e.printStackTrace();
            purchaseListener = realChain.listener;
            if (purchaseListener != null) {
                purchaseListener.queryPurchaseEnd(20009, e.toString(), null);
            }

            exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, 20009, e);
        }
    }

    /**
     * Example: with two purchases, the listener gets both with code 1, and proceed then hands the
     * same list to the next action. With a null or empty list, the stored result holds that list
     * and finished runs with status 1 and code 1 but the message "you don't own any product.", so
     * owning nothing counts as success rather than error.
     */
    private void handleSuccess(ActionChain realChain, List<StorePurchaseData> datas,
            Object params) {
        com.valtelin.sdk.purchase.listener.PurchaseListener purchaseListener = realChain.listener;
        if (purchaseListener != null) {
            purchaseListener.queryPurchaseEnd(1, "SUCCESS", datas);
        }

        LogHelper.i(ACTION_NAME, "CheckPurchasesAction success storePurchaseDatas:"
                + StringUtils.toJson((Object) datas));

        if (datas != null && datas.size() != 0) {
            realChain.proceed(datas);
            return;
        }
        String errorMsg = "you don't own any product.";
        LogHelper.w(ACTION_NAME, errorMsg);
        setPurchaseResult(new ActionResult<>(1, 1, "SUCCESS", true, datas));
        realChain.finished(ACTION_NAME, 1, 1, errorMsg, null);
    }
}
