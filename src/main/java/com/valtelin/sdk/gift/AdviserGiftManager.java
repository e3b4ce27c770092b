/*
 * Collects gift codes from two sources, a deeplink conversion map and a one-time clipboard read,
 * then redeems them with the player's role data. Each code is a key in rewardStates. Its
 * AtomicReference moves from READY to PENDING when a request is sent, back to READY on error, and
 * to SUCCESS on any success response. A result of 1 also tracks the reward and removes the code.
 * Codes must be collected before redeemPendingGifts runs, because only entries already in READY
 * are sent.
 */
package com.valtelin.sdk.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.domain.HostDRManager;
import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.PrefUtils;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * 收集deeplink轉化數據或剪貼板中的兌換碼，取得角色信息後向服務器兌換。
 */
public class AdviserGiftManager {
	public static final String KEY_GIFT_CODE = "giftCode";

	public static final String VALUE_DEEPLINK = "deeplink";
	public static final String KEY_TYPE = "type";

	/**
	 * Maps each gift code to its redemption state. The ConcurrentHashMap lets entries be added,
	 * iterated and removed from different threads without outside locking. Putting a code that is
	 * already present replaces its state with a fresh READY reference.
	 */
	private Map<String, AtomicReference<GiftState>> rewardStates = null;
	private static volatile AdviserGiftManager sInstance = null;
	private static final String SP_STORAGE_NAME = "LAASGLOBAL_GIFT_SP_STORAGE";

	private static final String  TAG = "AdviserGiftManager";

	/**
	 * Double-checked locking on the volatile sInstance creates one shared manager. The second null
	 * check inside the lock stops two racing threads from each building one.
	 */
	public static AdviserGiftManager getInstance() {
		if(sInstance == null) {
			synchronized (AdviserGiftManager.class) {
				if(sInstance == null) {
					sInstance = new AdviserGiftManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 剪貼板只讀取一次，讀取後在其中查找兌換碼。
	 */
	public void checkClipboard(Activity activity) {
		final Context appContext = activity.getApplicationContext();
		// Once the flag is stored through PrefUtils, every later call returns here at once, so the
		// clipboard is examined at most once per stored flag.
		if(getClipboardFlag(appContext)) {
			return;
		}
        try {
            // The read is posted to the decor view, so it runs later on the UI thread rather than
            // inside this call.
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    String text = CommonUtils.getClipboardText(appContext);
					checkClipboardGiftCode(appContext, text);
                }
            });
        } catch (Exception e) {
			LogHelper.e(TAG, "---registerClipboardFetchListener error:" + e.getMessage());
        }finally {
			// The flag is set in finally, before the posted read has even run and also when
			// posting throws, so a failed post is never retried.
			setClipboardFlag(appContext, true);
        }
	}

	private void trackReward(String rewardedInfo) {
		Map<String, Object> map = new HashMap<>();
		map.put(KEY_GIFT_CODE,rewardedInfo);
		RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "gift_reward", map);
	}

	/**
	 * READY means waiting to be sent, PENDING means a request is in flight, and SUCCESS means the
	 * server answered without error but the code was not removed.
	 */
	enum GiftState {
		READY,
		PENDING,
		SUCCESS
	}

	AdviserGiftManager() {
		this.rewardStates = new ConcurrentHashMap<>();
	}

	/**
	 * 檢查deeplink轉化數據中的兌換碼。
	 */
	public void checkConversionGiftCode(Context context, Map<String, String> conversionMap) {
		LogHelper.d(TAG, "checkConversionExistGiftCode context="+context + " conversionMap="+conversionMap);
		if(conversionMap == null) {
			return;
		}
		// Only a conversion whose type value is exactly "deeplink" carries a gift code. Any other
		// or missing type returns without touching rewardStates.
		String value = findConversionValue(conversionMap, KEY_TYPE);
		if(!VALUE_DEEPLINK.equals(value)) {
			return;
		}
		String giftCode  = findConversionValue(conversionMap, KEY_GIFT_CODE);
		if(StringUtils.isNotEmpty(giftCode)) {
			this.rewardStates.put(giftCode, new AtomicReference<GiftState>(GiftState.READY));
			LogHelper.i(TAG, "checkConversionExistGiftCode wait for requestServerForReward giftCode:"+giftCode);
		}
	}

	/**
	 * Scans the entries in order and returns the value of the first key equal to needKey, or null
	 * when none matches. A null key is skipped, because needKey.equals(null) is false.
	 */
	private String findConversionValue(Map<String, String> conversionMap, String needKey) {
		for(Map.Entry<String, String> entry : conversionMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if(needKey.equals(key)) {
				return value;
			}
		}
		return null;
	}

