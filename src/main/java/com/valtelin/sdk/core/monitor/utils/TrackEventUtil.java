/*
 * Builds the parameter maps attached to tracking events. getPublicParams returns a fresh HashMap
 * of device, app, user and role fields read from the SDKInformation, UserInformation and
 * RiverDataMonitor singletons, plus a timestamp. addContextParams writes a similar set into a
 * caller's map. It adds uid and gmsVersion and leaves out, among others, the timestamp, play_id,
 * osVersion, gameVersion and data_version. The add* helpers mutate the map they are given, and a
 * later put replaces an earlier value, so the order in which callers apply them decides which
 * serverId, roleId or roleLevel is kept.
 */
package com.valtelin.sdk.core.monitor.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.valtelin.sdk.common.utils.NetworkUtils;
import com.valtelin.sdk.config3.LaasGlobalKeys;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.monitor.flow.FlowTrack;
import com.valtelin.sdk.core.monitor.flow.FlowTrackManager;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.purchase3.PurchaseUtils;
import com.valtelin.sdk.util.DeviceInfoUtil;

import java.util.HashMap;
import java.util.Map;

public class TrackEventUtil {
	public static final String TAG = "TrackEventUtil";
	public static final int MSG_MAX_LENGTH = 500;

	/**
	 * Each call returns a new Android ArrayMap sized for 8 entries, a compact map meant for small
	 * parameter sets.
	 */
	public static Map<String, Object> getSuitableMap() {
		return new ArrayMap<>(8);
	}

	public static Map<String, Object> getPublicParams() {
		Map<String, Object> commonParams = new HashMap<>();
		String loginAccount = UserInformation.getInstance().getLoginAccount();
		String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
		// Captured once per call as epoch milliseconds in decimal text, so every key built in this
		// call shares one time.
		String timeStamp = String.valueOf(System.currentTimeMillis());
		UserType userType = UserInformation.getInstance().getCurUserType();
		// A null user type gives "" for userType, but authPlatform is then left out entirely
		// rather than set to "".
		String userTypeChar = userType == null ? "" : userType.name();
		commonParams.put("country", SDKInformation.getInstance().getRegion());
		commonParams.put("loginAccount", loginAccount);
		commonParams.put("userType", userTypeChar);
		// authPlatform is added only when both the user type and its platform are non-null, so
		// consumers must tolerate the key being absent.
		if (userType != null && userType.getPlatform() != null) {
			commonParams.put("authPlatform", userType.getPlatform().name());
		}
		commonParams.put("language", SDKInformation.getInstance().getOrientation());
		commonParams.put("battery", DeviceInfoUtil.getBatteryLevel(LAASGlobalApplicationProxy.getContext()));
		commonParams.put("isFirst", String.valueOf(UserInformation.getInstance().getFirstRunFlag()));
		commonParams.put("phoneModel", SDKInformation.getInstance().getDeviceModel());
		commonParams.put("devicePlate", SDKInformation.getInstance().getDeviceId(LAASGlobalApplicationProxy.getContext()));
		commonParams.put("play_id", RiverDataMonitor.getInstance().getPlayId());
		commonParams.put("osVersion", SDKInformation.getInstance().getOsVersion());
		commonParams.put("publishPlatForm", SDKInformation.getInstance().getDataBundle().getStringData(LaasGlobalKeys.PUBLISH_PLATFORM));
		commonParams.put("sdkVersion", SDKInformation.getInstance().getPlatformVersionCode());
		commonParams.put("sdkVersionName", SDKInformation.getInstance().getPlatformVersionName());
		commonParams.put("gameId", gameId);
		commonParams.put("netType", NetworkUtils.getNetworkType(LAASGlobalApplicationProxy.getContext()));
		commonParams.put("timeZone", SDKInformation.getInstance().getTimeZone());
		commonParams.put("packageVersion", SDKInformation.getInstance().getVersionCode());
		commonParams.put("timeStamp", timeStamp);
		commonParams.put("ratio", SDKInformation.getInstance().getScreenResolution());
		commonParams.put("appLanguage", UserInformation.getInstance().getAppLanguage());
		commonParams.put("device_brand", Build.BRAND);
		commonParams.put("gameVersion", RiverDataMonitor.getInstance().getGameVersion());
		// A constant string, unlike the other fields, which are read from live state on every
		// call.
		commonParams.put("data_version", "3.2");

		// All three flags are evaluated on every call and encoded as "1" or "0"; the root field
		// takes its value from isDebug().
		boolean rootDevice = SDKInformation.getInstance().isDebug();
		boolean emulatorDevice = SDKInformation.getInstance().isEmulator();
		boolean isAdbEnabledSecure = DeviceInfoUtil.isAdbEnabledSecure(SDKInformation.getInstance().getAppContext());
		commonParams.put("root", rootDevice ? "1" : "0");
		commonParams.put("emulator", emulatorDevice ? "1" : "0");
		commonParams.put("adbEnabled", isAdbEnabledSecure ? "1" : "0");
		// Role fields are put exactly as UserInformation returns them, with no null-to-empty
		// conversion as in addUserParams.
		commonParams.put("roleId", UserInformation.getInstance().getRoleId());
		commonParams.put("roleName", UserInformation.getInstance().getRoleName());
		commonParams.put("serverId", UserInformation.getInstance().getServerId());
		return commonParams;
	}

