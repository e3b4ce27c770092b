/*
 * Resolves product details for the chain's purchase product ID and passes them on, preferring
 * cached copies and retrying the store query once. run notifies the listener and checks the
 * in-memory cache; a hit calls proceed directly, a miss calls queryProduct, which asks the
 * purchase client. A success saves the details to the file cache before proceeding, while a
 * failure or error goes to onQueryFailed, which retries once using retryTimes, then tries the file
 * cache, and only then calls finished with status 0. Every outcome calls queryProductEnd on the
 * listener before proceed, finished or exceptionCallback.
 */
package com.valtelin.sdk.action;

import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.cache.ProductCacheUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;

/**
 * 商品订单查询
 */
public class QueryAction extends BaseAction<Object, PurchaseResult<PurchaseProductDetails>> {
    public static final String ACTION_NAME = "QueryAction";
    /**
     * Shared by queryProduct's callbacks and onQueryFailed; 0 means the single retry is still
     * available, and the value is also appended to failure logs.
     */
    protected int retryTimes;

    public QueryAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(Chain chain, Object object) {
        LogHelper.i(ACTION_NAME, "queryInventory params:" + StringUtils.format(object));
        // Assumes every Chain passed in is an ActionChain, whose listener, purchaseInfo, cache
        // settings and purchase client the steps below read.
        final com.valtelin.sdk.chain.ActionChain actionChain = (com.valtelin.sdk.chain.ActionChain) chain;
        {
            com.valtelin.sdk.purchase.listener.PurchaseListener adapter = actionChain.listener;
            if (adapter != null) {
                adapter.queryProductStart(actionChain.purchaseInfo.getProductId());
            }
        }

        LogHelper.i(ACTION_NAME, "ProductCacheSettings=" + StringUtils.format(actionChain.getCacheSettings()));
        // A memory hit skips the store query and also the file-cache write done by
        // onQuerySucceeded.
        PurchaseProductDetails productDetails = ProductCacheUtils.getProductDetailsFromMemory(actionChain.getCacheSettings(), actionChain.purchaseInfo.getProductId());
        if (productDetails != null) {
            {
                com.valtelin.sdk.purchase.listener.PurchaseListener adapter = actionChain.listener;
                if (adapter != null) {
                    adapter.queryProductEnd(1, "SUCCESS", productDetails);
                }
            }
            LogHelper.i(ACTION_NAME, "querySuccess get from memory productDetails=" + productDetails.toString());
            // Same hand-off through proceed as the file-cache and store-success paths, rather than
            // ending with finished.
            actionChain.proceed(productDetails);
            return;
        }

        queryProduct(actionChain);
    }

    private void queryProduct(final ActionChain realChain) {
        try {
            // A retry re-enters this method with a fresh callback; both onFailure and onError
            // route to onQueryFailed, and onError's support map is dropped.
            realChain.purchaseClient.fetchProductDetails(realChain.getContext(), realChain.purchaseInfo.getProductId(), new PurchaseListener<PurchaseProductDetails>() {
                @Override
                public void onSuccess(PurchaseProductDetails productDetails) {
                    LogHelper.w(ACTION_NAME, "queryInventory onSuccess " + StringUtils.format(productDetails));
                    onQuerySucceeded(realChain, productDetails);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    // The message with the retry count only goes to the log; onQueryFailed
                    // receives the raw errorMsg.
                    String message = errorMsg + " retryTimes=" + retryTimes;
                    LogHelper.w(ACTION_NAME, "queryInventory onFailure[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + message);
                    onQueryFailed(realChain, statusCode, errorMsg);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> support) {
                    String message = errorMsg + " retryTimes=" + retryTimes;
                    LogHelper.w(ACTION_NAME, "queryInventory onError[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + message);
                    onQueryFailed(realChain, statusCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "queryInventory onCancel[" + realChain.purchaseInfo.getProductId() + "]");
                    {
                        com.valtelin.sdk.purchase.listener.PurchaseListener adapter = realChain.listener;
                        if (adapter != null) {
                            // Cancel is neither retried nor answered from the file cache; the
                            // listener gets 20010 while the chain gets -1 for both status and
                            // code.
                            adapter.queryProductEnd(20010, "CANCEL", null);
                        }
                    }

                    realChain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            {
                com.valtelin.sdk.purchase.listener.PurchaseListener adapter = realChain.listener;
                if (adapter != null) {
                    adapter.queryProductEnd(20010, e.toString(), null);
                }
            }
            // A thrown exception is not retried either and is reported with 20010 through the base
            // class.
            exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, 20010, e);
        }
    }

    protected void onQueryFailed(ActionChain realChain, int statusCode, String errorMsg) {
        // Trace: the first failure sees 0, raises it to 1 and queries again; if that second query
        // fails, retryTimes is 1, so control falls through to the file cache.
        if (retryTimes == 0) {
            retryTimes++;
            LogHelper.i(ACTION_NAME, "queryFailure retry again!!");
            queryProduct(realChain);
            return;
        }

        //读取缓存
        PurchaseProductDetails productDetails = ProductCacheUtils.getProductDetailsFromFile(realChain.getContext(), realChain.getCacheSettings(), realChain.purchaseInfo.getProductId());
        if (productDetails != null) {
            LogHelper.i(ACTION_NAME, "queryFailure use file cache productDetails=" + productDetails.toString());
            {
                com.valtelin.sdk.purchase.listener.PurchaseListener adapter = realChain.listener;
                if (adapter != null) {
                    adapter.queryProductEnd(1, "SUCCESS", productDetails);
                }
            }
            realChain.proceed(productDetails);
            return;
        }

        String status = "[ code = " + statusCode + " ] " + errorMsg;
        LogHelper.w(ACTION_NAME, "queryInventory onError msg = " + status);
        {
            com.valtelin.sdk.purchase.listener.PurchaseListener adapter = realChain.listener;
            if (adapter != null) {
                // The listener gets 20010 with the raw message while the chain gets the store's
                // statusCode; the bracketed status string is only logged.
                adapter.queryProductEnd(20010, errorMsg, null);
            }
        }
        realChain.finished(ACTION_NAME, 0, statusCode, errorMsg, null);
    }

    protected void onQuerySucceeded(ActionChain realChain, PurchaseProductDetails productDetails) {
        // Details that come back null count as a failure with code 20010, without the retry or
        // file-cache fallback used by onQueryFailed.
        if (productDetails == null) {
            String status = "query inventory error! productDetails is null";
            LogHelper.w(ACTION_NAME, status);
            {
                com.valtelin.sdk.purchase.listener.PurchaseListener adapter = realChain.listener;
                if (adapter != null) {
                    adapter.queryProductEnd(20010, status, null);
                }
            }
            realChain.finished(ACTION_NAME, 0, 20010, status, null);
            return;
        }

        {
            com.valtelin.sdk.purchase.listener.PurchaseListener adapter = realChain.listener;
            if (adapter != null) {
                adapter.queryProductEnd(1, "SUCCESS", productDetails);
            }
        }
        LogHelper.i(ACTION_NAME, "querySuccess retryTimes=" + retryTimes + " productDetails=" + productDetails.toString());

        // Saving before proceed keeps the file cache current for the fallback in onQueryFailed on
        // later failed queries.
        ProductCacheUtils.saveProductDetailsToFile(realChain.getContext(), realChain.getCacheSettings(), realChain.purchaseInfo.getProductId(), productDetails);
        realChain.proceed(productDetails);
    }
}
