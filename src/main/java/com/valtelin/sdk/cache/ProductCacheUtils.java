/*
 * Keeps product details in a two-level cache: a static in-process map keyed by product id, and a
 * preferences file that stores each product as a JSON string under its id. Writers stamp each
 * entry with the current time before storing it. Readers compare that stamp with the configured
 * memory or file expiry and drop entries that are invalid or stale, so callers get null and must
 * fetch again. Every method first checks the ProductCacheSettings flags, so a disabled layer is
 * skipped. The two read methods are independent, and the caller decides whether to fall back from
 * memory to file.
 */
package com.valtelin.sdk.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.PrefUtils;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.billing.ProductCacheSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 套餐详情缓存工具类
 */
public class ProductCacheUtils {

    public static final String TAG = "ProductCacheUtils";

    private static final String FILE_NAME = "LAASGLOBAL_PURCHASE_INFO_FILE_NAME";

    /**
     * Shared by all methods and keyed by product id; a later put for the same id replaces the
     * earlier entry. Entries are removed only by the validity and expiry checks in
     * getProductDetailsFromMemory.
     */
    private static final Map<String, PurchaseProductDetails> memoryCache = new HashMap<>();

    /**
     * 保存商品详情到内存
     */
    public static synchronized void saveProductDetailsListToMemory(ProductCacheSettings settings , List<PurchaseProductDetails> productDetailsList) {
        // The master switch gates saving, while the read methods check only the per-layer flags.
        if (!settings.isOpenCache()) {
            LogHelper.d(TAG, "saveProductDetailsList 未开启缓存!!");
            return;
        }

        // A null or empty list changes nothing.
        if (productDetailsList == null || productDetailsList.isEmpty()) {
            return;
        }

        //更新内存缓存
        if (settings.isMemoryCacheEnabled()) {
            // Each item is stamped as it is stored and keyed by its own product id, so when two
            // items share an id the later one in the list wins.
            for (PurchaseProductDetails productDetails : productDetailsList) {
                productDetails.setTimestamp(System.currentTimeMillis());
                memoryCache.put(productDetails.getProductId(), productDetails);
            }
        }
    }

    /**
     * 获取缓存的商品详情
     */
    public static PurchaseProductDetails getProductDetailsFromMemory(ProductCacheSettings settings, String productId) {
        if (!settings.isMemoryCacheEnabled()) {
            LogHelper.d(TAG, "getProductDetailsFromMemory 未开启内存缓存!!");
            return null;
        }

        // 从内存中获取
        PurchaseProductDetails productDetails = StringUtils.isEmpty(productId) ? null : memoryCache.get(productId);
        if (productDetails != null) {
            LogHelper.d(TAG, "getProductDetailsFromMemory details:" + StringUtils.describe(productDetails));
        } else{
            LogHelper.w(TAG, "getProductDetailsFromMemory details is null!!");
            return null;
        }
        // 判断购买信息是否有效
        if (!productDetails.isValid()) {
            LogHelper.w(TAG, "getProductDetailsFromMemory details is invalid!!");
            // The invalid entry is evicted so the next lookup is a plain miss.
            memoryCache.remove(productId); // 移除旧缓存
            return null;
        }

        // 判断缓存信息是否过期
        long currentTime = System.currentTimeMillis();
        // A zero timestamp skips the expiry test, so such an entry never expires here. Example:
        // stored at 1000 ms and read at 6000 ms with a 3000 ms memory expiry gives 5000 > 3000, so
        // the entry is removed and null is returned.
        if (productDetails.getTimestamp() != 0 && currentTime - productDetails.getTimestamp() > settings.getMemoryExpiredTime()) {
            LogHelper.w(TAG, "getProductDetailsFromMemory details is expired!!");
            memoryCache.remove(productId);
            return null;
        }
        return productDetails;
    }

    /**
     * 获取缓存的商品详情
     */
    public static PurchaseProductDetails getProductDetailsFromFile(Context context, ProductCacheSettings settings, String productId) {
        // 判断是否开启文件缓存
        if (!settings.isFileCacheEnabled()) {
            LogHelper.d(TAG, "getProductDetailsFromFile 未开启文件缓存!!");
            return null;
        }

        if (StringUtils.isEmpty(productId) || context == null) {
            return null;
        }
        PurchaseProductDetails productDetails;
        // 从文件中获取缓存的购买信息
        String detailsStr = PrefUtils.getString(context, FILE_NAME, productId, "");
        if (StringUtils.isNotEmpty(detailsStr)) {
            Gson gson = GsonProvider.getGson();
            try {
                // Malformed JSON is caught and treated as a miss; the stored string is left as it
                // is until a later save overwrites it.
                productDetails = gson.fromJson(detailsStr, PurchaseProductDetails.class);
            } catch (JsonSyntaxException cause) {
                cause.printStackTrace();
                LogHelper.e(TAG, "getProductDetailsFromFile parse json error!");
                productDetails = null;
            }
        } else {
            productDetails = null;
        }

        if (productDetails != null) {
            LogHelper.d(TAG, "getProductDetailsFromFile details:" + StringUtils.describe(productDetails)) ;
        }else{
            LogHelper.w(TAG, "getProductDetailsFromFile details is null!!");
            return null;
        }

        // 判断购买信息是否有效
        if (!productDetails.isValid()) {
            LogHelper.w(TAG, "getProductDetailsFromFile details is invalid!!") ;
            // Clearing means overwriting with an empty string, which the read above treats as
            // absent.
            PrefUtils.putString(context, FILE_NAME, productId, ""); // 移除旧缓存
            return null;
        }

        // 判断缓存信息是否过期
        long currentTime = System.currentTimeMillis();
        // Same rule as the memory check but against the file expiry; the deserialized object
        // carries the timestamp written by saveProductDetailsToFile.
        if (productDetails.getTimestamp() != 0 && currentTime - productDetails.getTimestamp() > settings.getFileExpiredTime()) {
            LogHelper.w(TAG, "getProductDetailsFromFile details is expired!!");
            PrefUtils.putString(context, FILE_NAME, productId, ""); // 移除旧缓存
            return null;
        }

        return productDetails;
    }

    /**
     * 保存商品详情到本地文件
     */
    public static void saveProductDetailsToFile(Context context, ProductCacheSettings settings, String productId, PurchaseProductDetails productDetails) {
        if (!settings.isOpenCache()) {
            LogHelper.d(TAG, "saveProductDetailsToFile 未开启缓存!!");
            return;
        }

        // A missing id, details object or context makes the call do nothing.
        if (StringUtils.isNotEmpty(productId) && productDetails != null && context != null) {
            // The stamp is set before serialization, so the file copy and the memory entry carry
            // the same time; this also changes the caller's object.
            productDetails.setTimestamp(System.currentTimeMillis());

            //更新本地缓存
            if (settings.isFileCacheEnabled()) {
                PrefUtils.putString(context, FILE_NAME, productId, GsonProvider.getGson().toJson(productDetails));
            }

            //更新内存缓存
            if (settings.isMemoryCacheEnabled()) {
                // The map holds the caller's object itself, not the JSON copy, so later changes to
                // that object show up in memory reads.
                memoryCache.put(productId, productDetails);
            }

        }

    }

}
