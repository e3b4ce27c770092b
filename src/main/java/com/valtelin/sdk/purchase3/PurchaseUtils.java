/*
 * Static helpers for the purchase flow. They fill blank user fields from the UserInformation
 * singleton and copy the same fields between PurchaseInfo and PurchaseOrderInfo in both
 * directions. They read product cache and pre-register settings from the SDK's global settings and
 * recognise product and transaction ids by their prefixes. They also decide whether to send a
 * one-time mobile-open request: a Russia-related signal must be present, and a flag kept through
 * PurchaseDao limits the request to a single send.
 */
package com.valtelin.sdk.purchase3;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valtelin.sdk.billing.ProductCacheSettings;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.PackageUtil;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.cloudsettings.LAASGlobalSettings;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.purchase.model.PopupInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.crypto.SignUtils;
import com.valtelin.sdk.data.PurchaseDao;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.prefs.PrefKeys;

import java.util.List;
import java.util.Locale;

public class PurchaseUtils {
	private static final String TAG = "PurchaseUtils";

	/**
	 * normalizeMode keeps these three values and maps every other int to PURCHASE_MODE_1.
	 * isSubscriptionMode compares against the same numbers written as the strings "2" and "3".
	 */
	public static final int PURCHASE_MODE_1 = 1;
	public static final int PURCHASE_MODE_3 = 3;
	public static final int PURCHASE_MODE_2 = 2;
	private static final String ASYNC_PREFIX = "ASYNC_";
	private static final String PLAY_POINTS_PREFIX = "37points_";

	/**
	 * The platform comes from the SDK's configured publish store, not from any PurchaseInfo.
	 */
	public static PlatformInfo.Platform getPlatform() {
		SDKInformation information = SDKInformation.getInstance();
		return information.getPublishStore();
	}

