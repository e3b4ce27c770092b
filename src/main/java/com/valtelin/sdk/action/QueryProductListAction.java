/*
 * Queries the details of the constructor's product IDs for one purchase type through the chain's
 * purchaseClient; the run input is not used. A non-empty answer is cached in memory and then
 * turned into a JSONObject that maps each product ID to that detail's Gson JSON string, and this
 * JSONObject becomes the purchase result. Store errors finish with status 0 and the store's code,
 * cancel finishes with -1, an empty answer finishes with status 0 and a type-based code, and
 * exceptions finish with status 2. The listener, when set, is told queryProductListStart and then
 * queryProductListEnd before each finish.
 */
package com.valtelin.sdk.action;

import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.cache.ProductCacheUtils;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QueryProductListAction
    extends BaseAction<Object, PurchaseResult<JSONObject>>
{
    private static final String TAG = "QueryProductListAction";
    public static final String ACTION_NAME = "QueryProductListAction";
    /**
     * Purchase type 1 selects error code 20010; any other value selects 20011.
     */
    private int purchaseType;
    private List<String> productIds;

    public QueryProductListAction(String name, int purchaseType, List<String> productIds)
    {
        super(name);
        this.purchaseType = purchaseType;
        this.productIds = productIds;
    }

    @Override
    public void run(BaseAction.Chain chain, Object object)
    {
        final com.valtelin.sdk.chain.ActionChain realChain = (com.valtelin.sdk.chain.ActionChain)chain;
        com.valtelin.sdk.purchase.listener.PurchaseListener chainListener = realChain.listener;
        if (chainListener != null) {
            chainListener.queryProductListStart(this.productIds);
        }
        try
        {
            // Logs the cache settings that handleProductList later uses to store the list.
            LogHelper.i(TAG, "ProductCacheSettings=" + StringUtils.stringify(realChain.getCacheSettings()));
            realChain.purchaseClient.queryProductDetails(realChain.getContext(), this.purchaseType, this.productIds, new PurchaseListener<List<PurchaseProductDetails>>()
            {
                @Override
                public void onCancel()
                {
                    if (realChain.listener != null)
                    {
                        // The listener gets the type-based code, but the chain finishes with
                        // status -1 and code -1.
                        int errorCode = QueryProductListAction.this.purchaseType == 1 ? 20010 : 20011;
                        realChain.listener.queryProductListEnd(errorCode, "CANCEL", null);
                    }
                    realChain.finished("QueryProductListAction", -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> map)
                {
                    LogHelper.w(TAG, "getSkuDetails onError statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    // Both onError and onFailure end in handleQueryError; the extras map from
                    // onError is not forwarded.
                    QueryProductListAction.this.handleQueryError(realChain, statusCode, errorMsg);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg)
                {
                    LogHelper.w(TAG, "getSkuDetails onFailure statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    QueryProductListAction.this.handleQueryError(realChain, statusCode, errorMsg);
                }

                @Override
                public void onSuccess(List<PurchaseProductDetails> detailsList)
                {
                    QueryProductListAction.this.handleProductList(realChain, detailsList);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Same type-based choice as in onCancel: 1 gives 20010 and anything else gives 20011.
            int errorCode = (this.purchaseType == 1) ? 20010 : 20011;
            com.valtelin.sdk.purchase.listener.PurchaseListener eventAdapter = realChain.listener;
            if (eventAdapter != null) {
                eventAdapter.queryProductListEnd(errorCode, e.toString(), null);
            }
            exceptionCallback(realChain.getContext(), realChain, "QueryProductListAction", errorCode, e);
        }
    }

    /**
     * Forwards the store's statusCode, not 20010 or 20011, to both the listener and the finish,
     * with status 0.
     */
    protected void handleQueryError(com.valtelin.sdk.chain.ActionChain realChain, int statusCode, String errorMsg)
    {
        com.valtelin.sdk.purchase.listener.PurchaseListener chainListener = realChain.listener;
        if (chainListener != null) {
            chainListener.queryProductListEnd(statusCode, errorMsg, null);
        }
        String logMsg = "[ code = " + statusCode + " ] " + errorMsg;
        LogHelper.w(TAG, "getSkuDetails onError msg = " + logMsg);
        realChain.finished("QueryProductListAction", 0, statusCode, errorMsg, null);
    }

    protected void handleProductList(com.valtelin.sdk.chain.ActionChain realChain, List<PurchaseProductDetails> productDetails)
    {
        // A null or empty list counts as a failure; e.g. type 2 with an empty answer finishes with
        // status 0 and code 20011.
        if ((productDetails == null) || (productDetails.size() == 0))
        {
            LogHelper.w(TAG, "getSkuDetails error! JSONObject is null");
            int errorCode = this.purchaseType == 1 ? 20010 : 20011;
            com.valtelin.sdk.purchase.listener.PurchaseListener eventAdapter = realChain.listener;
            if (eventAdapter != null) {
                eventAdapter.queryProductListEnd(errorCode, "getSkuDetails error! JSONObject is null", null);
            }
            realChain.finished("QueryProductListAction", 0, errorCode, "getSkuDetails error! JSONObject is null", null);
            return;
        }
        com.valtelin.sdk.purchase.listener.PurchaseListener eventAdapter = realChain.listener;
        if (eventAdapter != null) {
            eventAdapter.queryProductListEnd(1, "SUCCESS", productDetails);
        }
        // The list is cached before the JSON is built, so it is stored even when some entries then
        // fail to serialize.
        ProductCacheUtils.saveProductDetailsListToMemory(realChain.getCacheSettings(), productDetails);
        buildProductJson(productDetails, realChain);
    }

    /**
     * Each value is a JSON string rather than a nested object; a repeated product ID keeps the
     * later entry because put replaces it, and an entry whose serialization or put throws is
     * logged and left out while the loop goes on.
     */
    private void buildProductJson(List<PurchaseProductDetails> productDetails, com.valtelin.sdk.chain.ActionChain realChain) {
        JSONObject jsonObject = new JSONObject();
        for (PurchaseProductDetails detail : productDetails) {
            try {
                String info = GsonProvider.getGson().toJson(detail);
                String productId = detail.getProductId();
                jsonObject.put(productId, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The result is stored before finished so the chain can read it when the step ends.
        this.setPurchaseResult((new PurchaseResult<>(1, 1, "SUCCESS", true, jsonObject)));
        realChain.finished("QueryProductListAction", 1, 1, "SUCCESS", null);
    }
}
