/*
 * Static helpers for the purchase flow. They fill missing user fields from the current user, copy
 * the same set of order fields between PurchaseInfo and OrderInfo, and build product-cache
 * settings and async transaction ids. They also classify ids and purchase modes by fixed prefixes
 * or values. Ids from buildAsyncTransId carry the prefix that isAsyncTransId tests for. The last
 * group decides, once as recorded in PurchasePrefs, whether a RU-area user on a package not
 * treated as a Russia build should start a purchase through the default purchase business.
 */
package com.valtelin.sdk.purchase2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.PackageUtil;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.cloudsettings.LAASGlobalSettings;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.purchase.dao2.PurchasePrefs;
import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.billing.ProductCacheSettings;
import com.valtelin.sdk.config3.LaasGlobalKeys;

import java.util.List;

public class PurchaseUtils {
    private static final String TAG = "PurchaseUtils";
    //Async transId prefix
    private static final String ASYNC_PREFIX = "ASYNC_";
    //Play points product id prefix
    private static final String PLAY_PREFIX = "37points_";

    /**
     * Returns the store this build is published for, as SDKInformation reports it.
     */
    public static PlatformInfo.Platform getPlatform() {
        return SDKInformation.getInstance().getPublishStore();
    }

    /**
     * Fills only blank fields: TextUtils.isEmpty is true for null and "", so a caller-supplied
     * roleId such as "r1" stays, while a null roleId takes the current user's role id. A null
     * order is ignored.
     */
    public static void fillOrderInfoDefaults(OrderInfo orderInfo) {
        if (orderInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(orderInfo.getLoginAccount())) {
            orderInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
        }
        if (TextUtils.isEmpty(orderInfo.getUserId())) {
            orderInfo.setUserId(UserInformation.getInstance().getUserId());
        }
        if (TextUtils.isEmpty(orderInfo.getServerId())) {
            orderInfo.setServerId(UserInformation.getInstance().getServerId());
        }
        if (TextUtils.isEmpty(orderInfo.getRoleId())) {
            orderInfo.setRoleId(UserInformation.getInstance().getRoleId());
        }
    }

    /**
     * Case-sensitive prefix match; null or empty ids give false.
     */
    public static boolean isPlayPointsProduct(String productId) {
        return StringUtils.isNotEmpty(productId) && productId.startsWith(PLAY_PREFIX);
    }

    /**
     * Same rule as fillOrderInfoDefaults, applied to the four user fields of a PurchaseInfo.
     */
    public static void fillPurchaseInfoDefaults(PurchaseInfo purchaseInfo) {
        if (purchaseInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(purchaseInfo.getLoginAccount())) {
            purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
        }
        if (TextUtils.isEmpty(purchaseInfo.getUserId())) {
            purchaseInfo.setUserId(UserInformation.getInstance().getUserId());
        }
        if (TextUtils.isEmpty(purchaseInfo.getServerId())) {
            purchaseInfo.setServerId(UserInformation.getInstance().getServerId());
        }
        if (TextUtils.isEmpty(purchaseInfo.getRoleId())) {
            purchaseInfo.setRoleId(UserInformation.getInstance().getRoleId());
        }
    }

    /**
     * True only for ids carrying the ASYNC_ prefix, such as those from buildAsyncTransId; null or
     * empty gives false.
     */
    public static boolean isAsyncTransId(String transId) {
        if (StringUtils.isEmpty(transId)) {
            return false;
        }
        return transId.startsWith(ASYNC_PREFIX);
    }