	/**
	 * A field is filled only when it is null or empty, so values the caller already set are kept.
	 * A null order does nothing.
	 */
	public static void fillOrderDefaults(PurchaseOrderInfo orderInfo) {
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
	 * A null or empty id returns false. The prefix match is case-sensitive.
	 */
	public static boolean isPlayPointsProduct(String productId) {
		return StringUtils.isNotEmpty(productId) && productId.startsWith(PLAY_POINTS_PREFIX);
	}

	/**
	 * 判断是否为俄罗斯国家码（不区分大小写）
	 */
	private static boolean isRussiaRegionCode(String regionCode) {
		// A null code returns false, because equalsIgnoreCase is called on the literal.
		return "RU".equalsIgnoreCase(regionCode);
	}

	/**
	 * 判断字符串是否以俄语语言码开头
	 */
	private static boolean matchesRussia(String value) {
		// The value is trimmed and lowercased with Locale.ROOT before the prefix check, so "
		// RU_ru" becomes "ru_ru" and matches. Any exception is logged and treated as no match.
		try {
			return !StringUtils.isEmpty(value)
					&& value.trim().toLowerCase(Locale.ROOT).startsWith("ru");
		} catch (Exception e) {
			LogHelper.e(TAG, "matchesRussia error: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Fills PurchaseInfo the same way fillOrderDefaults fills an order: only null or empty fields
	 * are set, and a null argument is ignored.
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
	 * Recognises ids built by buildAsyncTransId. The prefix check is case-sensitive, so "ASYNC_x"
	 * is true and "async_x" is false.
	 */
	public static boolean isAsyncTransId(String transId) {
		if (StringUtils.isEmpty(transId)) {
			return false;
		}
		return transId.startsWith(ASYNC_PREFIX);
	}

	/**
	 * orderId is stored both as the order id and as the transaction id, and the timestamp is taken
	 * at creation time. With a null purchaseInfo, only those fields and productDetails are set.
	 */
	public static PurchaseOrderInfo createOrderInfo(String orderId, PurchaseInfo purchaseInfo,
			PurchaseProductDetails productDetails) {
		PurchaseOrderInfo orderInfo = new PurchaseOrderInfo();
		orderInfo.setOrderId(orderId);
		orderInfo.setProductDetails(productDetails);
		orderInfo.setTransId(orderId);

		orderInfo.setTimestamp(ActivityUtils.getTimestamp());
		if (purchaseInfo != null) {
			orderInfo.setPurchaseMode(purchaseInfo.getPurchaseMode());
			orderInfo.setProductId(purchaseInfo.getProductId());
			orderInfo.setCpOrderId(purchaseInfo.getCpOrderId());
			orderInfo.setCpSign(purchaseInfo.getCpSign());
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
			orderInfo.setConsumeMode(purchaseInfo.getConsumeMode());
			orderInfo.setChannelSource(purchaseInfo.getChannelSource());
			// A new PopupInfo is built here, so the order does not hold the same PopupInfo object
			// as the request.
			orderInfo.setPopupInfo(copyPopupInfo(purchaseInfo.getPopupInfo()));
		}
		return orderInfo;
	}

	public static ProductCacheSettings buildCacheConfig(Context context) {
		LAASGlobalSettings laasGlobalSettings = SDKInformation.getInstance().getRiverSDKSettings(context);
		// The cache is enabled only when the setting is exactly "1". Values such as "true" or a
		// null setting leave it off.
		boolean openProductCache = "1".equals(laasGlobalSettings.getOpenProductCache());
		long productMemoryCacheExpiredTime = 0L;
		if (StringUtils.isNotEmpty(laasGlobalSettings.getProductMemoCacheExpiredTime())) {
			// An expiry that is empty or cannot be parsed stays 0. For example, "300" gives 300
			// and "5m" gives 0.
			try {
				productMemoryCacheExpiredTime = Long.parseLong(laasGlobalSettings.getProductMemoCacheExpiredTime());
			} catch (Exception e) {
			}
		}
		long productFileCacheExpiredTime = 0L;
		if (StringUtils.isNotEmpty(laasGlobalSettings.getProductFileCacheExpiredTime())) {
			try {
				productFileCacheExpiredTime = Long.parseLong(laasGlobalSettings.getProductFileCacheExpiredTime());
			} catch (Exception e) {
			}
		}
		return new ProductCacheSettings(openProductCache, productMemoryCacheExpiredTime,
				productFileCacheExpiredTime);
	}

	/**
	 * Copies back the same 21 fields that createOrderInfo copies forward, so a round trip keeps
	 * them. The order id, transaction id, timestamp and product details are not carried back. A
	 * null order gives null.
	 */
	public static PurchaseInfo toPurchaseInfo(PurchaseOrderInfo orderInfo) {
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
		purchaseInfo.setCpSign(orderInfo.getCpSign());
		purchaseInfo.setProductId(orderInfo.getProductId());
		purchaseInfo.setPurchaseType(orderInfo.getPurchaseType());
		purchaseInfo.setProductDesc(orderInfo.getProductDesc());
		purchaseInfo.setTagCurrency(orderInfo.getTagCurrency());
		purchaseInfo.setTagMoney(orderInfo.getTagMoney());
		purchaseInfo.setCpProductId(orderInfo.getCpProductId());
		purchaseInfo.setReward(orderInfo.getReward());
		purchaseInfo.setPlatform(orderInfo.getPlatform());
		purchaseInfo.setPurchaseMode(orderInfo.getPurchaseMode());
		purchaseInfo.setConsumeMode(orderInfo.getConsumeMode());
		purchaseInfo.setChannelSource(orderInfo.getChannelSource());
		purchaseInfo.setPopupInfo(copyPopupInfo(orderInfo.getPopupInfo()));
		return purchaseInfo;
	}

	/**
	 * A null source gives null. Each null string field becomes "", and reportData is passed on as
	 * returned by the getter.
	 */
	private static PopupInfo copyPopupInfo(PopupInfo src) {
		if (src == null)
			return null;
		return new PopupInfo(src.getActivityId() != null ? src.getActivityId() : "",
				src.getTcaActionId() != null ? src.getTcaActionId() : "",
				src.getDeepLinkId() != null ? src.getDeepLinkId() : "",
				src.getPopupSource() != null ? src.getPopupSource() : "",
				src.getPopupResourceId() != null ? src.getPopupResourceId() : "", src.getReportData());
	}

	/**
	 * Returns whatever value is stored in the settings, after logging it; nothing is checked or
	 * defaulted.
	 */
	public static String getPreRegisterProductId2(Context context) {
		LAASGlobalSettings laasGlobalSettings = SDKInformation.getInstance().getRiverSDKSettings(context);
		String productId = laasGlobalSettings.getPreRegisterProductId();
		LogHelper.i(TAG, "getPreRegisterProductId productId:" + productId);

		return productId;
	}

	/**
	 * The seven parts are joined in this order with no separator, signed, and given the prefix, so
	 * that isAsyncTransId recognises the result.
	 */
	public static String buildAsyncTransId(String gameId, String userId, String roleId, String serverId, String cpOrderId, String productId, String timeStamp) {
		return ASYNC_PREFIX + SignUtils.sign(gameId + userId + roleId + serverId + cpOrderId + productId + timeStamp);
	}

	/**
	 * Only the exact strings "2" and "3" count as subscription modes. "1", " 2" and null all
	 * return false.
	 */
	public static boolean isSubscriptionMode(String purchaseMode) {
		if (StringUtils.isEmpty(purchaseMode)) {
			return false;
		}
		return "2".equals(purchaseMode) || "3".equals(purchaseMode);
	}

	/**
	 * For example, 2 stays 2, while 0 and 5 both become PURCHASE_MODE_1.
	 */
	public static int normalizeMode(int mode) {
		switch (mode) {
		case PURCHASE_MODE_1:
		case PURCHASE_MODE_2:
		case PURCHASE_MODE_3:
			return mode;
		default:
			return PURCHASE_MODE_1;
		}
	}

	/**
	 * Elements are changed in place and the same list is returned. A null or empty list is
	 * returned unchanged.
	 */
	public static List<StorePurchaseData> markPlayPointsPayloads(List<StorePurchaseData> unConsumeDatas) {
		if (unConsumeDatas == null || unConsumeDatas.isEmpty()) {
			return unConsumeDatas;
		}
		for (StorePurchaseData purchaseData : unConsumeDatas) {

			LogHelper.i(TAG, "purchaseData:" + StringUtils.toJson(purchaseData));
			// The developer payload of each matching entry is overwritten with the product id, "_"
			// and the current timestamp. For example, "37points_a" gets "37points_a_" followed by
			// the timestamp.
			if (isPlayPointsProduct(purchaseData.getProductId())) {
				purchaseData.setDeveloperPayload(purchaseData.getProductId() + "_" + ActivityUtils.getTimestamp());
				LogHelper.i(TAG, "found play points purchaseData:" + StringUtils.toJson(purchaseData));
			}
		}
		return unConsumeDatas;
	}

	/**
	 * 判断是否为俄罗斯包
	 */
	public static boolean isRussiaPackage(Activity activity) {
		// Returns true only when the package name contains "ru" anywhere (case-sensitive) and the
		// stored flag equals "0"; the flag defaults to "0" when it is absent. Any exception, such
		// as a null package name, is logged and gives false.
		try {
			String packageName = PackageUtil.getPackageName(activity);
			String isRussiaPackage = SDKInformation.getInstance().getDataBundle()
						.getStringData(PrefKeys.RUSSIA_PACKAGE_FLAG,"0");

			return packageName.contains("ru") && "0".equals(isRussiaPackage);
		} catch (Exception e) {
			LogHelper.e(TAG, "isRussiaPackage error: " + e.getMessage());
			return false;
		}
	}

	/**
	 * The four values are read from the SDK and user singletons. The client IP and app language
	 * values go through the lowercase prefix check, while the area, user agent and store area go
	 * through the exact "RU" check.
	 */
	public static boolean shouldRequestMobileOpen(Activity activity, String area) {
		SDKInformation sdkInfo = SDKInformation.getInstance();
		UserInformation ui = UserInformation.getInstance();
		String realIpCode = sdkInfo.getClientIp();
		String appLangCode = ui.getAppLanguage();
		String userAgent = sdkInfo.getUserAgent();
		String storeArea = ui.getStoreArea();

		boolean isRussiaLoginArea = isRussiaRegionCode(area);
		boolean isRussiaLanguage = matchesRussia(realIpCode);
		boolean isRussiaAppLanguage = matchesRussia(appLangCode);
		boolean isRussiaCountry = isRussiaRegionCode(userAgent);
		boolean isRussiaStoreArea = isRussiaRegionCode(storeArea);

		boolean hasRussiaRegion = isRussiaLoginArea || isRussiaLanguage || isRussiaAppLanguage || isRussiaCountry
				|| isRussiaStoreArea;

		// All three conditions are computed before they are combined, so the package check and the
		// DAO read run even when no Russia signal is found. This lets the single log line show
		// every condition.
		boolean isNotRussiaPackage = !isRussiaPackage(activity);
		// 防止重复请求
		boolean notRequestedBefore = !new PurchaseDao().isMobileOpenRequestedInAddServer(activity);

		// 计算最终结果，便于一次性打印
		boolean result = hasRussiaRegion && isNotRussiaPackage && notRequestedBefore;

		// 一次性打印条件判断结果
		LogHelper.i(TAG, "shouldRequestMobileOpenWithConditions: "
				+ "area=" + area
				+ ", language=" + realIpCode
				+ ", appLanguage=" + appLangCode
				+ ", country=" + userAgent
				+ ", storeArea=" + storeArea
				+ ", isRussiaLoginArea=" + isRussiaLoginArea
				+ ", isRussiaLanguage=" + isRussiaLanguage
				+ ", isRussiaAppLanguage=" + isRussiaAppLanguage
				+ ", isRussiaCountry=" + isRussiaCountry
				+ ", isRussiaStoreArea=" + isRussiaStoreArea
				+ ", isNotRussiaPackage=" + isNotRussiaPackage
				+ ", notRequestedBefore=" + notRequestedBefore);

		// True only when at least one Russia signal is present, the package check is false, and
		// the DAO reports no earlier request.
		return result;
	}

	/**
	 * 判断是否有俄罗斯区域
	 *
	 * @param area 登录区域
	 * @param language 语言代码
	 * @param appLanguage 应用语言
	 * @param country 国家代码
	 * @param storeArea 商店区域
	 * @return true 如果有任一字段匹配俄罗斯
	 */
	static boolean hasRussiaRegion(String area, String language, String appLanguage, String country,
	                               String storeArea) {
		// Uses the same five checks as shouldRequestMobileOpen, but on values passed in as
		// arguments. For example, ("", "ru-RU", null, "", "") is true through the language prefix.
		return isRussiaRegionCode(area) || matchesRussia(language) || matchesRussia(appLanguage)
				|| isRussiaRegionCode(country) || isRussiaRegionCode(storeArea);
	}

	/**
	 * 俄罗斯区域发起isMobileOpen接口
	 */
	public static void requestMobileOpen(Activity activity, PurchaseInfo purchaseInfo, String area) {
		// Nothing is written or launched when any condition fails.
		if (!shouldRequestMobileOpen(activity, area)) {
			LogHelper.i(TAG, "Skip isMobileOpen request: conditions not met");
			return;
		}

		// The flag is stored before launchPurchase is called. After this point, later calls stop
		// at the check above even if the launch fails or has not finished.
		LogHelper.i(TAG, "Requesting isMobileOpen interface");
		// 标记已尝试过，防止重复请求
		new PurchaseDao().setMobileOpenRequestedInAddServer(activity, true);

		BillingConfigFetcher.getInstance().launchPurchase(activity, purchaseInfo);
	}

}
