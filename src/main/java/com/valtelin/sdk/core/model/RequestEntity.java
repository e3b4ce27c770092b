/*
 * Builds the parameter map for one network request as a string-to-string HashMap, and reuses
 * instances through a small static pool. obtain() takes an instance from the pool or creates one,
 * then fills it with device, app and user parameters read from SDKInformation, UserInformation,
 * NetworkUtils and AdSdkManager. The obtain overloads then copy caller values from a Bundle, a Map
 * or JSON text on top of those parameters, so a caller key with the same name replaces the public
 * value. Callers hand the instance back with recycle(), which clears it and returns it to the
 * pool. The volatile flag tracks whether an instance is checked out, and toString() renders the
 * entries as a JSON object.
 */
package com.valtelin.sdk.core.model;

import android.os.Bundle;

import com.valtelin.sdk.common.utils.NetworkUtils;
import com.valtelin.sdk.config3.LaasGlobalKeys;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.platform.AdSdkManager;
import com.valtelin.sdk.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类是request请求参数对象，实例经对象池复用
 *
 */
public class RequestEntity extends HashMap<String, String> implements Serializable {
	private static final long serialVersionUID = 3923922302930290L;
	/**
	 * Constants below are the literal, case-sensitive key strings stored in the map. Constants
	 * that share a string value point at the same entry, so writing through one replaces a value
	 * written through the other.
	 */
	public static final String APPID = "appId";
	public static final String PACKAGENAME = "packageName";
	public static final String SDKVERSION = "sdkVersion";
	public static final String SDKVERSION_NAME = "sdkVersionName";
	public static final String SDKCHANNEL = "sdkChannel";
	public static final String DEVICEMODEL = "deviceModel";
	public static final String LANGUAGE = "language";
	public static final String IS_FIRST = "isFirst";
	public static final String TIMESTAMP = "timeStamp";
	public static final String DATASIGNATURE = "dataSignature";
	public static final String TIMEZONE = "timeZone";
	public static final String DEEP_LINK_URL = "deepLinkURL";
	public static final String SCHEME_URL = "schemeURL";
	public static final String APP_LANGUAGE = "appLanguage";
	public static final String THIRDPLATFORM = "thirdPlatForm";
	public static final String GAME_ID = "game_id";
	public static final String ROLE_NAME = "role_name";
	public static final String ROLE_ID = "role_id";
	public static final String ROLE_LEVEL = "role_level";
	public static final String USER_MODE = "userMode";
	public static final String COUNTRY = "country";
	public static final String AREA = "area";
	public static final String STORE_AREA = "storeArea";
	public static final String VK_USERID = "vkUid";
	public static final String TC_CAPTCHA_RANDSTR = "tcCaptchaRandstr";
	public static final String TC_CAPTCHA_TICKET = "tcCaptchaTicket";
	public static final String CLIENT_FP = "clientFp";

	public static final String ACCESSTOKEN = "accessToken";
	public static final String IDTOKEN = "idToken";
	public static final String DEVICEID = "deviceId";
	public static final String DEVICEPLATE = "devicePlate";
	public static final String ISTRACKENABLED = "isTrackEnabled";
	public static final String USERID = "userId";
	public static final String PLAYERSIGN = "playerSign";
	public static final String BINDACCOUNT = "bindAccount";
	public static final String CHECK_IS_BIND = "checkIsBind";
	public static final String LOGINNAME = "loginName";
	public static final String LOGINPWD = "loginPwd";
	public static final String FIREBASETOKEN = "firebaseToken";
	public static final String AUTHTOKEN = "authToken";
	public static final String AUTHSECRET = "authSecret";
	public static final String CUSTOMUSERID = "customUserId";
	public static final String LOGIN_EMAIL = "email";
	/**
	 * LOGIN_CODE, AUTHCODE and CODE all equal "code", so a login code and an auth code cannot both
	 * sit in one instance.
	 */
	public static final String LOGIN_CODE = "code";
	public static final String LOGIN_PHONE_CODE = "phoneCode";
	public static final String LOGIN_ACCOUNT = "login_account";
	public static final String GAMETOKEN = "gameToken";
	public static final String LOGIN_PHONE = "phone";


