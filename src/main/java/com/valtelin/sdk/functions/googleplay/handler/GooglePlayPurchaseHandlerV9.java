/*
 * Adapts the Play Billing library to the SDK's PurchaseHandler contract. Each operation delegates
 * to one BillingManager and wraps the caller's listener in an anonymous PurchaseListener. That
 * wrapper converts library types (Purchase, ProductDetails, BillingConfig, InAppMessageResult)
 * into SDK models and forwards cancel, failure and error unchanged. Purchases are rebuilt for the
 * library from their stored original JSON and signature. Product details travel as JSON read from
 * a private ProductDetails field and rebuilt through a private constructor, both found by
 * reflection and cached lazily. Batch consume and batch acknowledge share handleConsumeResult,
 * which renames the manager's result keys and converts their contents.
 */
package com.valtelin.sdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.valtelin.sdk.billing.BillingManager;
import com.valtelin.sdk.billing.BillingStatus;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.PurchaseHandler;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.action.ActionResult;
import com.valtelin.sdk.billing.BillingConfig2;
import com.valtelin.sdk.billing.InAppMessageData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GooglePlayPurchaseHandlerV9 extends PurchaseHandler {
    private static final String TAG = "GooglePlayPurchaseHandlerV9";

    /**
     * Every billing call in this class goes through this one instance: setup builds its client,
     * onClear resets its connection gate and onDispose clears it.
     */
    private final BillingManager billingHelper = new BillingManager();

    /**
     * Cached by getProductDataField; it stays null after a failed lookup, so the next call tries
     * the lookup again.
     */
    private Field productDataField;

    /**
     * Cached by getProductDetailsConstructor under the same rule: it stays null after a failed
     * lookup and is looked up again later.
     */
    private Constructor<ProductDetails> productDetailsConstructor;

    /**
     * Finds the private ProductDetails constructor that takes one String and makes it accessible.
     * On NoSuchMethodException it logs and returns null, which makes toProductDetails throw a
     * NullPointerException that it rewraps as a RuntimeException.
     */
    private Constructor<ProductDetails> getProductDetailsConstructor() {
        if (productDetailsConstructor == null) {
            try {
                productDetailsConstructor = ProductDetails.class.getDeclaredConstructor(String.class);
                productDetailsConstructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getProductDetailsConstructor NoSuchMethodException:" + e);
            }
        }
        return productDetailsConstructor;
    }

    /**
     * Converts every purchase the manager reports one-to-one. A null or empty list from the
     * manager still yields a success with an empty list, so the listener never receives null.
     */
    @Override
    public void queryPurchases(Context context, String productId, final PurchaseListener<List<StorePurchaseData>> listener) {
        billingHelper.queryInAppPurchases(context, new PurchaseListener<List<Purchase>>() {
            @Override
            public void onSuccess(List<Purchase> purchaseList) {
                List<StorePurchaseData> list = new ArrayList<>();
                if (null != purchaseList && !purchaseList.isEmpty()) {
                    for (Purchase purchase : purchaseList) {
                        LogHelper.e(TAG, "queryPurchases :" + purchase.toString());
                        list.add(toStorePurchaseData(purchase));
                    }
                }
                listener.onSuccess(list);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onFailure(code, message);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> extraInfo) {
                listener.onError(code, message, extraInfo);
            }
        });
    }

    @Override
    public void loadProductDetails(Context context, List<String> productIds, PurchaseListener<List<PurchaseProductDetails>> callback) {
        // Passes type 1, which queryProductDetails maps to INAPP because only the value 2 selects
        // SUBS.
        queryProductDetails(context, 1, productIds, callback);
    }

    @Override
    public void batchVerify(Context context, List<StorePurchaseData> purchases, final PurchaseListener<Map<String, Object>> listener) {
        // toPlatPurchaseList drops entries whose JSON fails to parse. For example, three purchases
        // with one bad entry reach consumeAsync as two, and the call stops here only when all
        // three fail. Null or empty input still goes on to consumeAsync with an empty list.
        List<Purchase> platPurchaseList = toPlatPurchaseList(purchases);
        // 原始 purchases 非空但 toPlatPurchaseList 返回空（所有 purchase 的 originPurchaseData 均解析失败）时
        //   直接回调失败，不发起 consumeAsync
        if (purchases != null && !purchases.isEmpty() && platPurchaseList.isEmpty()) {
            LogHelper.e(TAG, "consumeAsync toPlatPurchaseList returned empty for non-empty input! all purchases failed to parse");
            listener.onFailure(10000,
                    "all purchases failed to convert (originPurchaseData JSONException)");
            return;
        }
        // The manager's result map is renamed and converted by handleConsumeResult before the
        // caller sees it.
        billingHelper.consumeAsync(context, platPurchaseList,
                new PurchaseListener<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        handleConsumeResult(data, listener);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onFailure(code, message);
                    }

                    @Override
                    public void onError(int code, String message, Map<String, Object> extraInfo) {
                        listener.onError(code, message, extraInfo);
                    }
                });
    }

    @Override
    public void checkBillingAvailable(Context context, PurchaseListener<Integer> listener) {
        // The Integer result and its meaning come entirely from the manager's
        // subscriptions-support check.
        billingHelper.isSubscriptionsSupported(context, listener);
    }

    @Override
    public void consume(Context context, PlatformInfo.PlatformConfig config, PurchaseListener<Integer> callback) {
        // The config is logged before the null check below runs.
        LogHelper.i(TAG, "PlatformConfig : " + StringUtils.toJson(config));
        // config 为空时直接通知调用方失败
        if (null == config) {
            if (null != callback) {
                LogHelper.w(TAG, "init config is null, fail-fast notify caller");
                callback.onFailure(10000, "PlatformConfig is null");
            }
            return;
        }
        // The callback goes to the manager's init, so its outcome is decided there. The only early
        // failure in this method is the null config above.
        String apiKey = config.getApiKey();
        billingHelper.init(context, apiKey, callback);
    }

    @Override
    public void queryProductDetail(Context context, String productId, PurchaseListener<PurchaseProductDetails> listener) {
        // The single-product query asks for SUBS here, while fetchProductDetails asks for INAPP;
        // both then go through queryProductDetailsByType.
        queryProductDetailsByType(context, productId, BillingClient.ProductType.SUBS, listener);
    }

    /**
     * Purchase type 2 marks subscriptions and 1 marks everything else, the same mapping
     * queryProductDetails uses. A null input returns an object with only the platform set.
     */
    public PurchaseProductDetails toPurchaseProductDetails(ProductDetails platProductDetails) {
        PurchaseProductDetails storeProductDetails = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
        if (platProductDetails != null) {
            if (BillingClient.ProductType.SUBS.equals(platProductDetails.getProductType())) {
                storeProductDetails.setPurchaseType(2);
                // The offer is chosen by getSubscriptionOffer, which prefers a base offer with no
                // offer id.
                ProductDetails.SubscriptionOfferDetails offerDetails = getSubscriptionOffer(platProductDetails);
                // With no offers the method returns early, so the shared fields below (product id,
                // title, JSON) are left unset as well.
                if (offerDetails == null) {
                    return storeProductDetails;
                }
                ProductDetails.PricingPhases pricePhases = offerDetails.getPricingPhases();
                if (!pricePhases.getPricingPhaseList().isEmpty()) {
                    // Takes the first phase with a nonzero price. For phases [0 micros trial,
                    // 4990000 micros monthly], the price comes from the monthly phase and
                    // priceMicros becomes "4990000". If every phase is free, the price fields stay
                    // unset.
                    for (ProductDetails.PricingPhase pricingPhase : pricePhases.getPricingPhaseList()) {
                        if (pricingPhase.getPriceAmountMicros() == 0L) {
                            continue;
                        }
                        storeProductDetails.setPrice(pricingPhase.getFormattedPrice());
                        storeProductDetails.setCurrencyCode(pricingPhase.getPriceCurrencyCode());
                        storeProductDetails.setPriceMicros(String.valueOf(pricingPhase.getPriceAmountMicros()));
                        break;
                    }
                }
            } else {
                storeProductDetails.setPurchaseType(1);
                ProductDetails.OneTimePurchaseOfferDetails purchaseOfferDetails = platProductDetails.getOneTimePurchaseOfferDetails();
                if (purchaseOfferDetails != null) {
                    storeProductDetails.setPrice(purchaseOfferDetails.getFormattedPrice());
                    storeProductDetails.setCurrencyCode(purchaseOfferDetails.getPriceCurrencyCode());
                    storeProductDetails.setPriceMicros(String.valueOf(purchaseOfferDetails.getPriceAmountMicros()));
                }
            }
            //公用
            storeProductDetails.setProductId(platProductDetails.getProductId());
            storeProductDetails.setType(platProductDetails.getProductType());
            storeProductDetails.setTitle(platProductDetails.getTitle());
            storeProductDetails.setDescription(platProductDetails.getDescription());
            // getProductJsonData throws a RuntimeException if reflection fails, and that exception
            // propagates out of this method into the listener callbacks that call it.
            storeProductDetails.setJsonData(getProductJsonData(platProductDetails));
        }
        LogHelper.i(TAG, "toPurchaseProductDetails: " + storeProductDetails.toString());
        return storeProductDetails;
    }

    @Override
    public void fetchProductDetails(Context context,
                                    String productId,
                                    PurchaseListener<PurchaseProductDetails> listener) {
        queryProductDetailsByType(context, productId, BillingClient.ProductType.INAPP, listener);
    }

    /**
     * Wraps the single id in a one-element list. handleProductDetails then checks that the
     * returned product matches it.
     */
    private void queryProductDetailsByType(Context context, String productId, String type, PurchaseListener<PurchaseProductDetails> listener) {
        billingHelper.requestGoogleProductDetails(context, Collections.singletonList(productId), type,
                new PurchaseListener<List<ProductDetails>>() {
                    @Override
                    public void onSuccess(List<ProductDetails> productDetails) {
                        handleProductDetails(productId, productDetails, listener);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onFailure(code, message);
                    }

                    @Override
                    public void onError(int code, String message, Map<String, Object> extraInfo) {
                        listener.onError(code, message, extraInfo);
                    }
                });
    }

    @Override
    public void consumePurchase(Context context, StorePurchaseData purchaseData,
                                final PurchaseListener<StorePurchaseData> listener) {
        // toPlatPurchase returns null when purchaseData is null or its JSON fails to parse, and
        // that null is handed to the manager as is.
        billingHelper.consumePurchase(context, toPlatPurchase(purchaseData), new PurchaseListener<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                // The listener receives the purchase the manager reports back, converted, not the
                // purchase it was given.
                StorePurchaseData consumedPurchaseData = toStorePurchaseData(purchase);
                listener.onSuccess(consumedPurchaseData);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onFailure(code, message);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> extraInfo) {
                listener.onError(code, message, extraInfo);
            }
        });
    }

    /**
     * Only the first element is inspected. It succeeds only if its product id equals the requested
     * id exactly; otherwise, or on a null or empty list, the manager's
     * PRODUCT_NOT_AVAILABLE_RESULT code and debug message are reported as a failure.
     */
    private void handleProductDetails(String productId,
                                      List<ProductDetails> productDetails,
                                      PurchaseListener<PurchaseProductDetails> listener) {
        if (productDetails == null || productDetails.isEmpty()) {
            BillingResult result = BillingManager.PRODUCT_NOT_AVAILABLE_RESULT;
            listener.onFailure(result.getResponseCode(), result.getDebugMessage());
            return;
        }
        ProductDetails productDetailsCache = productDetails.get(0);
        if (productId.equals(productDetailsCache.getProductId())) {
            listener.onSuccess(toPurchaseProductDetails(productDetailsCache));
        } else {
            BillingResult result = BillingManager.PRODUCT_NOT_AVAILABLE_RESULT;
            listener.onFailure(result.getResponseCode(), result.getDebugMessage());
        }
    }

    @Override
    public void startPurchase(Activity activity, PurchaseOrderInfo orderInfo, PurchaseListener<StorePurchaseData> callback) {
        // Behaves the same as startPurchaseWithOrder, including attaching the order's purchase
        // type and consume mode on success.
        startPurchaseWithOrder(activity, orderInfo, callback);
    }

    /**
     * The body is empty; purchase results reach the caller through the listener passed to
     * launchPurchaseFlow instead.
     */
    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void showAltBillingDialog(Activity activity, PurchaseListener<Integer> listener) {
        // Readiness is decided by the manager's activity wait; the Integer result comes from
        // there.
        billingHelper.awaitActivityReady(activity, listener);
    }

    @Override
    public void checkExternalContentLinkAvailable(Context context, PurchaseListener<Integer> listener, long deferredTimeoutMs) {
        // The timeout is passed through unchanged to the manager's service-readiness wait.
        // checkAltBillingAvailable waits on connection readiness instead.
        billingHelper.awaitServiceReady(context, listener, deferredTimeoutMs);
    }

    @Override
    public void createExternalContentLinkToken(Context context, PurchaseListener<String> listener) {
        // The token string comes from the manager's fetchServiceString. The alternative-billing
        // token uses fetchGateMessage instead.
        billingHelper.fetchServiceString(context, listener);
    }

    @Override
    public String getName() {
        // Returns the log tag, so the handler's name and its log tag are the same string.
        return TAG;
    }

    /**
     * The body is empty; the billing client is built in setup instead.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void onDispose() {
        // Releases the manager's service helper. onClear only resets the connection gate.
        billingHelper.clearServiceHelper();
    }

    @Override
    public void onClear() {
        // Resets only the manager's connection gate, leaving the service helper that onDispose
        // clears in place.
        billingHelper.resetConnectionGate();
    }

    @Override
    public void launchExternalContentLink(Activity activity, Uri finalUri, int linkType, int launchMode, String token,
                                          PurchaseListener<Integer> listener) {
        // All link arguments, including the token from createExternalContentLinkToken, are
        // forwarded unchanged to the manager.
        billingHelper.openDeepLink(activity, finalUri, linkType, launchMode, token, listener);
    }

    @Override
    public void setup(Context context) {
        // Builds the manager's billing client.
        billingHelper.buildBillingClient();
    }

    /**
     * The order's ProductDetails is rebuilt from its stored JSON before launch. If reflection or
     * parsing fails, toProductDetails throws a RuntimeException synchronously and no purchase flow
     * starts.
     */
    @Override
    public void startPurchaseWithOrder(Activity activity, PurchaseOrderInfo orderInfo, final PurchaseListener<StorePurchaseData> listener) {
        PurchaseListener<Purchase> finalListener = new PurchaseListener<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                // The order info supplies purchase type and consume mode, which the Purchase
                // itself does not carry.
                listener.onSuccess(toStorePurchaseDataWithOrder(purchase, orderInfo));
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onFailure(code, message);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> extraInfo) {
                listener.onError(code, message, extraInfo);
            }
        };
        ProductDetails googleProductDetails = toProductDetails(orderInfo.getProductDetails());
        // An empty string is passed as the third argument, followed by the order's transaction id
        // and user id.
        billingHelper.launchPurchaseFlow(activity, googleProductDetails, "", orderInfo.getTransId(), orderInfo.getUserId(), finalListener);
    }

    /**
     * Finds a private ProductDetails field by its declared name and makes it readable. On failure
     * it logs and returns null, which makes getProductJsonData fail and rethrow.
     */
    private Field getProductDataField() {
        if (productDataField == null) {
            try {
                productDataField = ProductDetails.class.getDeclaredField("zza");
                productDataField.setAccessible(true);
            } catch (NoSuchFieldException | IllegalArgumentException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getJsonDataField error", e);
            }
        }
        return productDataField;
    }

    /**
     * A null or empty input gives an empty list. Otherwise order and count are kept, because every
     * element is converted with no filtering.
     */
    public List<StorePurchaseData> toStorePurchaseDataList(List<Purchase> purchaseList) {
        List<StorePurchaseData> storePurchaseDataList = new ArrayList<>();
        if (purchaseList != null && !purchaseList.isEmpty()) {
            for (Purchase purchase : purchaseList) {
                storePurchaseDataList.add(toStorePurchaseData(purchase));
            }
        }
        return storePurchaseDataList;
    }

    /**
     * Entries that toPlatPurchase turns into null are skipped, so the output can be shorter than
     * the input; the order of the rest is kept.
     */
    public List<Purchase> toPlatPurchaseList(List<StorePurchaseData> storePurchaseDataList) {
        List<Purchase> purchaseList = new ArrayList<>();
        if (storePurchaseDataList != null && !storePurchaseDataList.isEmpty()) {
            for (StorePurchaseData storePurchaseData : storePurchaseDataList) {
                Purchase platPurchase = toPlatPurchase(storePurchaseData);
                if (platPurchase != null) {
                    purchaseList.add(platPurchase);
                }
            }
        }
        return purchaseList;
    }

    /**
     * Any exception inside the try is rewrapped, including the null-value RuntimeException thrown
     * there. A null value therefore surfaces as "Failed to get product data:Error during purchase,
     * Null product data!".
     */
    private String getProductJsonData(ProductDetails platProductDetails) {
        try {
            Field field = getProductDataField();
            Object value = field.get(platProductDetails);
            if (value == null) {
                throw new RuntimeException("Error during purchase, Null product data!");
            }
            // The string produced here is what toProductDetails later feeds to the private
            // constructor, so the field and the constructor must agree on the same JSON form.
            return String.valueOf(value);
        } catch (Exception e) {
            throw new RuntimeException("Error during purchase, Failed to get product data:" + e.getMessage());
        }
    }

    /**
     * Returns null for a null or empty list. For offers with ids ["promo", "", null], the second
     * is returned; if every offer has an id, the first is returned.
     */
    private ProductDetails.SubscriptionOfferDetails getSubscriptionOffer(ProductDetails platProductDetails) {
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferList = platProductDetails.getSubscriptionOfferDetails();
        if (subscriptionOfferList != null && !subscriptionOfferList.isEmpty()) {
            for (ProductDetails.SubscriptionOfferDetails offerDetails : subscriptionOfferList) {
                // Prefer the offer without an offer id; otherwise fall back to the first one.
                if (offerDetails.getOfferId() == null || offerDetails.getOfferId().isEmpty()) {
                    return offerDetails;
                }
            }
            return subscriptionOfferList.get(0);
        }
        return null;
    }

    /**
     * Reverses getProductJsonData by feeding the stored JSON to the private constructor. A null
     * argument, a null constructor or bad JSON all end in the RuntimeException below.
     */
    public ProductDetails toProductDetails(PurchaseProductDetails storeProductDetails) {
        try {
            return getProductDetailsConstructor().newInstance(storeProductDetails.getJsonData());
        } catch (Exception e) {
            throw new RuntimeException("Error during purchase, Failed to create product:" + e.getMessage());
        }
    }

    /**
     * A null orderInfo yields the plain conversion, with purchase type and consume mode left at
     * their defaults.
     */
    public StorePurchaseData toStorePurchaseDataWithOrder(Purchase purchase, PurchaseOrderInfo orderInfo) {
        StorePurchaseData data = toStorePurchaseData(purchase);
        if (null != orderInfo) {
            data.setPurchaseType(orderInfo.getPurchaseType());
            data.setConsumeMode(orderInfo.getConsumeMode());
        }
        return data;
    }

    /**
     * A null purchase yields an object with only the platform set. An empty product list yields
     * one with only order id and package name set. For a multi-product purchase only the first
     * product id is kept.
     */
    public StorePurchaseData toStorePurchaseData(Purchase purchase) {
        StorePurchaseData storePurchaseData = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        if (null != purchase) {
            storePurchaseData.setOrderId(purchase.getOrderId());
            storePurchaseData.setPackageName(purchase.getPackageName());
            List<String> productIds = purchase.getProducts();
            if (productIds.isEmpty()) {
                LogHelper.w(TAG, "toPurchaseData purchase.products is empty, return empty StorePurchaseData!");
                return storePurchaseData;
            }
            storePurchaseData.setProductId(productIds.get(0));
            storePurchaseData.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
            storePurchaseData.setPurchaseState(purchase.getPurchaseState());
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            String devPayLoad = accountIdentifiers == null ? "" : accountIdentifiers.getObfuscatedProfileId();
            storePurchaseData.setDeveloperPayload(devPayLoad);
            storePurchaseData.setPurchaseToken(purchase.getPurchaseToken());
            storePurchaseData.setSignature(purchase.getSignature());
            storePurchaseData.setOriginPurchaseData(purchase.getOriginalJson());
            storePurchaseData.setAutoRenewing(purchase.isAutoRenewing());
            // The timestamp records when this conversion ran, not the purchase time, which is
            // stored separately above.
            storePurchaseData.setTimestamp(ActivityUtils.currentTimestamp());
        }
        return storePurchaseData;
    }

    /**
     * The library constructor parses the original JSON. A JSONException is logged and null is
     * returned, and null input also gives null; callers must handle that null.
     */
    public Purchase toPlatPurchase(StorePurchaseData storePurchaseData) {
        Purchase platPurchase = null;
        if (null != storePurchaseData) {
            try {
                platPurchase = new Purchase(storePurchaseData.getOriginPurchaseData(), storePurchaseData.getSignature());
            } catch (JSONException e) {
                LogHelper.e(TAG, "toPlatPurchase storePurchaseData:" + StringUtils.toJson(storePurchaseData));
                e.printStackTrace();
            }
        }
        return platPurchase;
    }

    /**
     * Each failed Purchase becomes a freshly converted StorePurchaseData key. Its status is copied
     * into an ActionResult as response code, message and ok flag.
     */
    public Map<StorePurchaseData, ActionResult> toStorePurchaseDataMap(Map<Purchase, BillingStatus> originalFailMap) {
        Map<StorePurchaseData, ActionResult> consumeFailMap = new HashMap<>();
        for (Map.Entry<Purchase, BillingStatus> originalFailEntry : originalFailMap.entrySet()) {
            Purchase consumeFailPurchase = originalFailEntry.getKey();
            BillingStatus consumeFailStatus = originalFailEntry.getValue();
            consumeFailMap.put(toStorePurchaseData(consumeFailPurchase),
                    new ActionResult<>(consumeFailStatus.getResponseCode(), consumeFailStatus.getMessage(), consumeFailStatus.isOk()));
        }
        return consumeFailMap;
    }

    /**
     * Translates the manager's lowercase keys to the uppercase keys callers read. Both output keys
     * are always present with non-null values, and a null result gives an empty map and an empty
     * list. batchVerify and verifyPurchases both report their results through these same key
     * names.
     */
    private void handleConsumeResult(Map<String, Object> consumeResult, PurchaseListener<Map<String, Object>> callback) {
        if (consumeResult == null) {
            // consumeResult 为空时回调空的成功结果
            LogHelper.e(TAG, "handleConsumed consumeResult is null! return empty result");
            java.util.Map<String, Object> safeMap = new HashMap<>();
            safeMap.put("CONSUME_FAIL_MAP", new HashMap<StorePurchaseData, ActionResult>());
            safeMap.put("CONSUME_SUCCESS_LIST", new ArrayList<StorePurchaseData>());
            callback.onSuccess(safeMap);
            return;
        }
        Map<String, Object> consumeResultMap = new HashMap<>();
        // This is an unchecked cast that relies on the manager storing a Map of Purchase to
        // BillingStatus under this key; a missing key leaves the failure map empty.
        Map<Purchase, BillingStatus> originalFailMap = (Map<Purchase, BillingStatus>)
                consumeResult.get("consume_fail_map");
        Map<StorePurchaseData, ActionResult> storePurchaseDataMap = new HashMap<>();
        if (null != originalFailMap) {
            storePurchaseDataMap.putAll(toStorePurchaseDataMap(originalFailMap));
        }
        consumeResultMap.put("CONSUME_FAIL_MAP", storePurchaseDataMap);

        // A missing success list leaves CONSUME_SUCCESS_LIST empty rather than absent.
        List<Purchase> originalSuccList = (List<Purchase>) consumeResult.get("consume_succ_list");

        List<StorePurchaseData> storePurchaseDataList = new ArrayList<>();
        if (null != originalSuccList) {
            storePurchaseDataList.addAll(toStorePurchaseDataList(originalSuccList));
        }
        consumeResultMap.put("CONSUME_SUCCESS_LIST", storePurchaseDataList);
        callback.onSuccess(consumeResultMap);
    }

    /**
     * 用来确认非消耗品订单
     */
    @Override
    public void acknowledgePurchase(Context context, StorePurchaseData purchaseData, PurchaseListener<StorePurchaseData> callback) throws Exception {
        // Same shape as consumePurchase: a null from toPlatPurchase is passed on, and the purchase
        // the manager reports back is converted for the callback.
        billingHelper.acknowledgePurchase(context, toPlatPurchase(purchaseData), new PurchaseListener<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                StorePurchaseData consumedPurchaseData = toStorePurchaseData(purchase);
                callback.onSuccess(consumedPurchaseData);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> extraInfo) {
                callback.onError(code, message, extraInfo);
            }
        });
    }

    /**
     * 用来批量确认订单
     */
    @Override
    public void verifyPurchases(Context context, List<StorePurchaseData> purchases, final PurchaseListener<Map<String, Object>> listener) throws Exception {
        // Applies the same all-failed guard as batchVerify; null or empty input still reaches
        // acknowledgeAsync with an empty list.
        List<Purchase> platPurchaseList = toPlatPurchaseList(purchases);
        // 原始 purchases 非空但 toPlatPurchaseList 返回空（所有 purchase 的 originPurchaseData 均解析失败）时
        //   直接回调失败，不发起 acknowledgeAsync
        if (purchases != null && !purchases.isEmpty() && platPurchaseList.isEmpty()) {
            LogHelper.e(TAG, "acknowledgeAsync toPlatPurchaseList returned empty for non-empty input! all purchases failed to parse");
            listener.onFailure(10000,
                    "all purchases failed to convert (originPurchaseData JSONException)");
            return;
        }
        // Acknowledgement results reuse handleConsumeResult, so callers read CONSUME_FAIL_MAP and
        // CONSUME_SUCCESS_LIST here too.
        billingHelper.acknowledgeAsync(context, platPurchaseList,
                new PurchaseListener<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> consumeResult) {
                        handleConsumeResult(consumeResult, listener);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onFailure(code, message);
                    }

                    @Override
                    public void onError(int code, String message, Map<String, Object> extraInfo) {
                        listener.onError(code, message, extraInfo);
                    }
                });
    }

    /**
     * 用来获取Google Play的商品详情
     *
     * @param activity    页面
     * @param productType 商品类型
     * @param productIds  商品Id集合
     * @param listener    回调
     */
    @Override
    public void queryProductDetails(Context activity, int productType, List<String> productIds, final PurchaseListener<List<PurchaseProductDetails>> listener) {
        // Only the value 2 selects SUBS; any other value, such as 0, 1 or 3, queries INAPP.
        String skuType = 2 == productType ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        billingHelper.requestGoogleProductDetails(activity, productIds, skuType, new PurchaseListener<List<ProductDetails>>() {
            @Override
            public void onSuccess(List<ProductDetails> productDetails) {
                // Unlike the single-product path, an empty or null result counts as a success with
                // an empty list.
                if (null != productDetails && !productDetails.isEmpty()) {
                    List<PurchaseProductDetails> plfProductDetailsList = new ArrayList<>(productDetails.size());
                    for (ProductDetails googleProductDetail : productDetails) {
                        // toPurchaseProductDetails can throw a RuntimeException from reflection
                        // here, inside the manager's callback.
                        plfProductDetailsList.add(toPurchaseProductDetails(googleProductDetail));
                    }
                    listener.onSuccess(plfProductDetailsList);
                } else {
                    listener.onSuccess(new ArrayList<>(0));
                }
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onFailure(code, message);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> extraInfo) {
                listener.onError(code, message, extraInfo);
            }
        });
    }

    /**
     * 用来显示应用内消息
     *
     * @param activity 页面
     * @param callback 回调
     */
    @Override
    public void registerListener(Activity activity, final PurchaseListener<InAppMessageData> callback) {
        // Despite the method name, this shows the in-app messages; the callback gets the result's
        // response code and purchase token.
        billingHelper.showInAppMessages(activity, new PurchaseListener<InAppMessageResult>() {
            @Override
            public void onSuccess(InAppMessageResult inAppMessageResult) {
                InAppMessageData inAppMessageData = new InAppMessageData(inAppMessageResult.getResponseCode(), inAppMessageResult.getPurchaseToken());
                callback.onSuccess(inAppMessageData);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> extraInfo) {
                callback.onError(code, message, extraInfo);
            }
        });
    }

    /**
     * 用来获取结算配置
     *
     * @param purchasesResultListener 回调
     */
    @Override
    public void getBillingConfig(final PurchaseListener<BillingConfig2> purchasesResultListener) {
        billingHelper.getBillingConfig(new PurchaseListener<BillingConfig>() {
            @Override
            public void onSuccess(BillingConfig billingConfig) {
                // Only the country code is carried over into BillingConfig2.
                BillingConfig2 billingConfig2 = new BillingConfig2(billingConfig.getCountryCode());
                purchasesResultListener.onSuccess(billingConfig2);
            }

            @Override
            public void onCancel() {
                purchasesResultListener.onCancel();
            }

            @Override
            public void onFailure(int code, String message) {
                purchasesResultListener.onFailure(code, message);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> extraInfo) {
                purchasesResultListener.onError(code, message, extraInfo);
            }
        });
    }

    @Override
    public void checkAltBillingAvailable(Context context, PurchaseListener<Integer> listener, long deferredTimeoutMs) {
        // The timeout is passed through unchanged; this waits on the manager's connection
        // readiness rather than its service readiness.
        billingHelper.awaitConnectionReady(context, listener, deferredTimeoutMs);
    }

    @Override
    public void createAltBillingToken(Context context, PurchaseListener<String> listener) {
        // The token string comes from the manager's fetchGateMessage rather than the
        // fetchServiceString used for external content links.
        billingHelper.fetchGateMessage(context, listener);
    }
}