	private void checkClipboardGiftCode(Context context, String text) {
		if(StringUtils.isNotEmpty(text) && isValidGiftCode(text)) {
			LogHelper.v(TAG, "checkClipboardExistGiftCode match giftCode:" + text);
			rewardStates.put(text, new AtomicReference<GiftState>(GiftState.READY));
		}else {
			LogHelper.v(TAG, "checkClipboardExistGiftCode not match:" + text);
		}
	}

	/**
	 * The pattern needs a letter first, then 4 to 16 letters, digits or underscores, so whole
	 * strings of 5 to 17 characters pass. "Gift_77" matches, "9Gift" fails on its first character,
	 * and "abc" is too short.
	 */
	private boolean isValidGiftCode(String text) {
		boolean ret = false;
		try {
			ret = text.matches("^[a-zA-Z][a-zA-Z0-9_]{4,16}$");
		}catch (Exception ex) {
		}
		return ret;
	}

	/**
	 * 對所有待兌換的兌換碼發起兌換請求。
	 */
	public void redeemPendingGifts(Context context, RoleData roleData) {
		// An empty map means nothing was collected, so no request is sent.
		if(rewardStates == null || rewardStates.size() <= 0) {
			return;
		}
		for(Map.Entry<String, AtomicReference<GiftState>> entry : rewardStates.entrySet()) {
			String key = entry.getKey();
			AtomicReference<GiftState> value = entry.getValue();
			if(value == null) {
				continue;
			}
			// compareAndSet lets only one caller move a READY code to PENDING, so overlapping
			// calls cannot send the same code twice. PENDING and SUCCESS entries fail the swap and
			// are skipped.
			boolean ret = value.compareAndSet(GiftState.READY, GiftState.PENDING);
			if(ret) {
				requestServerForReward(context, key, roleData);
			}
		}
	}

	/**
	 * Builds the form from the logged-in user, the GAMECODE and PRODUCTID config values, the
	 * current timestamp and every field of roleData, with the code sent as serialCode. roleData is
	 * dereferenced directly, so it must not be null.
	 */
	private void requestServerForReward(Context context, final String giftCode, RoleData roleData) {
		String loginAccount = UserInformation.getInstance().getLoginAccount();
		String uid = UserInformation.getInstance().getUserId();
		String currentTimestamp = CommonUtils.currentTimestamp();
		String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
		String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
		Bundle bundle = new Bundle();
		bundle.putString("gameId", gameId);
		bundle.putString("gameCode", gameCode);
		bundle.putString("timeStamp", currentTimestamp);
		bundle.putString("login_account", loginAccount);
		bundle.putString("uid", uid);
		bundle.putString("serverId", roleData.getServerId());
		bundle.putString("roleId", roleData.getRoleId());
		bundle.putString("roleName", roleData.getRoleName());
		bundle.putString("roleLevel", roleData.getRoleLevel());
		bundle.putString("vipLevel", roleData.getVipLevel());
		bundle.putString("diamonds", roleData.getDiamonds());
		bundle.putString("castleLevel", roleData.getCastleLevel());
		bundle.putString("serialCode", giftCode);
		RequestEntity requestEntity = RequestEntity.obtain(bundle);
		String url = HostDRManager.getInstance().getUrl3(7, "serial_exchange/getAwardSdk");
		SimpleCallback<JSONObject> callback = new SimpleCallback<JSONObject>() {
			@Override
			public void callbackError(String result) {
				LogHelper.e(TAG, "requestServerForReward error :"+result);
				// The state is looked up by code at callback time, so a code re-added while in
				// flight still gets reset. Going back to READY lets the next redeemPendingGifts
				// call retry it.
				AtomicReference<GiftState> state = rewardStates.get(giftCode);
				if(state != null) {
					state.set(GiftState.READY);
				}
			}

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.w(TAG, "requestServerForReward callbackSuccess result:"+StringUtils.toJsonString(result));
				AtomicReference<GiftState> state = rewardStates.get(giftCode);
				if(state != null) {
					state.set(GiftState.SUCCESS);
				}
				// Only result 1 counts as redeemed: the reward is tracked and the code removed.
				// Any other result leaves the entry as SUCCESS, which redeemPendingGifts never
				// sends again.
				if(result != null && result.optInt("result") == 1) {
					trackReward(giftCode);
					rewardStates.remove(giftCode);
				}
			}
		};
		DoRequestUtil.getInstance().postRequest(context, url, requestEntity, callback);
	}

	/**
	 * 記錄剪貼板是否已經讀取過。
	 */
	public static void setClipboardFlag(Context context, boolean alreadyClipboard) {
		PrefUtils.putBoolean(context, SP_STORAGE_NAME, "PREF_CLIPBOARDED_FLAG", alreadyClipboard);
	}

	public static Boolean getClipboardFlag(Context context) {
		return PrefUtils.getBoolean3(context, SP_STORAGE_NAME, "PREF_CLIPBOARDED_FLAG", false);
	}
}