	public static final String AUTHCODE = "code";
	public static final String SERVERID = "serverId";
	public static final String CPORDERID = "cpOrderId";
	public static final String PRODUCTID = "productId";
	public static final String PRODUCT_DESC = "productDesc";
	public static final String SERVERCODE = "gameServerId";
	public static final String MERCHANTID = "merchantId";
	public static final String TRANS_ID = "sdkOrderId";
	public static final String LIST = "list";
	public static final String PURCHASE_TYPE = "purchaseType";
	public static final String PURCHASE_ID = "purchaseId";
	public static final String IS_MERGE = "isMerge";


	public static final String USER = "user";
	public static final String RATIO = "ratio";
	public static final String LOCALMONEY = "localMoney";
	public static final String LOCALCURRENCY = "localCurrency";
	public static final String TAG_CURRENCY = "tagCurrency";
	public static final String TAG_MONEY = "tagMoney";
	public static final String VIPLEVEL = "vipLevel";
	public static final String DIAMONDS = "diamonds";
	public static final String STONE = "stone";
	public static final String GAMEPAY = "gamePay";
	public static final String CASTLELEVEL = "castleLevel";
	public static final String SERIALCODE = "serialCode";
	public static final String DATA = "data";
	public static final String ROLELEVEL = "roleLevel";
	public static final String ROLENAME = "roleName";
	public static final String ROLEID = "roleId";
	public static final String PTCODE = "ptCode";
	public static final String GAMECODE = "gameCode";
	public static final String PLAYERID = "playerId";
	public static final String CHANNELID = "channelId";
	public static final String CHANNELPARAM = "channelParam";
	public static final String PACKAGEVERSION = "packageVersion";
	public static final String REGISTER_TIME = "registerTime";
	public static final String FRIEND_LIST = "friendList";
	public static final String IS_REWARD = "isReward";
	public static final String UID = "uid";
	public static final String CID = "cid";
	public static final String PID = "pid";
	public static final String JGPID = "jgPid";
	public static final String SID = "sid";
	public static final String ID = "id";
	public static final String CODE = "code";
	public static final String MSG = "msg";
	public static final String ERRORCODE = "errorCode";
	public static final String PUBLISHPLATFORM = "publishPlatForm";
	public static final String SIGN = "sign";
	public static final String ORIGIN_USER_TYPE = "originUserType";

	public static final String LOGINACCOUNT = "loginAccount";
	public static final String CPPRODUCTID = "cpProductId";
	/**
	 * TOKEN and QR_CODE_TOKEN are both "token" and share one entry.
	 */
	public static final String TOKEN = "token";
	public static final String TS = "ts";
	public static final String SIZE = "size";

	public static final String BODY = "body";
	public static final String LOGINTOKEN = "loginToken";
	public static final String DEVICE = "device";
	public static final String PENETRATE_DATA = "transparentData";
	public static final String PENETRATE_TYPE = "transparentType";
	public static final String NETTYPE = "netType";
	public static final String PW = "pw";
	public static final String IS_LAST = "isLast";
	public static final String ENC_DATA = "encData";
	public static final String PARAM_SIGN = "paramSign";
	public static final String FULL_PARAMS_SIGN_MARKER = "fullParamsSign";
	public static final String PARAMS = "params";
	public static final String LOGINID = "loginId";

	public static final String AUTOLOGINID = "autoLoginId";




	public static final String SEND_ID = "SEND_ID";