    /**
     * The order id doubles as the transaction id, and the timestamp is taken now. With a null
     * purchaseInfo the order holds only the ids, product details and timestamp. Otherwise 21
     * fields are set from it, the same ones toPurchaseInfo reads back.
     */
    public static OrderInfo buildOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails){

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrderId(orderId);
        orderInfo.setProductDetails(productDetails);
        orderInfo.setTransId(orderId);
        orderInfo.setTimestamp(CommonUtils.currentTimestamp());

        if(purchaseInfo != null){
            orderInfo.setPurchaseMode(purchaseInfo.getPurchaseMode());
            orderInfo.setProductId(purchaseInfo.getProductId());
            orderInfo.setCpOrderId(purchaseInfo.getCpOrderId());
            orderInfo.setRemark(purchaseInfo.getRemark());
            orderInfo.setRoleId(purchaseInfo.getRoleId());
            orderInfo.setRoleLevel(purchaseInfo.getRoleLevel());
            orderInfo.setRoleName(purchaseInfo.getRoleName());
            orderInfo.setServerId(purchaseInfo.getServerId());
            orderInfo.setPurchaseType(purchaseInfo.getPurchaseType());
            orderInfo.setProductDesc(purchaseInfo.getProductDesc());
            orderInfo.setTagCurrency(purchaseInfo.getTagCurrency());
            orderInfo.setTagMoney(purchaseInfo.getTagMoney());
            orderInfo.setCpProductId(purchaseInfo.getCpProductId());
            orderInfo.setLoginAccount(purchaseInfo.getLoginAccount());
            orderInfo.setUserId(purchaseInfo.getUserId());
            orderInfo.setReward(purchaseInfo.isReward());
            orderInfo.setPlatform(purchaseInfo.getPlatform());
            orderInfo.setActivityId(purchaseInfo.getActivityId());
            orderInfo.setTcaActionId(purchaseInfo.getTcaActionId());
            orderInfo.setDeepLinkId(purchaseInfo.getDeepLinkId());
            orderInfo.setChannelSource(purchaseInfo.getChannelSource());
        }

        return orderInfo;
    }

    /**
     * Turns the remote string settings into typed cache settings. The cache is on only for exactly
     * "1", and each expiry that is empty or not a whole number becomes 0; for example "600" gives
     * 600, while "10m", " 600" or "" give 0.
     */
    public static ProductCacheSettings buildProductCacheConfig(Context context) {
        LAASGlobalSettings riverSDKSettings = SDKInformation.getInstance().getRiverSDKSettings(context);

        boolean openCache = "1".equals(riverSDKSettings.getOpenProductCache());

        long memExpireTime = 0;
        if (StringUtils.isNotEmpty(riverSDKSettings.getProductMemoCacheExpiredTime())) {
            try {
                memExpireTime = Long.parseLong(riverSDKSettings.getProductMemoCacheExpiredTime());
            } catch (Exception e) {
                // unparsable value: keep 0
            }
        }

        long sdCardExpireTime = 0;
        if (StringUtils.isNotEmpty(riverSDKSettings.getProductFileCacheExpiredTime())) {
            try {
                sdCardExpireTime = Long.parseLong(riverSDKSettings.getProductFileCacheExpiredTime());
            } catch (Exception e) {
                // unparsable value: keep 0
            }
        }
        return new ProductCacheSettings(openCache, memExpireTime, sdCardExpireTime);
    }

    /**
     * Inverse of buildOrderInfo for the 21 shared fields. Order id, transaction id, timestamp and
     * product details have no setter used here and are dropped. A null order yields null.
     */
    public static PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        if (orderInfo == null) {
            return null;
        }

        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setUserId(orderInfo.getUserId());
        purchaseInfo.setLoginAccount(orderInfo.getLoginAccount());

        purchaseInfo.setRoleId(orderInfo.getRoleId());
        purchaseInfo.setRoleName(orderInfo.getRoleName());
        purchaseInfo.setRoleLevel(orderInfo.getRoleLevel());
        purchaseInfo.setServerId(orderInfo.getServerId());
        purchaseInfo.setRemark(orderInfo.getRemark());
        purchaseInfo.setCpOrderId(orderInfo.getCpOrderId());
        purchaseInfo.setProductId(orderInfo.getProductId());
        purchaseInfo.setPurchaseType(orderInfo.getPurchaseType());
        purchaseInfo.setProductDesc(orderInfo.getProductDesc());
        purchaseInfo.setTagCurrency(orderInfo.getTagCurrency());
        purchaseInfo.setTagMoney(orderInfo.getTagMoney());
        purchaseInfo.setCpProductId(orderInfo.getCpProductId());
        purchaseInfo.setReward(orderInfo.getReward());
        purchaseInfo.setPlatform(orderInfo.getPlatform());
        purchaseInfo.setPurchaseMode(orderInfo.getPurchaseMode());
        purchaseInfo.setChannelSource(orderInfo.getChannelSource());
        purchaseInfo.setActivityId(orderInfo.getActivityId());
        purchaseInfo.setTcaActionId(orderInfo.getTcaActionId());
        purchaseInfo.setDeepLinkId(orderInfo.getDeepLinkId());

        return purchaseInfo;
    }

    /**
     * Obtain preregistration Productid
     */
    public static String getPreRegisterProductId2(Context context) {
        String productId = SDKInformation.getInstance().getRiverSDKSettings(context).getPreRegisterProductId();
        LogHelper.i(TAG, "getPreRegisterProductId productId:" + productId);
        return productId;
    }

    /**
     * Builds an async transaction id from the order fields.
     */
    public static String buildAsyncTransId(String gameId, String userId, String roleId,
                                           String serverId, String cpOrderId, String productId,
                                           String timeStamp){
        // The seven values are joined in this order with no separator before signing, and a null
        // argument adds the text "null". Whatever the signature, the result starts with ASYNC_, so
        // isAsyncTransId accepts it.
        String increment = gameId + userId + roleId + serverId
                + cpOrderId + productId + timeStamp;
        return ASYNC_PREFIX + SignUtil.sign(increment);
    }

    /**
     * True for purchase modes "2" and "3".
     */
    public static boolean isSubscriptionMode(String purchaseMode){
        // Exact string match: "2" and "3" count, while "02", " 2" or "1" do not; null and empty
        // give false.
        if (StringUtils.isEmpty(purchaseMode)) {
            return false;
        }

        return "2".equals(purchaseMode) || "3".equals(purchaseMode);
    }

    /**
     * Marks play points purchases with a developer payload.
     */
    public static List<StorePurchaseData> markPlayPointsData(List<StorePurchaseData> unConsumeDatas) {
        // Null and empty lists are returned as they are.
        if (unConsumeDatas == null || unConsumeDatas.isEmpty()) {
            return unConsumeDatas;
        }

        // Updates the elements in place and returns the same list. A play points item gets its
        // productId, an underscore and the current timestamp as payload, replacing any payload it
        // had; other items are left unchanged.
        for (StorePurchaseData purchaseData : unConsumeDatas) {
            LogHelper.i(TAG, "purchaseData:" + StringUtils.toJsonString(purchaseData));
            if (PurchaseUtils.isPlayPointsProduct(purchaseData.getProductId())) {
                purchaseData.setDeveloperPayload(purchaseData.getProductId() + "_" + CommonUtils.currentTimestamp());
                LogHelper.i(TAG, "found play points purchaseData:" + StringUtils.toJsonString(purchaseData));
            }
        }
        return unConsumeDatas;
    }

    /**
     * The package test is a case-sensitive substring match, so "ru" anywhere in the name counts,
     * not only as a separate segment. Any exception while reading the name or flag counts as not a
     * Russia package.
     */
    public static boolean isRussiaPackage(Activity activity) {
        try {
            String packageName = PackageUtil.getPackageName(activity);
            // 從 Bundle 讀取 noRUPackage 標誌，默認值為 "0" 表示是俄羅斯包
            String noRUPackage = SDKInformation.getInstance().getDataBundle().getStringData(LaasGlobalKeys.NOT_RU_PACKAGE, "0");
            
            // 俄羅斯包的判斷條件：包名包含 "ru" 且 noRUPackage 為 "0"
            return packageName.contains("ru") && "0".equals(noRUPackage);
        } catch (Exception e) {
            LogHelper.e(TAG, "isRussiaPackage error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Check if isMobileOpen request should be made based on area and package conditions
     * @param activity The activity context
     * @param area The current area (e.g., "RU", "US", etc.)
     * @return true if isMobileOpen request should be made
     */
    public static boolean shouldRequestMobileOpen(Activity activity, String area) {
        // 1. Area is RU
        boolean isRussiaArea = "RU".equalsIgnoreCase(area);
        
        // 2. Not Russia package.
        boolean isNotRussiaPackage = !isRussiaPackage(activity);
        
        // 3. hasn't sent a request.
        boolean notRequestedBefore = !new PurchasePrefs().isMobileOpenRequested(activity);
        // All three checks run before this log line, so the package check and the prefs read
        // happen even when the area is not RU.
        LogHelper.i(TAG, "shouldRequestMobileOpenWithConditions: " +
                "area=" + area + ", isRussiaArea=" + isRussiaArea +
                ", isNotRussiaPackage=" + isNotRussiaPackage +
                ", notRequestedBefore=" + notRequestedBefore);

        // A null area fails equalsIgnoreCase, so this is false without an area.
        return isRussiaArea && isNotRussiaPackage && notRequestedBefore;
    }

    /**
     * Request isMobileOpen interface if conditions are met
     * @param activity The activity context
     * @param purchaseInfo The purchase info
     * @param area The current area
     */
    public static void requestMobileOpenIfNeeded(Activity activity, PurchaseInfo purchaseInfo, String area) {
        if (shouldRequestMobileOpen(activity, area)) {
            LogHelper.i(TAG, "Requesting isMobileOpen interface");
            
            // Mark as requested immediately to prevent duplicate requests
            new PurchasePrefs().setMobileOpenRequested(activity, true);
            
            // The flag is already saved by this point, so if starting the purchase fails, later
            // calls still skip the request. The activity and purchaseInfo are passed through as
            // given.
            PurchaseBusinessFactory.getDefaultBusiness().startPurchase(activity, purchaseInfo);
        } else {
            LogHelper.i(TAG, "Skip isMobileOpen request: conditions not met");
        }
    }
}
