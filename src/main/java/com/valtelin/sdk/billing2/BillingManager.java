/*
 * Wraps the Play Billing client in callback-style calls for connecting, querying products and
 * purchases, launching a purchase, and consuming or acknowledging purchases. Every public request
 * builds a BillingTask and hands it to executeServiceRequest. That method runs the task at once
 * when the client is ready and connected; otherwise it creates the client if needed and starts a
 * BillingServiceConnection, which runs the task once setup finishes. Each task calls the client
 * asynchronously, and the response goes to an on...Finished handler that first asks retryIfNeeded
 * whether to rerun the same task, and only then reports to the caller's PurchaseListener. Purchase
 * outcomes arrive separately through onPurchasesUpdated, which uses the listener and product saved
 * by launchPurchaseFlow. The shared fields billingClient, serviceConnection, currentTask,
 * appContext and retryCounts tie these paths together, and destroy resets them all.
 */
package com.valtelin.sdk.billing2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.PackageUtil;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.purchaselistener.PurchaseListener;
import com.valtelin.sdk.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the purchases-updated listener on every client it builds, so purchase-flow results
 * from whichever client is current come back to onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManagerV7";
    /**
     * Task tags name the kind of request. Retry counts are keyed by tag, so all requests of one
     * kind share a single retry budget per response code, and onPurchasesUpdated uses
     * LAUNCH_FLOW_TAG to recognise a pending purchase flow.
     */
    private static final String INIT_TASK_TAG = "INIT_TASK";
    private static final String SUBS_SUPPORT_TAG = "SUBS_SUPPORT_TAG";
    private static final String QUERY_PRODUCT_TASK = "QUERY_PRODUCT_TASK";
    private static final String QUERY_PURCHASE_TASK = "QUERY_PURCHASE_TASK";
    private static final String QUERY_PRODUCTLIST_TAG = "QUERY_PRODUCTLIST_TAG";
    private static final String LAUNCH_FLOW_TAG = "LAUNCH_FLOW_TASK";
    private static final String ACKNOWLEDGE_TAG = "ACKNOWLEDGE_TAG";
    private static final String CONSUME_TAG = "CONSUME_TASK";
    private static final String SHOW_IN_APP_MESSAGES_TAG = "SHOW_IN_APP_MESSAGES_TAG";
    /**
     * Locally chosen response code used by INTERNAL_ERROR_RESULT. isRetryableError lists it, and
     * because RETRY_LIMITS has no entry for it, shouldRetry gives it the default budget of one
     * retry.
     */
    private static final int INTERNAL_ERROR_CODE = -101;
    private static final String GET_BILLING_CONFIG_TAG = "GET_BILLING_CONFIG_TAG";
    /**
     * Passed to onSuccess by init when the client is already connected; StartConnectionTask also
     * reports 1 after a fresh successful setup, so callers cannot tell the two cases apart by
     * value.
     */
    private static final int ALREADY_SETUP_CODE = 1;

    // 定义每个错误类型的默认重试次数
    private static final SparseIntArray RETRY_LIMITS = new SparseIntArray();

    static {
        // Retries allowed per response code: a disconnection may be retried twice and a timeout
        // once. shouldRetry falls back to one retry for any other retryable code, such as
        // INTERNAL_ERROR_CODE.
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, 2);
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, 1);
    }

    /**
     * Fed into onProductDetailsFinished when queryProducts runs without a client and auto-retry is
     * on. Its debug message is non-empty, so once the retry budget is used up, the failure text
     * reads "[-101]An internal error occurred.".
     */
    private static final BillingResult INTERNAL_ERROR_RESULT = BillingResult.newBuilder()
            .setResponseCode(INTERNAL_ERROR_CODE)
            .setDebugMessage("An internal error occurred.")
            .build();
    public static final BillingResult PRODUCT_UNAVAILABLE_RESULT = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
            .setDebugMessage("Requested product is not available for purchase.")
            .build();

    private static final BillingResult DISCONNECTED_RESULT = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            .setDebugMessage("Service connection is disconnected.")
            .build();


    /**
     * Key passed to SignatureVerifier by verifyPurchaseSignature; set by init and reset by
     * destroy.
     */
    private String publicKey = "";
    /**
     * Package-visible and created lazily. init always builds a new client, while
     * executeServiceRequest builds one only when none exists and it is given a context.
     */
    BillingClient billingClient;
    /**
     * Holds either a ProductDetails or a SkuDetails. launchPurchaseFlow saves it so that
     * handlePurchase can check that an incoming purchase is for the product that was launched.
     */
    private Object productDetails;

    /**
     * Listener of the latest launchPurchaseFlow call. While it is null, onPurchasesUpdated only
     * logs. Several task failure paths also report through this field rather than through their
     * own listener.
     */
    PurchaseListener<Purchase> purchaseListener;


    /**
     * At most one live connection object. Replacing it always invalidates the previous one first,
     * so a setup callback that arrives late cannot run a stale task.
     */
    private BillingServiceConnection serviceConnection;
    /**
     * The most recently submitted task, set by executeServiceRequest and startServiceConnection.
     * onPurchasesUpdated reads it to decide whether a purchase result belongs to a launch flow
     * that may be retried.
     */
    private BillingTask currentTask = null;
    /**
     * Application context kept from the latest call that supplied one. It is used for resource
     * lookups and as the context when a retry re-submits a task.
     */
    private Context appContext;

    /**
     * Retry counts keyed by (task tag, response code). Counts only grow until destroy clears them,
     * so once a tag has used its budget for a code, later failures with that code are reported
     * without a retry.
     */
    private final Map<Pair<String, Integer>, Integer> retryCounts = new HashMap<>();



    /**
     * Builds a client on demand from appContext and reports whether the subscriptions feature
     * check returns OK. With neither a client nor a stored context it returns false without
     * checking anything.
     */
    @Deprecated
    private boolean areSubscriptionsSupported2() {
        if (billingClient == null) {
            if (appContext != null) {
                billingClient = BillingClient.newBuilder(appContext)
                        .enablePendingPurchases()
                        .setListener(this)
                        .build();
            } else {
                return false;
            }
        }
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogHelper.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Called by the BillingLibrary when new purchases are detected; typically in response to a user action.
     *
     * @param billingResult Result of the purchase.
     * @param purchases     List of updated purchases if present.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogHelper.d(TAG, "Purchase Updated. Response code: " + billingResult.getResponseCode());
        String errorMessage;
        LogHelper.d(TAG, "Purchase Updated. Response msg: " + billingResult.getDebugMessage());
        LogHelper.d(TAG, "Purchase Updated. purchases list: " + StringUtils.toLogString((Object) purchases));
        // Only the launch flow retries here: when the current task carries LAUNCH_FLOW_TAG and the
        // result is retryable, the flow is re-submitted and this update is not reported. With no
        // listener the whole update is only logged.
        if (purchaseListener != null) {
            // 检查是否需要重试
            if (currentTask != null && LAUNCH_FLOW_TAG.equals(currentTask.getTag())
                    && retryIfNeeded(currentTask, billingResult)) {
                return;
            }

            // Error text prefers the library's debug message and falls back to
            // BillingError.messageFor. For example, code 1 with an empty debug message becomes
            // "[1]" followed by messageFor(1), and is reported with code 10005.
            if (!isBillingResultOk(billingResult)) {
                errorMessage = StringUtils.isNotEmpty(billingResult.getDebugMessage())
                        ? billingResult.getDebugMessage()
                        : BillingError.messageFor(billingResult.getResponseCode());
                errorMessage = "[" + billingResult.getResponseCode() + "]" + errorMessage;
                LogHelper.w(TAG, "Purchase Updated. billingResult is failed!!! msg=" + errorMessage);
                purchaseListener.onFailure(10005, errorMessage);
            } else {
                // An OK result that carries no purchases is still reported as a failure, with the
                // text of the r1_gp_billing_exception string resource.
                if (purchases == null || purchases.size() == 0) {
                    LogHelper.w(TAG, "Purchase Updated. billingResult is failed!!! purchases list is empty!!!");
                    errorMessage = getLocalizedError("r1_gp_billing_exception");
                    purchaseListener.onFailure(10005, errorMessage);
                } else {
                    // Each purchase is checked and reported on its own, so one update that carries
                    // several purchases can call the listener several times.
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            }
        }
    }

    /**
     * Connected means this connection's setup finished OK and no disconnect has been reported
     * since. The flag is independent of billingClient.isReady, which executeServiceRequest also
     * checks.
     */
    private boolean isServiceConnected() {
        return serviceConnection != null && serviceConnection.connected;
    }

    public void queryUserSubscriptions(Context context, PurchaseListener<List<Purchase>> listener) {
        queryPurchases(context, BillingClient.ProductType.SUBS, listener);
    }

    /**
     * Invalidating before dropping the reference makes the old connection ignore a setup callback
     * that is still in flight, so its pending task never runs.
     */
    private void disposeServiceConnection() {
        if (serviceConnection != null) {
            serviceConnection.invalidate();
            serviceConnection = null;
        }
    }

    public void queryInAppPurchases(Context context, PurchaseListener<List<Purchase>> listener) {
        queryPurchases(context, BillingClient.ProductType.INAPP, listener);
    }

    /**
     * Query for purchases.
     *
     * @param billingType subs for subscription, inapp for in-app items
     * @param listener callback to receive the query result.
     */
    private void queryPurchases(Context context, final String billingType, final PurchaseListener<List<Purchase>> listener) {
        LogHelper.i(TAG, context, billingType, listener);
        // Keeps the application context rather than the caller's, so no Activity is held in this
        // field; a null context leaves the previously stored one in place.
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        // The task carries the listener and product type through reconnection and any retries.
        QueryPurchasesTask runnable = new QueryPurchasesTask(QUERY_PURCHASE_TASK, listener, billingType);
        executeServiceRequest(context, runnable);
    }

    public void init(final Context context, String googleApiKey, final PurchaseListener<Integer> listener) {
        // Returns early only when all three agree: a client exists, the current connection
        // reported a successful setup, and the client says it is ready.
        if (billingClient != null && isServiceConnected() && billingClient.isReady()) {
            LogHelper.d(TAG, "Already setup.");
            listener.onSuccess(ALREADY_SETUP_CODE);
            return;
        }

        LogHelper.d(TAG, "Creating Billing client.");
        // No client can be built without a context. getLocalizedError(null) returns its fixed
        // fallback text, since no resource name is given.
        if (context == null) {
            LogHelper.e(TAG, "init failed!!! context is null");
            listener.onFailure(10003, getLocalizedError(null));
            return;
        }
        appContext = context.getApplicationContext();

        this.publicKey = googleApiKey;
        // Always builds a fresh client, even when one exists but failed one of the readiness
        // checks above.
        billingClient = BillingClient.newBuilder(appContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        LogHelper.d(TAG, "Starting setup.");
        // Establish a connection to Google Play.
        StartConnectionTask runnable = new StartConnectionTask(INIT_TASK_TAG, listener, context);
        // Calls startServiceConnection directly rather than going through executeServiceRequest,
        // so a new connection attempt is always made.
        startServiceConnection(runnable);
    }

    public void consumePurchases(Context context, List<Purchase> purchases, PurchaseListener<Map<String, Object>> listener) {
        LogHelper.i(TAG, context, purchases, listener);
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        // These three containers are shared by every task in the batch and are filled in as each
        // consume completes.
        final Map<Purchase, BillingError> consumeFailMap = new HashMap<>();
        final List<Purchase> consumeSuccList = new ArrayList<>();
        final Map<String, Object> consumeResult = new HashMap<>();
        // Starts one consume per purchase without waiting for the previous one; the lastone flag
        // marks the entry whose completion triggers the combined report. An empty list starts
        // nothing and never calls the listener.
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            consumeNextPurchase(context, purchase, consumeFailMap, consumeSuccList, consumeResult, i == purchases.size() - 1, listener);
        }
    }

    private void logPlayServicesInfo(Context context, int responseCode) {
        // Only for BILLING_UNAVAILABLE: logs whether Play services are available, together with
        // the Play Store and Play services versions.
        if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            LogHelper.d(TAG, "google play service is " + isPlayServicesAvailable(context)
                    + "，谷歌商店版本=" + PackageUtil.getGooglePlayStoreVersion(context)
                    + "，谷歌服务版本=" + PackageUtil.getGooglePlayServicesVersion(context));
        }
    }

    private boolean isPlayServicesAvailable(Context context) {
        // Any status other than ConnectionResult.SUCCESS counts as unavailable.
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return result == ConnectionResult.SUCCESS;
    }

    private void startServiceConnection(final BillingTask runnable) {
        // The task becomes current before anything else. With no client it runs straight away, so
        // the task's own null-client check reports the failure; otherwise it waits for
        // onBillingSetupFinished on the new connection.
        currentTask = runnable;
        if (billingClient == null) {
            LogHelper.d(TAG, "startServiceConnection failed because the billClient is null!!!. the next task is " + runnable.getTag());
            if (currentTask != null) {
                currentTask.run();
            }
        } else {
            // Must come before the new connection is created: the old object is marked invalid, so
            // if its setup callback arrives later, its pending task is dropped instead of run.
            disposeServiceConnection();
            serviceConnection = new BillingServiceConnection(runnable);
            billingClient.startConnection(serviceConnection);
        }
    }

    private void consumeNextPurchase(final Context context, final Purchase purchase, final Map<Purchase, BillingError> consumeFailMap
            , final List<Purchase> consumeSuccList
            , final Map<String, Object> consumeResult
            , final boolean lastone
            , final PurchaseListener<Map<String, Object>> listener) {
        LogHelper.d(TAG, "Start consume purchase flow.............");
        LogHelper.d(TAG, "Consume purchase flow. purchase:" + StringUtils.toLogString(purchase));
        // A null entry is never consumed. It is handed to onBatchConsumeFinished with null values,
        // which takes that method's null branch instead of adding anything to the batch
        // containers.
        if (null == purchase) {
            LogHelper.d(TAG, "Consume purchase flow. purchase is null!!!!");
            onBatchConsumeFinished(null, null, null, consumeFailMap, consumeSuccList, consumeResult, lastone, listener);
            return;
        }
        // Each entry becomes its own task, so each one goes through connection setup and the retry
        // check on its own.
        executeServiceRequest(context, new BatchConsumeTask(CONSUME_TAG, purchase, consumeFailMap, consumeSuccList, consumeResult, lastone, listener));
    }


    private void handlePurchase(Purchase purchase) {
        // Only the first product id of the purchase is compared.
        String purchaseSku = purchase.getProducts().get(0);
        // The expected id comes from whichever details type launchPurchaseFlow stored. When
        // productDetails is neither type, for example after destroy has set it to null, the id is
        // compared against an empty string.
        boolean sameItem = purchaseSku.equals(productDetails instanceof ProductDetails ? ((ProductDetails) productDetails).getProductId() : productDetails instanceof SkuDetails ? ((SkuDetails) productDetails).getSku() : "");
        if (sameItem) {
            // A failed signature check reports code 10005, with the purchase in the message, and
            // returns; such a purchase never reaches onSuccess.
            if (!verifyPurchaseSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                String errMsg = "Got a purchase: " + purchase + "; but signature is bad; please rechecked your RSA_KEY!!!";
                LogHelper.w(TAG, errMsg);
                purchaseListener.onFailure(10005, errMsg);
                return;
            }

            LogHelper.i(TAG, "Purchase Updated. onSuccess!!!");
            purchaseListener.onSuccess(purchase);
        } else {
            LogHelper.w(TAG, "handlePurchase purchase result purchaseSku not equals inAppProductDetails sku!!!");
            purchaseListener.onFailure(10005, PurchaseErrorType.SKU_MISMATCH.getMessage());
        }
    }

    /**
     * Query for purchases and call onQueryPurchasesFinished() after the query is complete.
     *
     * @param productType subs for subscription, inapp for in-app items
     * @param listener callback to receive the query result.
     */
    private void queryPurchasesAsync(BillingTask task, String productType, final PurchaseListener<List<Purchase>> listener) {
        // The task is passed into the response callback so that onQueryPurchasesFinished can
        // re-submit this exact task on a retryable error.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        billingClient.queryPurchasesAsync(
                params, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                        onQueryPurchasesFinished(task, billingResult, purchasesList, listener);
                    }
                }
        );
    }

    private void onQueryPurchasesFinished(BillingTask task, BillingResult billingResult, List<Purchase> list, PurchaseListener<List<Purchase>> purchaseListener) {
        LogHelper.i(TAG, "onQueryPurchasesFinished result=" + StringUtils.toLogString(billingResult));
        // Handles a null result from the library callback; no retry is attempted in this case.
        if (billingResult == null) {
            LogHelper.e(TAG, "onQueryPurchasesFinished result is null!");
            purchaseListener.onFailure(10004, getLocalizedError("r1_gp_query_exception"));
            return;
        }

        LogHelper.d(TAG, "Query Purchases Finished Response code:" + billingResult.getResponseCode());
        LogHelper.d(TAG, "Query Purchases Finished Response msg:" + billingResult.getDebugMessage());
        LogHelper.d(TAG, "Query Purchases Finished purchases:" + StringUtils.toLogString((Object) list));

        // The retry check comes before the OK check. When it re-submits the task, the listener is
        // not called now and only hears from the later attempt.
        if (retryIfNeeded(task, billingResult)) {
            return;
        }

        if (!isBillingResultOk(billingResult)) {
            String errorMsg = StringUtils.isNotEmpty(billingResult.getDebugMessage())
                    ? billingResult.getDebugMessage()
                    : BillingError.messageFor(billingResult.getResponseCode());
            errorMsg = "[" + billingResult.getResponseCode() + "]" + errorMsg;
            LogHelper.w(TAG, "onQueryPurchasesFinished failed!!!msg=" + errorMsg);
            purchaseListener.onFailure(10004, errorMsg);
            return;
        } else if (null == list || list.isEmpty()) {
            purchaseListener.onSuccess(new ArrayList<>(0));
        } else {
            purchaseListener.onSuccess(list);
        }
    }


    final void onBatchConsumeFinished(BillingResult billingResult, BillingTask task, final Purchase purchase
            , final Map<Purchase, BillingError> consumeFailMap
            , final List<Purchase> consumeSuccList
            , final Map<String, Object> consumeResult
            , final boolean lastone, final PurchaseListener<Map<String, Object>> purchaseListener) {

        LogHelper.i(TAG, billingResult, purchase, consumeFailMap, consumeSuccList, consumeResult, lastone, purchaseListener);
        if (purchase == null || billingResult == null) {
            LogHelper.e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            this.purchaseListener.onFailure(10006, getLocalizedError("r1_gp_consume_exception"));
            return;
        }

        // A retried consume keeps the same containers, so its entry is recorded only once, when a
        // result that will not be retried arrives.
        if (retryIfNeeded(task, billingResult)) {
            return;
        }

        // Every result that is not retried lands in exactly one container: OK goes to the success
        // list, anything else to the fail map with the BillingError for its code.
        if (isBillingResultOk(billingResult)) {
            consumeSuccList.add(purchase);
        } else {
            consumeFailMap.put(purchase, BillingError.fromResponseCode(billingResult.getResponseCode()));
        }
        // The batch listener is called once, when the task flagged lastone finishes. It receives
        // the shared containers, whatever they hold at that moment, under the keys
        // consume_fail_map and consume_succ_list.
        if (lastone) {
            consumeResult.put("consume_fail_map", consumeFailMap);
            consumeResult.put("consume_succ_list", consumeSuccList);
            purchaseListener.onSuccess(consumeResult);
        }
    }


    public void consumePurchase(final Context context, final Purchase purchase, final PurchaseListener<Purchase> listener) {
        LogHelper.d(TAG, "Start consume purchase flow.............");
        LogHelper.d(TAG, "Consume purchase flow. purchase:" + StringUtils.toLogString(purchase));
        // A null purchase is reported at once through onConsumeFinished's null branch with code
        // 10006; no connection is started and appContext is left unchanged.
        if (null == purchase) {
            LogHelper.d(TAG, "Consume purchase flow. purchase is null!!!!");
            onConsumeFinished(null, null, null, listener);
            return;
        }

        if (context != null) {
            appContext = context.getApplicationContext();
        }

        executeServiceRequest(context, new ConsumeTask(CONSUME_TAG, purchase, listener));
    }

    /**
     * Queries the details of the given products.
     *
     * @param itemType
     *     should be a {@link BillingClient.ProductType} const
     * @param listener callback to receive the query result.
     */
    public <T> void queryProductDetails(Context context, final List<String> skuList, final String itemType, final PurchaseListener<List<T>> listener) {
        LogHelper.i(TAG, context, skuList, itemType, listener);
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        // QueryProductDetailsTask turns off auto-retry for a missing client, unlike
        // querySkuDetails. T is not checked: the list holds SkuDetails or ProductDetails depending
        // on which query path queryProducts takes.
        QueryProductDetailsTask runnable = new QueryProductDetailsTask(QUERY_PRODUCT_TASK, skuList, itemType, listener);
        executeServiceRequest(context, runnable);
    }

    /**
     * Queries the details of the given products.
     *
     * @param task
     *     The "currentTask" object
     * @param useAutoRetry
     *     When {@code true}, a missing billing client is reported as an internal error so the request can be retried
     * @param productList
     *     String contain SKU product id , such as "books-001"
     * @param productType
     *     should be a {@link BillingClient.ProductType} const
     * @param listener callback to receive the query result.
     */
    final void queryProducts(BillingTask task, boolean useAutoRetry, final List<String> productList, final String productType
            , final PurchaseListener listener) {

        // With no client and useAutoRetry set, INTERNAL_ERROR_RESULT is routed into
        // onProductDetailsFinished so the normal retry path can re-submit the task, which may
        // build a client from appContext; otherwise it fails at once with code 10004.
        if (null == billingClient) {
            LogHelper.e(TAG, "queryProducts billingClient is null!");
            if (useAutoRetry) {
                onProductDetailsFinished(appContext, task, productList, productType, INTERNAL_ERROR_RESULT, null, listener);
            } else {
                listener.onFailure(10004, getLocalizedError("r1_gp_query_exception"));
            }
            return;
        }

        // Fall back to SkuDetails when ProductDetails is not supported
        if (billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            LogHelper.e(TAG, "queryProducts FEATURE_NOT_SUPPORTED PRODUCT_DETAILS");
            // This branch is taken only when the PRODUCT_DETAILS check answers
            // FEATURE_NOT_SUPPORTED; it uses the older SkuDetails query with the same ids and
            // type.
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(productList).setType(productType).build();
            billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // Both branches deliver to the same handler, so the element type of the list
                    // the listener gets depends on which branch ran.
                    onProductDetailsFinished(appContext, task, productList, productType, billingResult, skuDetailsList, listener);
                }
            });
        } else {
            // Reached for any feature-check code other than FEATURE_NOT_SUPPORTED, including other
            // errors; buildProductList gives every id the same product type.
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(buildProductList(productList, productType)).
                            build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            onProductDetailsFinished(appContext, task, productList, productType, billingResult, productDetailsList, listener);
                        }
                    }
            );
        }
    }


    final void onConsumeFinished(BillingResult billingResult, BillingTask task, final Purchase purchase, final PurchaseListener<Purchase> purchaseListener) {
        LogHelper.i(TAG, billingResult, purchase, purchaseListener);
        // A null purchase or result fails with code 10006 through the listener given to
        // consumePurchase, before any retry check.
        if (purchase == null || billingResult == null) {
            LogHelper.e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            purchaseListener.onFailure(10006, getLocalizedError("r1_gp_consume_exception"));
            return;
        }

        // Retryable codes re-submit the same ConsumeTask, and the listener is called only by the
        // final attempt.
        if (retryIfNeeded(task, billingResult)) {
            return;
        }

        if (isBillingResultOk(billingResult)) {
            purchaseListener.onSuccess(purchase);
        } else {
            BillingError billingError = BillingError.fromResponseCode(billingResult.getResponseCode());
            // Both the failure code and the text come from BillingError rather than from the raw
            // result: a response that BillingError maps to code c becomes onFailure(c, "[c]" + its
            // message).
            String excepMsg = "[" + billingError.getCode() + "]" + billingError.getMessage();
            purchaseListener.onFailure(billingError.getCode(), excepMsg);
        }
    }

    private List<QueryProductDetailsParams.Product> buildProductList(List<String> productList, String productType) {
        // Builds one Product entry per id, in order, all with the same type; an empty id list
        // gives an empty product list.
        List<QueryProductDetailsParams.Product> productList1 = new ArrayList<>();
        for (String productId : productList) {
            productList1.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType).build());
        }
        return productList1;
    }

    private <T> void onProductDetailsFinished(Context context, BillingTask taskRunnable, List<String> productList, String productType
            , BillingResult billingResult, List<T> skuDetailsList, PurchaseListener<List<T>> listener) {

        LogHelper.d(TAG, "Query ProductDetails finished. Response code: " + (null == billingResult ? "null" : billingResult.getResponseCode()));
        LogHelper.d(TAG, "Query ProductDetails finished. Response msg: " + (null == billingResult ? "null" : billingResult.getDebugMessage()));
        LogHelper.d(TAG, "Query ProductDetails finished. skuDetailsList: " + StringUtils.toLogString((Object) skuDetailsList));

        // A null listener ends the call silently, before the retry check, so no retry happens
        // either.
        if (null == listener) {
            return;
        }

        if (billingResult == null) {
            LogHelper.e(TAG, "onProductDetailsResponse result is null!");
            listener.onFailure(10004, getLocalizedError("r1_gp_query_exception"));
            return;
        }

        // Runs only after the null checks; a retried query reports nothing now and only the later
        // attempt reaches the listener.
        if (retryIfNeeded(taskRunnable, billingResult)) {
            return;
        }
        if (isBillingResultOk(billingResult)) {
            // An OK result that found nothing becomes a failure with code 10004, and "[4]" is put
            // before the localized r1_gp_product_id_not_exists text; the ids and type are logged
            // to help match them against the store listing.
            if (null == skuDetailsList || skuDetailsList.isEmpty()) {
                LogHelper.e(TAG, "queryProductDetails success!! but not found the productIds！！！");
                LogHelper.e(TAG, "queryProductDetails itemType=" + productType);
                LogHelper.e(TAG, "queryProductDetails skuList=" + StringUtils.toLogString((Object) productList));
                listener.onFailure(10004, "[4]" + getLocalizedError("r1_gp_product_id_not_exists"));
            } else {
                listener.onSuccess(skuDetailsList);
            }
        } else {
            // Same message rule as the other handlers: for example, code 6 with debug message "x"
            // becomes "[6]x", and is reported with code 10004.
            String errorMsg = StringUtils.isNotEmpty(billingResult.getDebugMessage())
                    ? billingResult.getDebugMessage()
                    : BillingError.messageFor(billingResult.getResponseCode());
            errorMsg = "[" + billingResult.getResponseCode() + "]" + errorMsg;
            LogHelper.e(TAG, "queryProductDetails failed!!!msg=" + errorMsg);
            listener.onFailure(10004, errorMsg);
        }
    }

    public boolean isBillingResultOk(BillingResult result) {
        // Null counts as not OK, so callers can pass results that may be null straight in.
        return result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public void launchPurchaseFlow(final Activity activity, final Object productDetails, final String oldSku, final String orderId, final String accountId, final PurchaseListener<Purchase> listener) {
        LogHelper.d(TAG, "Start launching in-app purchase flow.............");
        LogHelper.d(TAG, "Launching in-app purchase flow. activity:" + activity);
        LogHelper.d(TAG, "Launching in-app purchase flow. productDetails:" + StringUtils.toLogString(productDetails));
        LogHelper.d(TAG, "Launching in-app purchase flow. oldSku:" + StringUtils.toLogString((Object) oldSku));
        LogHelper.d(TAG, "Launching in-app purchase flow. orderId:" + StringUtils.toLogString((Object) orderId));
        LogHelper.d(TAG, "Launching in-app purchase flow. accountId:" + StringUtils.toLogString((Object) accountId));
        LogHelper.d(TAG, "Launching in-app purchase flow. listener:" + listener);
        // activity must not be null: its application context is taken here, before any check.
        appContext = activity.getApplicationContext();

        // Replaces the listener and product of any earlier launch. onPurchasesUpdated and
        // handlePurchase read these fields, so only the latest launch receives purchase results.
        purchaseListener = listener;
        this.productDetails = productDetails;

        // The task keeps the Activity itself because launchBillingFlow needs it. The outcome comes
        // back later through onPurchasesUpdated, not through the task.
        LaunchFlowTask runnable = new LaunchFlowTask(LAUNCH_FLOW_TAG, oldSku, productDetails, activity, accountId, orderId);
        executeServiceRequest(appContext, runnable);
    }

    public void acknowledgePurchase(final Context context, final Purchase purchase, final PurchaseListener<Purchase> listener) {
        LogHelper.d(TAG, "Start acknowledge purchase flow.............");
        LogHelper.d(TAG, "acknowledge purchase flow. purchase:" + StringUtils.toLogString(purchase));
        // A null purchase makes no request and goes straight to onAcknowledgeFinished's null
        // branch with code 10008.
        if (null == purchase) {
            LogHelper.d(TAG, "acknowledge purchase flow. purchase is null!!!!");
            onAcknowledgeFinished((BillingResult) null, (BillingTask) null, (Purchase) null, listener);
            return;
        }

        if (context != null) {
            appContext = context.getApplicationContext();
        }

        executeServiceRequest(context, new AcknowledgeTask(ACKNOWLEDGE_TAG, purchase, listener));
    }

    private void onAcknowledgeFinished(BillingResult billingResult, BillingTask taskRunnable, final Purchase purchase, final PurchaseListener<Purchase> purchaseListener) {
        LogHelper.i(TAG, billingResult, purchase, purchaseListener);
        if (purchase == null || billingResult == null) {
            LogHelper.e(TAG, "acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!");
            this.purchaseListener.onFailure(10008, getLocalizedError("r1_gp_acknowledge_exception"));
            return;
        }

        // A retry re-submits the same AcknowledgeTask; the listener hears only the final outcome.
        if (retryIfNeeded(taskRunnable, billingResult)) {
            return;
        }

        if (isBillingResultOk(billingResult)) {
            purchaseListener.onSuccess(purchase);
        } else {
            // Failure code and text are derived from BillingError in the same way as in
            // onConsumeFinished.
            BillingError billingError = BillingError.fromResponseCode(billingResult.getResponseCode());
            String excepMsg = "[" + billingError.getCode() + "]" + billingError.getMessage();
            purchaseListener.onFailure(billingError.getCode(), excepMsg);
        }
    }

    public void acknowledgePurchases(Context context, List<Purchase> purchases, PurchaseListener<Map<String, Object>> listener) {
        LogHelper.i(TAG, context, purchases, listener);
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        final Map<Purchase, BillingError> consumeFailMap = new HashMap<>();
        final List<Purchase> consumeSuccList = new ArrayList<>();
        final Map<String, Object> consumeResult = new HashMap<>();
        // Same batch shape as consumePurchases: one task per purchase, shared containers, and the
        // entry flagged last triggers the report. The variables keep their consume names here.
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            acknowledgeNextPurchase(context, purchase, consumeFailMap, consumeSuccList, consumeResult, i == purchases.size() - 1, listener);
        }
    }

    private void acknowledgeNextPurchase(final Context context, final Purchase purchase, final Map<Purchase, BillingError> consumeFailMap
            , final List<Purchase> consumeSuccList
            , final Map<String, Object> consumeResult
            , final boolean lastone
            , final PurchaseListener<Map<String, Object>> listener) {
        LogHelper.d(TAG, "Start acknowledge purchase flow.............");
        LogHelper.d(TAG, "Acknowledge purchase flow. purchase:" + StringUtils.toLogString(purchase));
        if (null == purchase) {
            LogHelper.d(TAG, "Acknowledge purchase flow. purchase is null!!!!");
            onAcknowledgeBatchFinished(null, null, null, consumeFailMap, consumeSuccList, consumeResult, lastone, listener);
            return;
        }
        executeServiceRequest(context, new BatchAcknowledgeTask(ACKNOWLEDGE_TAG, purchase, consumeFailMap, consumeSuccList, consumeResult, lastone, listener));
    }


    final void onAcknowledgeBatchFinished(BillingResult billingResult, BillingTask task, final Purchase purchase
            , final Map<Purchase, BillingError> failMap
            , final List<Purchase> succList
            , final Map<String, Object> ackResult
            , final boolean lastOne, final PurchaseListener<Map<String, Object>> purchaseListener) {

        LogHelper.i(TAG, billingResult, purchase, failMap, succList, ackResult, lastOne, purchaseListener);
        if (purchase == null || billingResult == null) {
            LogHelper.e(TAG, "Acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!");
            this.purchaseListener.onFailure(10008, getLocalizedError("r1_gp_acknowledge_exception"));
            return;
        }

        // As with consumes, a retried acknowledgement records its entry only once, after its final
        // result.
        if (retryIfNeeded(task, billingResult)) {
            return;
        }

        if (isBillingResultOk(billingResult)) {
            succList.add(purchase);
        } else {
            failMap.put(purchase, BillingError.fromResponseCode(billingResult.getResponseCode()));
        }
        // Uses the same result keys as the consume batch, so callers read consume_fail_map and
        // consume_succ_list for acknowledgements too.
        if (lastOne) {
            ackResult.put("consume_fail_map", failMap);
            ackResult.put("consume_succ_list", succList);
            purchaseListener.onSuccess(ackResult);
        }
    }


    public void isSubscriptionsSupported(Context context, PurchaseListener<Integer> purchaseListener) {
        if (null != context) {
            appContext = context.getApplicationContext();
        }
        // Unlike the deprecated check, this goes through executeServiceRequest, so the feature
        // check runs on a connected client or after a connection attempt.
        executeServiceRequest(context, new SubscriptionSupportTask(SUBS_SUPPORT_TAG, purchaseListener));
    }

    public void querySkuDetails(final Context context, final String productType, final List<String> productList
            , final PurchaseListener<List<SkuDetails>> listener) {
        if (null != context) {
            appContext = context.getApplicationContext();
        }
        // QueryProductListTask turns on auto-retry, so a missing client gets one internal-error
        // retry before failing.
        executeServiceRequest(context, new QueryProductListTask(QUERY_PRODUCTLIST_TAG, productList, productType, listener));
    }

    public void getBillingConfig(PurchaseListener<BillingConfig> listener) {
        LogHelper.d(TAG, "Start getBillingConfig.............");
        BillingConfigTask runnable = new BillingConfigTask(GET_BILLING_CONFIG_TAG, listener);
        // Uses the stored appContext. If none was ever stored and no client exists, no client can
        // be built, the task runs straight away and reports code 10010.
        executeServiceRequest(appContext, runnable);
    }


    public void showInAppMessages(final Activity activity, final PurchaseListener<InAppMessageResult> listener) {
        LogHelper.d(TAG, "Start showInAppMessages.............");
        listener.onFailure(10009, "Not supported");
    }

    private void executeServiceRequest(Context context, BillingTask runnable) {
        LogHelper.i(TAG, "executeServiceRequest context = " + StringUtils.toLogString(context) + " isServiceConnected = " + isServiceConnected()
                + " billingClient.isReady = " + (billingClient == null ? "false" : billingClient.isReady()));
        LogHelper.i(TAG, "executeServiceRequest runnable = " + (runnable == null ? "NULL" : runnable.getTag()));
        // The task becomes currentTask even when it runs immediately; onPurchasesUpdated relies on
        // this to recognise a launch flow.
        currentTask = runnable;

        // All three are checked because isReady alone does not show whether this class's
        // connection object reported a successful setup.
        if (billingClient != null && billingClient.isReady() && isServiceConnected()) {
            runnable.run();
        } else {
            // Builds a client only when none exists. An existing client that is not ready is
            // reused and simply reconnected.
            if (null == billingClient && context != null) {
                billingClient = BillingClient.newBuilder(context)
                        .enablePendingPurchases()
                        .setListener(this)
                        .build();
            }
            // Reached when the client is not ready or not connected; the task waits for the new
            // connection's setup result.
            startServiceConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>
     * Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private boolean verifyPurchaseSignature(String signedData, String signature) {
        if (StringUtils.isEmpty(publicKey))
            return true;
        try {
            // An IOException from the verifier is logged and counted as a failed check, so
            // handlePurchase reports the purchase as badly signed.
            return SignatureVerifier.verifyPurchase(publicKey, signedData, signature);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    public void destroy() {
        LogHelper.d(TAG, "Destroying the manager.");
        // Clearing the counts restores the full retry budget for the next session.
        retryCounts.clear();
        currentTask = null;
        // The connection is invalidated before the client is ended, so a setup callback that is
        // still pending does not run its task.
        disposeServiceConnection();
        publicKey = "";
        productDetails = null;
        purchaseListener = null;
        if (null != billingClient)
            billingClient.endConnection();
        billingClient = null;
        appContext = null;
    }

    private String getLocalizedError(String errorTipsName) {
        String result = "Error during purchase";
        // Returns the fixed English text when no resource name is given, when no context is
        // stored, or when the resource lookup throws.
        if (!TextUtils.isEmpty(errorTipsName) && appContext != null)
            try {
                result = ResourceUtils.getString(appContext, errorTipsName);
            } catch (Exception e) {
                LogHelper.exception(TAG, e);
                e.printStackTrace();
            }
        return result;
    }

    private boolean isRetryableError(BillingResult result) {
        if (result != null) {
            int code = result.getResponseCode();
            // Only disconnection, timeout and the local INTERNAL_ERROR_CODE are retryable; every
            // other code, and a null result, is reported at once.
            return (code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ||
                    code == BillingClient.BillingResponseCode.SERVICE_TIMEOUT || code == INTERNAL_ERROR_CODE);
        }
        return false;
    }

    // 记录重试次数
    private void recordRetry(String task, int errorType) {
        // android.util.Pair compares both members in equals and hashCode, so a freshly built key
        // finds the existing entry.
        Pair<String, Integer> key = new Pair<>(task, errorType);
        if (!retryCounts.containsKey(key)) {
            retryCounts.put(key, 1);
        } else {
            Integer count = retryCounts.get(key);
            // Pre-increment on the unboxed count stores the new value; for example, 1 becomes 2.
            retryCounts.put(key, ++count);
        }
    }

    // 检查是否需要重试
    private boolean shouldRetry(BillingResult result, String task) {
        if (result == null) {
            return false;
        }
        Pair<String, Integer> key = new Pair<>(task, result.getResponseCode());
        // For SERVICE_DISCONNECTED the limit is 2. The first failure has no entry, so it retries
        // and the count becomes 1. The second retries because 1 < 2 and the count becomes 2. The
        // third gets false because 2 < 2 fails, and its error is reported.
        return isRetryableError(result) &&
                (!retryCounts.containsKey(key) || retryCounts.get(key) < RETRY_LIMITS.get(result.getResponseCode(), 1));
    }

    // 重试
    private boolean retryIfNeeded(BillingTask runnable, BillingResult result) {
        // A null task, as in the null-purchase paths, never retries. Otherwise the count is
        // recorded before the same task is re-submitted through executeServiceRequest with
        // appContext, which reconnects if needed, and true tells the caller not to report this
        // result.
        if (null != runnable && shouldRetry(result, runnable.getTag())) {
            recordRetry(runnable.getTag(), result.getResponseCode());
            LogHelper.w(TAG, "[" + runnable.getTag() + "] meet " + result.getDebugMessage() + " error! , retry 1 time.");
            executeServiceRequest(appContext, runnable);
            return true;
        }
        return false;
    }


    /**
     * Base for queued requests. The tag drives retry bookkeeping and launch-flow detection, and
     * params is filled by BillingServiceConnection with the setup result just before the task
     * runs.
     */
    abstract class BillingTask {
        private String tag;
        /**
         * Only StartConnectionTask reads params; the other tasks query billingClient themselves.
         */
        public Object params;

        public void setParams(Object obj) {
            this.params = obj;
        }

        public String getTag() {
            return tag;
        }

        /**
         * Creates a runnable with given tag string.
         *
         * @param tag Tag of this runnable
         */
        public BillingTask(String tag) {
            this.tag = tag;
        }

        /**
         * Implementations check billingClient themselves, because startServiceConnection runs a
         * task directly when no client exists.
         */
        public abstract void run();
    }


    /**
     * One object per connection attempt, holding the single task to run once setup finishes.
     */
    private class BillingServiceConnection implements BillingClientStateListener {

        private static final String SERVICE_TAG = "BillingServiceConn";
        private BillingTask pendingTask;
        /**
         * Volatile so that writes made in the billing callbacks are seen by isServiceConnected and
         * the other readers on any thread.
         */
        private volatile boolean connected;
        private volatile boolean valid = true;

        public BillingServiceConnection(BillingTask runnable) {
            pendingTask = runnable;
        }

        @Override
        public void onBillingServiceDisconnected() {
            // The connection is restarted on the next request to Google Play
            LogHelper.w(SERVICE_TAG, this + " onBillingServiceDisconnected");
            // Only clears the flag; the next executeServiceRequest sees it and starts a new
            // connection.
            connected = false;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            LogHelper.d(SERVICE_TAG, this + " Setup finished. Response code: " + (null == billingResult ? "null" : billingResult.getResponseCode()));
            LogHelper.d(SERVICE_TAG, this + " Setup finished. Response debugMsg: " + (null == billingResult ? "null" : billingResult.getDebugMessage()));
            // A replaced connection drops its task; the replacement connection carries its own
            // task.
            if (!valid) {
                pendingTask = null;
                LogHelper.w(SERVICE_TAG, this + " curr connection is invalid!!!");
                return;
            }
            // Whether successfully started or not, the pending task still runs and receives the setup result.
            if (isBillingResultOk(billingResult)) {
                LogHelper.d(SERVICE_TAG, (this + " Setup successful. Continue the next step."));
                // Marking success lets later requests run at once instead of reconnecting.
                connected = true;
            } else {
                LogHelper.d(SERVICE_TAG, (this + " Setup Failed."));
                connected = false;
            }

            // The task is cleared before it runs, so a second setup callback on this object cannot
            // run it twice. It receives the setup result through setParams.
            if (valid && pendingTask != null) {
                LogHelper.d(SERVICE_TAG, (this + " notifySetupResult. the next task is " + pendingTask.getTag()));
                BillingTask runnable = pendingTask;
                pendingTask = null;
                runnable.setParams(billingResult);
                runnable.run();
            }
        }

        /**
         * Cannot be undone: once invalid, this object never runs its task or marks itself
         * connected again.
         */
        void invalidate() {
            LogHelper.w(SERVICE_TAG, this + " markInvalid");
            valid = false;
        }
    }


    class BillingConfigTask extends BillingTask {
        final PurchaseListener listener;

        BillingConfigTask(String tag, PurchaseListener listener) {
            super(tag);
            this.listener = listener;
        }

        class BillingConfigListener implements BillingConfigResponseListener {
            final BillingConfigTask task;

            BillingConfigListener(BillingConfigTask task) {
                this.task = task;
            }

            @Override
            public void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig) {
                LogHelper.w(TAG, "onBillingConfigResponse response: " + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
                // Not routed through retryIfNeeded, so a disconnection here is reported straight
                // away with code 10010.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    task.listener.onSuccess(billingConfig);
                } else {
                    String errorMsg = BillingError.messageFor(billingResult.getResponseCode());
                    errorMsg = "[" + billingResult.getResponseCode() + "]" + errorMsg;
                    LogHelper.e(TAG, "getBillingConfig failed!!! msg=" + errorMsg);
                    task.listener.onFailure(10010, errorMsg);
                }
            }
        }


        @Override
        public void run() {
            // Reached when no client could be built; getLocalizedError("") returns the fixed
            // fallback text.
            if (billingClient == null) {
                LogHelper.e(TAG, "getBillingConfig billingClient is null!");
                listener.onFailure(10010, getLocalizedError(""));
                return;
            }
            // Determine whether GetBillingConfigAsync is supported
            BillingResult supportResult
                    = billingClient.isFeatureSupported(BillingClient.FeatureType.BILLING_CONFIG);

            if (supportResult == null) {
                LogHelper.e(TAG, "getBillingConfig return billingResult is null!!!");
                listener.onFailure(10010, getLocalizedError(""));
                return;
            }

            LogHelper.w(TAG, "getBillingConfig response: " + supportResult.getResponseCode() + " msg:" + supportResult.getDebugMessage());
            // Any answer other than OK from the feature check fails without a retry, and uses the
            // raw debug message rather than BillingError.
            if (supportResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onFailure(10010, "[" + supportResult.getResponseCode() + "]" + supportResult.getDebugMessage());
                return;
            } else {
                GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
                // The config arrives asynchronously in BillingConfigListener, which reports
                // through this task's listener.
                billingClient.getBillingConfigAsync(params, new BillingConfigListener(this));
            }
        }
    }

    class AcknowledgeTask extends BillingTask {
        final PurchaseListener listener;
        final Purchase purchase;

        AcknowledgeTask(String tag, Purchase purchase, PurchaseListener listener) {
            super(tag);
            this.purchase = purchase;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(TAG, "acknowledgeAsync billingClient is null!");
                purchaseListener.onFailure(10008, getLocalizedError("r1_gp_acknowledge_exception"));
                return;
            }

            AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken());

            // The task is passed twice: once to read its purchase and listener, and once as the
            // BillingTask to re-submit on retry.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), new AcknowledgeResponseListener(this, this));
        }

        class AcknowledgeResponseListener implements AcknowledgePurchaseResponseListener {
            final AcknowledgeTask task;
            final BillingTask taskRunnable;

            AcknowledgeResponseListener(AcknowledgeTask task, BillingTask taskRunnable) {
                this.task = task;
                this.taskRunnable = taskRunnable;
            }

            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                LogHelper.d(TAG, "acknowledge Purchase：" + task.purchase.getOriginalJson());
                LogHelper.d(TAG, "acknowledge Purchase finished. Response code: " + (null == billingResult ? "null" : billingResult.getResponseCode()));
                LogHelper.d(TAG, "acknowledge Purchase finished. Response msg: " + (null == billingResult ? "null" : billingResult.getDebugMessage()));
                // Passes the task so onAcknowledgeFinished can re-submit it on a retryable code.
                onAcknowledgeFinished(billingResult, taskRunnable, task.purchase, task.listener);
            }
        }
    }


    class BatchAcknowledgeTask extends BillingTask {
        final PurchaseListener listener;
        final Purchase purchase;
        final Map failMap;
        final List succList;
        final Map ackResult;
        final boolean lastone;

        /**
         * Receives the shared batch containers by reference, so every task in one batch writes
         * into the same map and list.
         */
        BatchAcknowledgeTask(String tag, Purchase purchase, Map failMap, List succList, Map consumeResult, boolean lastone, PurchaseListener listener) {
            super(tag);
            this.purchase = purchase;
            this.failMap = failMap;
            this.succList = succList;
            this.ackResult = consumeResult;
            this.lastone = lastone;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(TAG, "acknowledgeAsync billingClient is null!");
                purchaseListener.onFailure(10008, getLocalizedError("r1_gp_acknowledge_exception"));
                return;
            }

            AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken());

            // Each batch acknowledgement uses its own response listener, which carries the batch
            // containers and the lastone flag back to onAcknowledgeBatchFinished.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), new BatchAcknowledgeResponseListener(this, this));
        }

        class BatchAcknowledgeResponseListener implements AcknowledgePurchaseResponseListener {
            final BatchAcknowledgeTask task;
            final BillingTask taskRunnable;

            BatchAcknowledgeResponseListener(BatchAcknowledgeTask task, BillingTask taskRunnable) {
                this.task = task;
                this.taskRunnable = taskRunnable;
            }

            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                LogHelper.d(TAG, "Acknowledge Purchase：" + task.purchase.getOriginalJson());
                LogHelper.d(TAG, "Acknowledge Purchase finished. Response code: " + (null == billingResult ? "null" : billingResult.getResponseCode()));
                LogHelper.d(TAG, "Acknowledge Purchase finished. Response msg: " + (null == billingResult ? "null" : billingResult.getDebugMessage()));
                // All batch state travels with the task, so a retried acknowledgement still writes
                // into the right batch.
                onAcknowledgeBatchFinished(billingResult, taskRunnable, task.purchase, task.failMap, task.succList, task.ackResult, task.lastone, task.listener);
            }
        }
    }


    class SubscriptionSupportTask extends BillingTask {
        /**
         * Shadows the outer purchaseListener, so this task reports only to the listener given to
         * isSubscriptionsSupported.
         */
        final PurchaseListener purchaseListener;

        SubscriptionSupportTask(String tag, PurchaseListener purchaseListener) {
            super(tag);
            this.purchaseListener = purchaseListener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(TAG, "isSubscriptionsSupported billingClient is null!");
                purchaseListener.onFailure(10011, getLocalizedError(""));
                return;
            }

            BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

            if (billingResult == null) {
                LogHelper.e(TAG, "isSubscriptionsSupported return billingResult is null!!!");
                purchaseListener.onFailure(10011, getLocalizedError(""));
                return;
            }

            LogHelper.w(TAG, "isSubscriptionsSupported response: " + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Success is reported as the integer 1.
                purchaseListener.onSuccess(1);
            } else {
                String errorMsg = BillingError.messageFor(billingResult.getResponseCode());
                errorMsg = "[" + billingResult.getResponseCode() + "]" + errorMsg;
                LogHelper.e(TAG, "isSubscriptionsSupported failed!!! msg=" + errorMsg);
                // The retry check runs only on an answer other than OK; for example,
                // SERVICE_DISCONNECTED re-submits this task up to twice before code 10011 is
                // reported.
                if (retryIfNeeded(this, billingResult)) {
                    return;
                }
                purchaseListener.onFailure(10011, errorMsg);
            }
        }

    }

    class QueryProductListTask extends BillingTask {
        final PurchaseListener listener;
        final List skuList;
        final String itemType;

        QueryProductListTask(String tag, List skuList, String itemType, PurchaseListener listener) {
            super(tag);
            this.skuList = skuList;
            this.itemType = itemType;
            this.listener = listener;
        }

        @Override
        public void run() {
            // always auto Retry.
            queryProducts(this, true, skuList, itemType, listener);
        }
    }

    /**
     * 使用自动重试功能
     */
    class StartConnectionTask extends BillingTask {
        final Context context;
        final PurchaseListener listener;

        StartConnectionTask(String tag, PurchaseListener listener, Context context) {
            super(tag);
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void run() {
            // params is the setup result set by BillingServiceConnection. When
            // startServiceConnection ran this task without a client, params is still null and the
            // null branch reports code 10003.
            BillingResult billingResult = (BillingResult) params;
            if (null == billingResult) {
                LogHelper.e(TAG, "startServiceConnection billingResult is null!!!");
                listener.onFailure(10003, getLocalizedError("r1_gp_init_exception"));
                return;
            }

            if (isBillingResultOk(billingResult)) {
                LogHelper.e(TAG, "startServiceConnection success!!!");
                listener.onSuccess(1);
            } else {
                String errorMsg = BillingError.messageFor(billingResult.getResponseCode());
                errorMsg = "[" + billingResult.getResponseCode() + "]" + errorMsg;
                LogHelper.e(TAG, "startServiceConnection failed!!! msg=" + errorMsg);
                // For a retryable code, for example SERVICE_TIMEOUT, one more connection attempt
                // is made before code 10003 is reported.
                if (retryIfNeeded(this, billingResult)) {
                    return;
                }

                listener.onFailure(10003, errorMsg);
                // Play services details are logged only after the final failure, and only for
                // BILLING_UNAVAILABLE.
                logPlayServicesInfo(context, billingResult.getResponseCode());
            }
        }
    }

    class QueryPurchasesTask extends BillingTask {
        final PurchaseListener listener;
        final String itemType;

        QueryPurchasesTask(String tag, PurchaseListener listener, String itemType) {
            super(tag);
            this.listener = listener;
            this.itemType = itemType;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(TAG, "queryPurchases billingClient is null!");
                listener.onFailure(10004, getLocalizedError("r1_gp_query_exception"));
                return;
            }

            // The task passes itself so the response handler can re-submit it on a retryable
            // error.
            queryPurchasesAsync(
                    this
                    , itemType
                    , listener
            );
        }
    }


    class QueryProductDetailsTask extends BillingTask {
        final PurchaseListener listener;
        final List skuList;
        final String itemType;

        QueryProductDetailsTask(String tag, List skuList, String itemType, PurchaseListener listener) {
            super(tag);
            this.skuList = skuList;
            this.itemType = itemType;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Without auto-retry, a missing client fails at once with code 10004; results from the
            // library still go through the usual retry check.
            queryProducts(this, false, skuList, itemType, listener);
        }
    }

    class LaunchFlowTask extends BillingTask {
        private final Activity activity;
        private final String oldSku;
        private final String accountId;
        private final String orderId;
        /**
         * Kept on the task, separate from the outer productDetails field, which launchPurchaseFlow
         * sets to the same object.
         */
        private final Object productDetails;

        LaunchFlowTask(String tag, String oldSku, Object productDetails, Activity activity, String accountId, String orderId) {
            super(tag);
            this.oldSku = oldSku;
            this.productDetails = productDetails;
            this.activity = activity;
            this.accountId = accountId;
            this.orderId = orderId;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(TAG, "launchPurchaseFlow billingClient is null!");
                purchaseListener.onFailure(10005, getLocalizedError("r1_gp_billing_exception"));
                return;
            }

            LogHelper.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));
            BillingFlowParams flowParams = null;
            if (productDetails instanceof SkuDetails) {
                flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails((SkuDetails) productDetails)
                        .setObfuscatedAccountId(accountId)
                        .setObfuscatedProfileId(orderId)
                        .build();
            } else if (productDetails instanceof ProductDetails) {
                String offerToken = "";
                ProductDetails productInfo = (ProductDetails) productDetails;
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;
                // For subscriptions every offer is logged and the first one's token is used. If
                // there are no offers, the token keeps its initial value.
                if (BillingClient.ProductType.SUBS.equals(productInfo.getProductType())) {
                    List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productInfo.getSubscriptionOfferDetails();
                    if (null != offerDetailsList && !offerDetailsList.isEmpty()) {
                        LogHelper.d(TAG, "Launching in-app purchase flow. ---------------SubscriptionOfferDetails-----------");
                        for (int i = 0; i < offerDetailsList.size(); i++) {
                            ProductDetails.SubscriptionOfferDetails offerDetails = offerDetailsList.get(i);
                            LogHelper.d(TAG, "Launching in-app purchase flow. subscriptionOfferDetails[" + i + "]: " +
                                    "offerId:" + offerDetails.getOfferId() +
                                    " offerToken:" + offerDetails.getOfferToken() +
                                    " offerTags:" + offerDetails.getOfferTags() +
                                    " basePlanId:" + offerDetails.getBasePlanId()
                            );
                        }
                        // default
                        offerToken = offerDetailsList.get(0).getOfferToken();
                    }

                    productDetailsParamsList =
                            Collections.singletonList(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productInfo)
                                            .setOfferToken(offerToken)
                                            .build()
                            );
                } else {
                    // In-app products are launched without an offer token.
                    productDetailsParamsList =
                            Collections.singletonList(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productInfo)
                                            .build()
                            );
                }

                // Launch the billing flow
                flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(accountId)
                        .setObfuscatedProfileId(orderId)
                        .build();
            } else {
                // Any other type, including null, fails through the launch listener without
                // opening the flow.
                LogHelper.e(TAG, "launchPurchaseFlow productDetails invalid!");
                purchaseListener.onFailure(10005, getLocalizedError("r1_gp_billing_exception"));
                return;
            }

            // The returned result is not examined. The outcome, errors included, arrives through
            // onPurchasesUpdated, where the LAUNCH_FLOW_TAG task makes it eligible for a retry.
            billingClient.launchBillingFlow(activity, flowParams);
        }
    }


    class ConsumeTask extends BillingTask {
        final PurchaseListener listener;
        final Purchase purchase;

        ConsumeTask(String tag, Purchase purchase, PurchaseListener listener) {
            super(tag);
            this.purchase = purchase;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(TAG, "consumeAsync billingClient is null!");
                purchaseListener.onFailure(10006, getLocalizedError("r1_gp_consume_exception"));
                return;
            }

            ConsumeParams.Builder params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken());

            // The task is passed as both the data holder and the retry target.
            billingClient.consumeAsync(params.build(), new ConsumeResponseListener2(this, this));
        }

        class ConsumeResponseListener2 implements ConsumeResponseListener {
            final ConsumeTask task;
            final BillingTask taskRunnable;

            ConsumeResponseListener2(ConsumeTask task, BillingTask taskRunnable) {
                this.task = task;
                this.taskRunnable = taskRunnable;
            }

            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                LogHelper.d(TAG, "Consume Purchase：" + task.purchase.getOriginalJson());
                LogHelper.d(TAG, "Consume Purchase finished. Response code: " + (null == billingResult ? "null" : billingResult.getResponseCode()));
                LogHelper.d(TAG, "Consume Purchase finished. Response msg: " + (null == billingResult ? "null" : billingResult.getDebugMessage()));
                // Hands the result, the task for a retry, and the purchase and listener to
                // onConsumeFinished.
                onConsumeFinished(billingResult, taskRunnable, task.purchase, task.listener);
            }
        }
    }


    class BatchConsumeTask extends BillingTask {
        final PurchaseListener listener;
        final Purchase purchase;
        final Map failMap;
        final List succList;
        final Map consumeResult;
        final boolean lastone;

        /**
         * Receives the shared batch containers by reference, so all consume tasks of one batch
         * fill the same map and list.
         */
        BatchConsumeTask(String tag, Purchase purchase, Map failMap, List succList, Map consumeResult, boolean lastone, PurchaseListener listener) {
            super(tag);
            this.purchase = purchase;
            this.failMap = failMap;
            this.succList = succList;
            this.consumeResult = consumeResult;
            this.lastone = lastone;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(TAG, "consumeAsync billingClient is null!");
                purchaseListener.onFailure(10006, getLocalizedError("r1_gp_consume_exception"));
                return;
            }

            ConsumeParams.Builder params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken());

            // Each batch consume uses its own response listener, so the results of tasks running
            // at the same time are kept apart until they reach the shared containers.
            billingClient.consumeAsync(params.build(), new BatchConsumeResponseListener(this, this));
        }

        class BatchConsumeResponseListener implements ConsumeResponseListener {
            final BatchConsumeTask task;
            final BillingTask taskRunnable;

            BatchConsumeResponseListener(BatchConsumeTask task, BillingTask taskRunnable) {
                this.task = task;
                this.taskRunnable = taskRunnable;
            }

            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                LogHelper.d(TAG, "Consume Purchase：" + task.purchase.getOriginalJson());
                LogHelper.d(TAG, "Consume Purchase finished. Response code: " + (null == billingResult ? "null" : billingResult.getResponseCode()));
                LogHelper.d(TAG, "Consume Purchase finished. Response msg: " + (null == billingResult ? "null" : billingResult.getDebugMessage()));
                // All batch state travels with the task, so a retried consume still writes into
                // the right batch and keeps its lastone flag.
                onBatchConsumeFinished(billingResult, taskRunnable, task.purchase, task.failMap, task.succList, task.consumeResult, task.lastone, task.listener);
            }
        }

    }
}