	public static final String IMEI = "imei";
	public static final String MAC = "mac";
	public static final String URL = "url";
	public static final String URLVER = "urlVer";
	public static final String BUSINESSTOKEN = "businessToken";
	public static final String REQUESTID = "requestId";
	public static final String RETRY = "retry";
	public static final String IP = "ip";
	public static final String PLAYERLEVEL = "playerLevel";
	public static final String CHANNELSOURCE = "channelSource";
	public static final String TOKENTIMESTAMP = "tokenTimeStamp";
	public static final String DIFFERENCE = "difference";
	public static final String GAMEID = "gameId";
	public static final String TXID = "txid";
	public static final String APPLICATIONID = "applicationID";
	public static final String FIREBASEPROJECTID = "firebaseProjectId";
	public static final String SERVER_AUTH_TOKEN = "serverAuthToken";
	public static final String SERVER_FP_TOKEN = "serverToken";
	public static final String BATTERY = "battery";
	public static final String PURCHASEDATA = "purchaseData";
	public static final String POST_ID = "postId";
	public static final String TYPE = "type";
	public static final String IS_PUSH_SETTING_OPENED = "isPushSettingOpened";
	public static final String ADVERTISER = "advertiser";
	public static final String ANDROIDID = "androidid";
	public static final String UEANDROIDID = "ueAndroidId";
	public static final String GAID = "gaid";
	public static final String GPID = "gpid";
	public static final String INSTALLSOURCE = "installSource";
	public static final String INSTALLTIME = "installTime";
	public static final String IS_VPN_ON = "isVpnOn";
	public static final String DEEPLINK_ID = "deepLinkId";
	public static final String API_SECRET_VERSION = "apiSecretVersion";
	public static final String BUTTON_EVENT = "buttonEvent";
	public static final String CONFIG_ID = "config_id";
	public static final String PGSID = "pgsId";
	public static final String NETWORK_OPERATOR = "networkOperator";
	public static final String PHONEMODEL = "phoneModel";
	public static final String OSVERSION = "osVersion";
	public static final String APPS = "apps";
	public static final String PENINKSDK_VERSION = "peninkSdkVersion";
	public static final String DMA_TYPE = "dmaType";



	/**
	 * This is a value, not a key: putPublicParams stores it under CID only when UserInformation
	 * reports a pre-registration origin.
	 */
	public static final String CID_FROM_PRE_REGISTER = "1688";
	public static final String UPLOAD_TYPE = "uploadType";
	public static final String UPLOAD_ID = "uploadId";
	public static final String UPLOAD_RELATE_ID = "uploadRelateId";
	/**
	 * The capitalised "Isdblink" is a separate key from any lower-case spelling; putPublicParams
	 * fills it from the deeplink flag as "true" or "false".
	 */
	public static final String IS_DBLINK = "Isdblink";
	public static final String DEEPLINK_SIGN = "deepLinkSign";
	public static final String DEEPLINK_DATA = "deepLinkData";
	/**
	 * "timestamp" differs in case from TIMESTAMP ("timeStamp"), so the two constants address
	 * separate entries.
	 */
	public static final String FB_TIMESTAMP = "timestamp";

	public static final String RECORD_LIST = "record_list";
	public static final String EVENT_NAME = "eventName";
	public static final String EVENT_VALUE = "eventValue";
	public static final String SUB_GAME_NEWS = "isSubGameNews";
	public static final String QR_CODE_TOKEN = "token";
	public static final String QR_CODE_STATUS = "status";

	public static final String REWARD_ID = "rewardId";
	public static final String REWARD_TYPE = "rewardType";
	public static final String PART_NUMBER = "partNumber";
	public static final String REMARK = "remark";
	public static final String REWARD_LIST = "reward_list";
	public static final String TCA_ACTIONID_LIST = "tcaActionIdList";
	public static final String DMM_USER_ID = "dmmUserId";
	public static final String DMM_GAMES_ID_SIGNATURE = "dmmGamesIdSignature";
	public static final String ORDERID = "orderId";
	public static final String TCA_ACTIONID = "tcaActionId";
	public static final String INVITEES = "invitees";
	public static final String SHARE_TYPE = "shareType";
	public static final String ACHIEVEMENTID = "achievementId";
	public static final String ACTION = "action";
	public static final String ACTIVITY_ID = "activityId";


	/**
	 * Static pool shared by all threads, guarded by locking on POOL. Released instances are
	 * appended at the tail and acquired from the head, so idle instances are reused in first-in,
	 * first-out order.
	 */
	private static final class RequestEntityPool {
		/**
		 * Holds at most five idle instances. Any instance released beyond that is not kept and is
		 * left to garbage collection.
		 */
		private static final int MAX_POOL_SIZE = 5;
		/**
		 * Initial deque capacity only. The actual cap is enforced by MAX_POOL_SIZE in release.
		 */
		private static final Deque<RequestEntity> POOL = new ArrayDeque<>(8);

