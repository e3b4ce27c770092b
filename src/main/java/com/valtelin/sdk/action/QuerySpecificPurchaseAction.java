/*
 * Checks whether the chain's current product appears among the store's purchases and ends the
 * chain with a Bundle result. run records purchaseInfo's product id in productId and queries the
 * purchase client. On success, handleResult copies the matching purchase into a Bundle, which
 * finishWithBundle stores as the ActionResult. This action never calls proceed and notifies no
 * status listener. Failure, error and cancel finish with statuses 0, 2 and -1.
 */
package com.valtelin.sdk.action;

import android.os.Bundle;

import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.util.StringUtils;

import java.util.List;
import java.util.Map;

@Deprecated
public class QuerySpecificPurchaseAction extends
        BaseAction<Object, ActionResult<Bundle>> {
    public static final String SPECIFIC_ACTION_NAME = "CheckSpectificPurchaseAction";
    /**
     * Set at the start of each run and read later by handleResult inside the asynchronous
     * callback; a second run before the first callback arrives would overwrite it.
     */
    private String productId;

    public QuerySpecificPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(BaseAction.Chain chain, final Object params) {
        LogHelper.i(SPECIFIC_ACTION_NAME, "querySpectificPurchase object="
                + StringUtils.toJson(params));
        final ActionChain realChain = (ActionChain) chain;
        // If purchaseInfo is null, this line throws before the try, so the exception reaches the
        // caller of run instead of exceptionCallback.
        this.productId = realChain.purchaseInfo.getProductId();

        try {
            realChain.purchaseClient.queryPurchases(
                    realChain.getContext(), realChain.purchaseInfo.getProductId(),
                    new PurchaseListener<List<StorePurchaseData>>() {

                        @Override
                        public void onSuccess(List<StorePurchaseData> storePurchaseDataList) {
                            LogHelper.i(SPECIFIC_ACTION_NAME, "querySpectificPurchase onSuccess!!! storePurchaseDataList="
                                    + StringUtils.toJson((Object) storePurchaseDataList));
                            handleResult(realChain, storePurchaseDataList, params);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            LogHelper.e(SPECIFIC_ACTION_NAME, "querySpectificPurchase error = "
                                    + errorMsg);
                            realChain.finished(SPECIFIC_ACTION_NAME, 0,
                                    errorCode, errorMsg, null);

                        }

                        @Override
                        public void onError(int errorCode, String errorMsg, Map<String, Object> extra) {
                            LogHelper.e(SPECIFIC_ACTION_NAME, "querySpectificPurchase error = "
                                    + errorMsg);
                            realChain.finished(SPECIFIC_ACTION_NAME, 2,
                                    errorCode, errorMsg, extra);
                        }

                        @Override
                        public void onCancel() {
                            LogHelper.w(SPECIFIC_ACTION_NAME, "querySpectificPurchase onCancel!!!");
                            realChain.finished(SPECIFIC_ACTION_NAME, -1,
                                    -1, "CANCEL", null);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            exceptionCallback(realChain.getContext(), realChain, SPECIFIC_ACTION_NAME, 20009, e);
        }
    }

    /**
     * Example: with productId "p1" and purchases for "p2" then "p1", the bundle ends up holding
     * only the p1 entry under STORE_PURCHASE_DATA; if several entries match, the last one
     * overwrites the rest. A list with no match, or a null or empty list, leaves the bundle empty,
     * yet every path finishes with status 1 and code 1, so only the bundle's contents show whether
     * the product was found.
     */
    private void handleResult(ActionChain realChain, List<StorePurchaseData> storePurchaseDatas, Object params) {
        LogHelper.i(SPECIFIC_ACTION_NAME, "querySpectificPurchase success!!!storePurchaseDatas="
                + StringUtils.toJson((Object) storePurchaseDatas));

        String errorMsg = "you have not purchased the product. id=" + productId;
        Bundle bundle = new Bundle();

        if (storePurchaseDatas != null && storePurchaseDatas.size() != 0) {
            for (StorePurchaseData storePurchaseData : storePurchaseDatas) {
                if (storePurchaseData.getProductId().equals(productId)) {
                    bundle.putSerializable("STORE_PURCHASE_DATA", storePurchaseData);
                }
            }

            finishWithBundle(realChain, "SUCCESS", bundle);
            return;
        }
        LogHelper.w(SPECIFIC_ACTION_NAME, errorMsg);
        finishWithBundle(realChain, errorMsg, bundle);
    }

    /**
     * Every call stores a success ActionResult wrapping the bundle and finishes with status 1,
     * code 1 and "SUCCESS".
     */
    private void finishWithBundle(ActionChain realChain, String msg, Bundle bundle) {
        setPurchaseResult(new ActionResult<>(1, 1, "SUCCESS", true, bundle));
        realChain.finished(SPECIFIC_ACTION_NAME, 1,
                1, "SUCCESS", null);
    }
}