	/**
	 * The map must be non-null and mutable; existing entries with the same keys are replaced.
	 */
	public static void addContextParams(Map<String, Object> map) {
		String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
		String loginAccount = UserInformation.getInstance().getLoginAccount();
		String userId = UserInformation.getInstance().getUserId();
		map.put("language", SDKInformation.getInstance().getOrientation());
		map.put("battery", DeviceInfoUtil.getBatteryLevel(LAASGlobalApplicationProxy.getContext()));
		map.put("country", SDKInformation.getInstance().getRegion());
		map.put("loginAccount", loginAccount);
		map.put("uid", userId);
		map.put("language", SDKInformation.getInstance().getOrientation());
		map.put("battery", DeviceInfoUtil.getBatteryLevel(LAASGlobalApplicationProxy.getContext()));
		map.put("phoneModel", SDKInformation.getInstance().getDeviceModel());
		map.put("devicePlate", SDKInformation.getInstance().getDeviceId(LAASGlobalApplicationProxy.getContext()));
		map.put("sdkVersion", SDKInformation.getInstance().getPlatformVersionCode());
		map.put("gameId", gameId);
		map.put("netType", NetworkUtils.getNetworkType(LAASGlobalApplicationProxy.getContext()));
		map.put("timeZone", SDKInformation.getInstance().getTimeZone());
		map.put("packageVersion", SDKInformation.getInstance().getVersionCode());
		map.put("ratio", SDKInformation.getInstance().getScreenResolution());
		map.put("appLanguage", UserInformation.getInstance().getAppLanguage());
		map.put("device_brand", Build.BRAND);

		boolean rootDevice = SDKInformation.getInstance().isDebug();
		boolean emulatorDevice = SDKInformation.getInstance().isEmulator();
		boolean isAdbEnabledSecure = DeviceInfoUtil.isAdbEnabledSecure(SDKInformation.getInstance().getAppContext());
		map.put("root", rootDevice ? "1" : "0");
		map.put("emulator", emulatorDevice ? "1" : "0");
		map.put("adbEnabled", isAdbEnabledSecure ? "1" : "0");
		map.put("roleId", UserInformation.getInstance().getRoleId());
		map.put("roleName", UserInformation.getInstance().getRoleName());
		map.put("serverId", UserInformation.getInstance().getServerId());
		// gmsVersion is written only here; getPublicParams does not include it.
		map.put("gmsVersion", DeviceInfoUtil.getGmsVersion(SDKInformation.getInstance().getAppContext()));
	}

	private static void addFlowId(String eventName, Map<String, Object> map) {
		// The flow is looked up by event name, and no flowId key is written when no flow is
		// registered for that name.
		FlowTrack flowTrack = FlowTrackManager.getFlowTrack(eventName);
		if (flowTrack != null) {
			map.put("flowId", flowTrack.getFlowId());
		}
	}

	/**
	 * addFlowId runs before the null check, so a null info still gets a flowId when a "purchase"
	 * flow exists, but no purchase fields.
	 */
	public static void addPurchaseParams(PurchaseInfo info, Map<String, Object> map) {
		addFlowId("purchase", map);
		if (info == null) {
			return;
		}
		map.put("productId", info.getProductId());
		map.put("serverId", info.getServerId());
		map.put("roleId", info.getRoleId());
		map.put("roleName", info.getRoleName());
		map.put("roleLevel", info.getRoleLevel());
		map.put("cpOrderId", info.getCpOrderId());
		map.put("isReward", info.isReward());
		map.put("cpProductId", info.getCpProductId());
		map.put("purchaseType", String.valueOf(info.getPurchaseType()));
		map.put("channelSource", info.getChannelSource());
		// Both popup branches dereference getPopupInfo() without a null check, so popup info must
		// be set whenever the channel source is "popup" or "deepLinkPopup". The deep-link branch
		// also adds deepLinkId.
		if ("popup".equals(info.getChannelSource())) {
			map.put("activityId", info.getPopupInfo().getActivityId());
			map.put("tcaActionId", info.getPopupInfo().getTcaActionId());
		}
		if ("deepLinkPopup".equals(info.getChannelSource())) {
			map.put("deepLinkId", info.getPopupInfo().getDeepLinkId());
			map.put("activityId", info.getPopupInfo().getActivityId());
			map.put("tcaActionId", info.getPopupInfo().getTcaActionId());
		}
		// isAsync is "1" when PurchaseUtils.isSubscriptionMode accepts the purchase mode,
		// otherwise "0".
		map.put("isAsync", PurchaseUtils.isSubscriptionMode(info.getPurchaseMode()) ? "1" : "0");
	}

	/**
	 * Unlike the other helpers, this replaces each null with "", so all five keys are always
	 * present as strings.
	 */
	public static void addUserParams(Map<String, Object> map) {
		String loginAccount = UserInformation.getInstance().getLoginAccount();
		String userId = UserInformation.getInstance().getUserId();
		String roleId = UserInformation.getInstance().getRoleId();
		String serverId = UserInformation.getInstance().getServerId();
		String roleLevel = UserInformation.getInstance().getRoleLevel();
		map.put("loginAccount", loginAccount == null ? "" : loginAccount);
		map.put("userId", userId == null ? "" : userId);
		map.put("roleId", roleId == null ? "" : roleId);
		map.put("serverId", serverId == null ? "" : serverId);
		map.put("roleLevel", roleLevel == null ? "" : roleLevel);
	}

	/**
	 * roleData must be non-null, and its values are put as returned, which overwrites any
	 * serverId, roleId or roleLevel already in the map.
	 */
	public static void addRoleDataParams(RoleData roleData, Map<String, Object> map) {
		map.put("serverId", roleData.getServerId());
		map.put("roleId", roleData.getRoleId());
		map.put("roleName", roleData.getRoleName());
		map.put("roleLevel", roleData.getRoleLevel());
		if (!TextUtils.isEmpty("vipLevel")) {
			map.put("vipLevel", roleData.getVipLevel());
		}
		if (!TextUtils.isEmpty("diamonds")) {
			map.put("diamonds", roleData.getDiamonds());
		}
	}

}