		/**
		 * Polls idle instances under the lock and stops at the first one whose flag is clear,
		 * marking it in use before leaving the lock. Polled instances that are still flagged in
		 * use are not put back into the pool.
		 */
		private static RequestEntity acquire() {
			RequestEntity instance = null;
			synchronized (POOL) {
				while (!POOL.isEmpty()) {
					instance = POOL.poll();
					if (instance != null && !instance.isInUse()) {
						instance.markInUse();
						break;
					}
				}
			}

			// Null here means the pool was empty, because ArrayDeque never holds null elements.
			// The fresh instance is created outside the lock.
			if (instance == null) {
				instance = new RequestEntity();
				instance.markInUse();
			}

			return instance;
		}

		/**
		 * Only stores the instance. Clearing the entries is recycle's job, which does it before
		 * calling this method.
		 */
		private static void release(RequestEntity instance) {
			if (instance == null) {
				return;
			}

			synchronized (POOL) {
				// Example: with five instances already idle, a sixth release returns here without
				// storing the instance.
				if (POOL.size() >= MAX_POOL_SIZE) {
					return;
				}
				POOL.add(instance);
			}
		}
	}

	/**
	 * marker, whether this instance is in use
	 */
	private volatile boolean flags;

	/**
	 * Creates a new empty instance of {@link RequestEntity}.
	 */
	private RequestEntity() {
		// With HashMap's default load factor of 0.75, a capacity of 64 holds 48 entries before
		// resizing. putPublicParams writes at most 46 entries, so a fresh instance does not resize
		// while it is being filled.
		super(64);
	}

	/**
	 * Get the value form key
	 * @param key the name of the value
	 * @return the value data
	 */
	public String getValue(String key) {
		// Returns "" in three cases: the key is blank, the key is absent, or the key maps to null.
		// Otherwise it returns the stored string, so callers never receive null.
		if (StringUtils.isNotBlank(key) && containsKey(key)) {
			// Returns the value to which the specified key is mapped, or null if this map contains no mapping for the key.
			if (get(key) != null) {
				return get(key);
			}
		}
		return "";
	}

	/**
	 * 取一个未使用的实例
	 */
	public static RequestEntity obtain() {
		// Public parameters are written before any caller data. Every obtain overload relies on
		// this order so its input can overwrite a public key.
		RequestEntity result = RequestEntityPool.acquire();
		result.putPublicParams();
		return result;
	}

	/**
	 * generate from bundle
	 *
	 * @param bundle
	 * @return
	 */
	public static RequestEntity obtain(Bundle bundle) {
		// Example: a bundle holding "language" replaces the locale value that putPublicParams
		// wrote under the same key.
		RequestEntity instance = obtain();
		instance.putBundle(bundle);
		return instance;
	}

	/**
	 * 支持使用map初始化
	 * @param params 入参
	 * @return
	 */
	public static RequestEntity obtain(Map<String, Object> params) {
		RequestEntity instance = obtain();
		instance.putObjMap(params);
		return instance;
	}

	/**
	 * Builds an instance from JSON object text. Blank or unparsable text leaves only the public
	 * parameters.
	 */
	public static RequestEntity obtain(String jsonStr) {
		RequestEntity instance = obtain();
		instance.putJsonStr(jsonStr);
		return instance;
	}

	/**
	 * 把本类实例回收
	 */
	public void recycle() {
		// 做这个标记,是为了防止过度释放
		if (flags) {
			// Clearing before release keeps a reused instance from carrying the previous request's
			// parameters into the next obtain().
			clear();
			RequestEntityPool.release(this);
			// The flag is cleared only after release. A second recycle() on the same instance then
			// finds it false and does nothing.
			flags = false;
		}
	}

	/**
	 * Package-private so that RequestEntityPool can check and set the checkout flag.
	 */
	boolean isInUse() {
		return flags;
	}

	/** Marks this instance to indicate that it is in use. */
	void markInUse() {
		flags = true;
	}

	/**
	 * putString all parameters to the target map
	 */
	private void putBundle(Bundle share) {
		// A null or empty bundle adds nothing. Each value is converted with String.valueOf, so an
		// int 3 becomes "3", and a null value is stored as "".
		if (share == null || share.isEmpty()) {
			return;
		}

		for (String key : share.keySet()) {
			Object value = share.get(key);
			if (value == null) {
				put(key, EMPTY_STRING);
				continue;
			}
			String str = String.valueOf(value); // the object's valueOf is the
			// object's toString()
			if (!str.isEmpty()) {
				put(key, str);
			} else {
				put(key, EMPTY_STRING);
			}
		}
	}

	/**
	 * Uses the same conversion rules as putBundle. For example, a Boolean true becomes "true" and
	 * a null value becomes "".
	 */
	private void putObjMap(Map<String, Object> targetMap) {
		if (targetMap == null || targetMap.isEmpty()) {
			return;
		}
		for (String key : targetMap.keySet()) {
			Object value = targetMap.get(key);
			if (value == null) {
				put(key, EMPTY_STRING);
				continue;
			}

			String str = String.valueOf(value);
			if (!str.isEmpty()) {
				put(key, str);
			} else {
				put(key, EMPTY_STRING);
			}
		}
	}

	/**
	 * String values are copied unchanged, while null or empty values are stored as "".
	 */
	private void putStringMap(Map<String, String> map) {
		if (map == null || map.isEmpty()) {
			return;
		}

		for (String key : map.keySet()) {
			String value = map.get(key);
			if (value != null && !value.isEmpty()) {
				put(key, value);
			} else {
				put(key, EMPTY_STRING);
			}
		}
	}

	private void putJsonStr(String p) {

		// Whitespace-only text is treated like null and adds nothing.
		if (p == null || "".equals(p.trim())) {
			return;
		}

		try {
			// Invalid JSON throws here before anything is written, and the catch below only prints
			// the stack trace.
			JSONObject json = new JSONObject(p);
			JSONArray names = json.names();
			// an empty JSON object has no names
			if (names == null) {
				return;
			}
			int len = names.length();
			for (int i = 0; i < len; i++) {
				String key = names.get(i).toString();
				// opt returns the raw value, and String.valueOf turns it into text. Example:
				// {"a":1,"b":{"c":2}} yields a="1" and b="{\"c\":2}". A JSON null is stored as the
				// string "null", not as "".
				String value = String.valueOf(json.opt(key));
				put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static final String EMPTY_STRING = "";

	/**
	 * put common parameters including physical params.
	 */
	private void putPublicParams() {
		// Each put overwrites the key unconditionally. If a getter returns null, the entry is
		// still stored with a null value, and getValue reports it as "".
		put(RequestEntity.PACKAGENAME, SDKInformation.getInstance().getPackageName());
		put(RequestEntity.GPID, SDKInformation.getInstance().getAdId());
		put(RequestEntity.GAID, SDKInformation.getInstance().getAdTrackingId());
		put(RequestEntity.ISTRACKENABLED, SDKInformation.getInstance().getEnabledFlag());
        put(RequestEntity.INSTALLTIME, SDKInformation.getInstance().getAppInstallTime());
        put(RequestEntity.INSTALLSOURCE, SDKInformation.getInstance().getAppInstallSource());
        put(RequestEntity.MAC, SDKInformation.getInstance().getChannel() );
		put(RequestEntity.PACKAGEVERSION, SDKInformation.getInstance().getVersionCode());
		// The same PUBLISH_PLATFORM value is also written under CHANNELID below, so both keys
		// carry identical text.
		put(RequestEntity.PUBLISHPLATFORM, SDKInformation.getInstance().getDataBundle().getStringData(LaasGlobalKeys.PUBLISH_PLATFORM));

		put(RequestEntity.PHONEMODEL, SDKInformation.getInstance().getDeviceModel());
		put(RequestEntity.ANDROIDID, SDKInformation.getInstance().getAndroidId());
		put(RequestEntity.UEANDROIDID, SDKInformation.getInstance().getDeviceUuid());
        put(RequestEntity.IMEI, SDKInformation.getInstance().getMultiIds());
		put(RequestEntity.NETTYPE, SDKInformation.getInstance().getNetworkType());
		put(RequestEntity.APPS, AdSdkManager.getInstance().getApps());
		put(RequestEntity.CUSTOMUSERID, SDKInformation.getInstance().getSerialNumber());
		put(RequestEntity.LANGUAGE, SDKInformation.getInstance().getLocale());
		put(RequestEntity.COUNTRY, SDKInformation.getInstance().getRegion());
		put(RequestEntity.OSVERSION, SDKInformation.getInstance().getOsVersion());
		put(RequestEntity.SDKVERSION, SDKInformation.getInstance().getPlatformVersionCode());
		put(RequestEntity.SDKVERSION_NAME, SDKInformation.getInstance().getPlatformVersionName());
		// This read goes through the config data map. If that map is an SDKConfigDataMap and
		// PTCODE is empty, the lookup retries after reloading the configuration.
		put(RequestEntity.PTCODE, SDKInformation.getInstance().getDataMap().getStringData(SDKConfigKey.PTCODE));

		put(RequestEntity.DEVICEPLATE, SDKInformation.getInstance().getDevicePlate());
		put(RequestEntity.CHANNELID, SDKInformation.getInstance().getDataBundle().getStringData(LaasGlobalKeys.PUBLISH_PLATFORM));
		put(RequestEntity.CHANNELPARAM, SDKInformation.getInstance().getDataBundle().getStringData(LaasGlobalKeys.CHANNEL));
		put(RequestEntity.TIMEZONE, SDKInformation.getInstance().getTimeZone());
		put(RequestEntity.BATTERY, SDKInformation.getInstance().getBattery());
		put(RequestEntity.RATIO, SDKInformation.getInstance().getScreenResolution());
		// String.valueOf turns both flags into "true" or "false".
		put(RequestEntity.IS_FIRST, String.valueOf(UserInformation.getInstance().getFirstRunFlag()));
		put(RequestEntity.IS_DBLINK, String.valueOf(UserInformation.getInstance().getDeeplinkFlag()));
		put(RequestEntity.DEEP_LINK_URL, UserInformation.getInstance().getDeepLinkURL());
		put(RequestEntity.APP_LANGUAGE, UserInformation.getInstance().getAppLanguage());
		put(RequestEntity.THIRDPLATFORM, UserInformation.getInstance().getThirdPlatform());
		put(RequestEntity.ADVERTISER, SDKInformation.getInstance().getOaid());
		put(RequestEntity.USER_MODE, SDKInformation.getInstance().getRiverSDKSettings(LAASGlobalApplicationProxy.getContext()).getUserMode());
		// CID is written only in the pre-registration case. Otherwise no CID key is added here and
		// it stays absent unless a caller supplies one.
		if (UserInformation.getInstance().isFromPreRegister()) {
			put(RequestEntity.CID, RequestEntity.CID_FROM_PRE_REGISTER);
		}
		put(RequestEntity.JGPID, SDKInformation.getInstance().getDataBundle().getStringData(LaasGlobalKeys.PID));

		// The VPN state is sent as the literal strings "true" and "false".
		String ifVpnOn;
		if (NetworkUtils.isVpnOn()) {
			ifVpnOn = "true";
		} else {
			ifVpnOn = "false";
		}
		put(RequestEntity.IS_VPN_ON, ifVpnOn);

		put(RequestEntity.SERVER_FP_TOKEN, UserInformation.getInstance().getServerFpToken());
		put(RequestEntity.CLIENT_FP, UserInformation.getInstance().getClientFp());
		// These keys are written as literals with no matching constant in this class.
		put("phoneBrand", SDKInformation.getInstance().getDeviceBrand());
		put("phoneTablet", SDKInformation.getInstance().getDeviceType());
		put("userAgent", SDKInformation.getInstance().getUserAgent());
		// "att" carries the same enabled flag as ISTRACKENABLED, converted with String.valueOf.
		put("att", String.valueOf(SDKInformation.getInstance().getEnabledFlag()));
		put(RequestEntity.NETWORK_OPERATOR, SDKInformation.getInstance().getCarrier());
		put(RequestEntity.STORE_AREA, UserInformation.getInstance().getStoreArea());

	}

	@Override
	public String toString() {
		// An empty map returns "{}" directly, without building a JSONObject.
		if (isEmpty()) {
			return "{}";
		}

		// Entries come out in HashMap iteration order. org.json's put removes the mapping when the
		// value is null, so null-valued entries are left out of the text.
		JSONObject j = new JSONObject();
		for (Entry<String, String> entry : entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			try {
				j.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return j.toString();
	}
}
