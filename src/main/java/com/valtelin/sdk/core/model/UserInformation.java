/*
 * Holds the current user's login, role, locale, deep-link, DMA and pre-registration state in one
 * process-wide singleton. Each getter reads its value from LoginDao or PurchasePrefs storage the
 * first time it finds the field at its "not loaded" value, then keeps the result in memory. Some
 * setters write through to storage. Others, such as user id, tokens, account, role and server,
 * change only memory, so a later reload brings back whatever storage holds. The context comes from
 * init, or else from LAASGlobalApplicationProxy. resetUserInformation and clearInfo empty the
 * session fields so later reads go back to storage.
 */
package com.valtelin.sdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.valtelin.sdk.core.login.dao.LoginDao;
import com.valtelin.sdk.core.purchase.dao2.PurchasePrefs;
import com.valtelin.sdk.fingerprint2.FingerprintManager;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

public class UserInformation {

	public static final String TAG = "UserInformation";
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built object, and
	 * the zero-length array serves only as the monitor.
	 */
	private static volatile UserInformation instance = null;
	private static byte[] lock = new byte[0];
	private boolean isInit = false;
	private Context context;

	private UserType userType = null;
	/**
	 * Tri-state cache: -1 means not yet loaded, 1 means logged in and 0 means logged out.
	 */
	private int loginStatus = -1;

	private String userId = "";
	private String gameToken = "";
	private String loginToken = "";
	private String loginTimeStamp = "";
	/**
	 * Uses the same -1/1/0 tri-state as loginStatus.
	 */
	private int isBind = -1;
	private String bingingUser = "";
	private String loginAccount = "";

	private String serverId = "";
	private String roleName = "";
	private String roleId = "";
	private String roleLevel = "";

	private String appLanguage = "";
	/**
	 * 0 doubles as "not loaded", so a stored locale of 0 is read from storage again on every
	 * getAppLocale call.
	 */
	private int appLocale = 0;
	private String thirdPlatform = "";
	private int firstRunFlag = -1;
	private int deeplinkFlag = -1;
	private String deepLinkURL = "";
	/**
	 * -99 marks an orientation not yet loaded, because getScreenOrientation checks for exactly
	 * that value.
	 */
	private int screenOrientation = -99;

	private int isFromPreRegister = -1;

	private String firstLoginUid = "";
	private String firstLoginAccount = "";

	private String DMAStatus = "";
	private String DMAType = "";
	private String fpServerToken = "";

	private String storeArea = "";
	@Deprecated
	private StorePurchaseData preStorePurchaseData;
	
	/**
	 * Both DAOs are created eagerly, and their getters recreate them if a field is ever null.
	 */
	private LoginDao loginDao = new LoginDao();
	private PurchasePrefs purchaseDao = new PurchasePrefs();

	private UserInformation() {
	}

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * building an instance.
	 */
	public static UserInformation getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new UserInformation();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Copies the current user id and account into the first-login values in both memory and
	 * storage. Unlike setFirstLoginUid and setFirstLoginAccount, it has no guard against
	 * overwriting existing values.
	 */
	private void refreshFirstLoginInfo() {
		firstLoginUid = getUserId();
		getLoginDao().saveFirstUserId(getContext(), firstLoginUid);
		firstLoginAccount = getLoginAccount();
		getLoginDao().saveFirstLoginAccount(getContext(), firstLoginAccount);
	}

	/**
	 * Reads the deepLinkURL field directly rather than calling getDeepLinkURL. A URL that is
	 * stored but not yet loaded therefore counts as empty, and the stored flag and URL are
	 * cleared. A URL already loaded in memory survives. The first-run flag is then persisted as 0.
	 */
	public void clearInfo(Context context) {
		resetUserInformation();
		if (StringUtils.isEmpty(deepLinkURL)) {
			setDeeplinkFlag(context, 0);
			setDeepLinkURL(context, "");
		}
		setFirstRunFlag(0);
	}

	public String getAppLanguage() {
		if (StringUtils.isEmpty(appLanguage)) {
			appLanguage = getLoginDao().getAppLanguage(getContext());
		}
		return appLanguage;
	}

	public int getAppLocale() {
		if (appLocale == 0) {
			appLocale = getLoginDao().getAppLocale(getContext());
		}
		return appLocale;
	}

	public String getBingingUser() {
		return bingingUser;
	}

	/**
	 * The fingerprint is returned only when the numeric SDK fingerprint setting is above 0. This
	 * passes the cached context field, not getContext().
	 */
	public String getClientFp() {
	    int config = getSDKFpConfig(context);
        if (config > 0) {
            return FingerprintManager.INSTANCE.getClientFp();
        }
        return "";
	}

	public Context getContext() {
		// Falls back to the application proxy's context when init has not set one, and keeps that
		// context afterwards.
		if (context == null && LAASGlobalApplicationProxy.getContext() != null) {
			context = LAASGlobalApplicationProxy.getContext();
		}
		return context;
	}

	public UserType getCurUserType() {
		if (userType == null) {
			userType = getLoginDao().getCurUserType(getContext());
		}
		return userType;
	}

	public String getDMAStatus() {
		if (StringUtils.isEmpty(DMAStatus)) {
			DMAStatus = getLoginDao().getDmaAgreementState(getContext());
		}
		return DMAStatus;
	}

	public String getDMAType() {
		if (StringUtils.isEmpty(DMAType)) {
			DMAType = getLoginDao().getDmaTypeState(getContext());
		}
		return DMAType;
	}

	public String getDeepLinkURL() {
		if (StringUtils.isEmpty(deepLinkURL)) {
			deepLinkURL = getLoginDao().getDeeplinkUrl(getContext());
		}
		return deepLinkURL;
	}

	public int getDeeplinkFlag() {
		if (deeplinkFlag == -1) {
			deeplinkFlag = getLoginDao().getDeeplinkFlag(getContext());
		}
		return deeplinkFlag;
	}

	/**
	 * @return the firstLoginAccount
	 */
	public String getFirstLoginAccount() {
		if (StringUtils.isEmpty(firstLoginAccount)) {
			firstLoginAccount = getLoginDao().getFirstLoginAccount(getContext());
		}
		return firstLoginAccount;
	}

	/**
	 * @return the firstLoginUid
	 */
	public String getFirstLoginUid() {
		if (StringUtils.isEmpty(firstLoginUid)) {
			firstLoginUid = getLoginDao().getFirstUserId(getContext());
		}
		return firstLoginUid;
	}

	public int getFirstRunFlag() {
		if (firstRunFlag == -1) {
			firstRunFlag = getLoginDao().getFirstLogonFlag(getContext());
		}
		return firstRunFlag;
	}

	/**
	 * Loads from the same stored login token as getLoginToken, so after a reset both getters
	 * return that one stored value even if different tokens were set in memory.
	 */
	public String getGameToken() {
		if (StringUtils.isEmpty(gameToken)) {
			gameToken = getLoginDao().getLoginToken(getContext());
		}
		return gameToken;
	}

	public String getLoginAccount() {
		if (StringUtils.isEmpty(loginAccount)) {
			loginAccount = getLoginDao().getUsernameRealtime(getContext());
		}
		return loginAccount;
	}

	public LoginDao getLoginDao() {
		if (loginDao == null) {
			loginDao = new LoginDao();
		}
		return loginDao;
	}

	public boolean getLoginStatus() {
		if (loginStatus == -1) {
			loginStatus = (getLoginDao().isLogon(getContext()) ? 1 : 0);
		}
		return loginStatus == 1;
	}

	public String getLoginTimeStamp() {
		if (StringUtils.isEmpty(loginTimeStamp)) {
			loginTimeStamp = getLoginDao().getLoginTimestamp(getContext());
		}
		return loginTimeStamp;
	}

	public String getLoginToken() {
		if (StringUtils.isEmpty(loginToken)) {
			loginToken = getLoginDao().getLoginToken(getContext());
		}
		return loginToken;
	}
	
	@Deprecated
	/**
	 * 被废弃的代码
	 * @return
	 */
	public StorePurchaseData getPrePurchaseData() {
		if (preStorePurchaseData == null) {
			preStorePurchaseData = getPurchaseDao()
					.getPrePurchaseData(getContext());
		}
		return preStorePurchaseData;
	}

	/**
	 * return 1:pre user login again; 0:not pre user login
	 */
	public int getPreRegisterStatus(String uid) {
		int preRegisterStatus = 0;
		if (isFromPreRegister()) {
			String localFirstLoginUid = getFirstLoginUid();
			if (TextUtils.isEmpty(localFirstLoginUid)) {
				// Records getUserId(), not the uid argument, as the first-login uid.
				refreshFirstLoginInfo();
				preRegisterStatus = 1;
			} else if (localFirstLoginUid.equals(uid)) {
				preRegisterStatus = 1;
			}
		}
		return preRegisterStatus;
	}

	public String getPreUid() {
		return getLoginDao().getPreUid(getContext());
	}

	public PurchasePrefs getPurchaseDao() {
		if (purchaseDao == null) {
			purchaseDao = new PurchasePrefs();
		}
		return purchaseDao;
	}

	public String getRoleId() {
		if (StringUtils.isEmpty(roleId)) {
			roleId = getLoginDao().getRoleId(getContext());
		}
		return roleId;
	}

	public String getRoleLevel() {
		if (StringUtils.isEmpty(roleLevel)) {
			roleLevel = getLoginDao().getRoleLevel(getContext());
		}
		return roleLevel;
	}

	public String getRoleName() {
		if (StringUtils.isEmpty(roleName)) {
			roleName = getLoginDao().getRoleName(getContext());
		}
		return roleName;
	}

	/**
	 * Parses the settings string into a number. For example, "2" gives 2, while null or "abc"
	 * gives 0, which turns off both fingerprint getters. The "abc" case logs an error first.
	 */
	public int getSDKFpConfig(Context context) {
	    String sdkFpConfigStr = SDKInformation.getInstance().getRiverSDKSettings(context).getSdkFpConfig();
	    int sdkFpConfig = 0;
	    if (sdkFpConfigStr != null) {
	        try {
	            sdkFpConfig = Integer.parseInt(sdkFpConfigStr);
	        } catch (NumberFormatException e) {
	            LogHelper.e(TAG, "sdkFpConfigStr is not a number! sdkFpConfigStr:" + sdkFpConfigStr);
	        }
	    }
        LogHelper.i(TAG, "sdkFpConfig: " + sdkFpConfig);
        return sdkFpConfig;
	}

	public int getScreenOrientation() {
		if (-99 == screenOrientation) {
			screenOrientation = getLoginDao().getScreenOrientation(getContext());
		}
		return screenOrientation;
	}

	public String getServerFpToken() {
	    // Uses the same gate and context handling as getClientFp: an empty string unless the
	    // setting is above 0.
	    int config = getSDKFpConfig(context);
        if (config > 0) {
            return FingerprintManager.INSTANCE.getServerToken();
        }
        return "";
	}

	public String getServerId() {
		if (StringUtils.isEmpty(serverId)) {
			serverId = getLoginDao().getServerCode(getContext());
		}
		return serverId;
	}

	public String getStoreArea() {
		if (StringUtils.isEmpty(storeArea)) {
			storeArea = getLoginDao().getStoreArea(getContext());
		}
		return storeArea;
	}

	public String getThirdPlatform() {
		if (StringUtils.isEmpty(thirdPlatform)) {
			thirdPlatform = getLoginDao().getThirdPlatform(getContext());
		}
		return thirdPlatform;
	}

	public String getUserId() {
		if (StringUtils.isEmpty(userId)) {
			userId = getLoginDao().getUserId(getContext());
		}
		return userId;
	}

	/**
	 * Reads the fields without lazy loading, so it is true only when both server and role ids are
	 * non-empty in memory, whether set or already loaded by their getters.
	 */
	public boolean inGameServer() {
		return (StringUtils.isNotEmpty(serverId) && StringUtils
				.isNotEmpty(roleId));
	}

	/**
	 * Only the first context is kept, as its application context, and later calls do not replace
	 * it. Calling the two getters ensures both DAOs exist.
	 */
	public void init(Context context) {
		if (this.context == null) {
			this.context = context.getApplicationContext();
		}
		getLoginDao();
		getPurchaseDao();
	}

	public boolean isBind() {
		if (isBind == -1) {
			isBind = (getLoginDao().isBind(getContext()) ? 1 : 0);
		}
		return isBind == 1;
	}

	public boolean isFromPreRegister() {
		if (isFromPreRegister == -1) {
			isFromPreRegister = (getPurchaseDao().isFromPreRegister(
					getContext()) ? 1 : 0);
		}
		return isFromPreRegister == 1;
	}

	/**
	 * Checks storage on every call without caching, so it reflects whether the pre-register flag
	 * has ever been stored.
	 */
	public boolean isFromPreRegisterNotSet() {
		return !getPurchaseDao().isFromPreRegisterStored(getContext());
	}

	@Deprecated
	/**
	 * 被废弃的代码
	 */
	public void removePrePurchaseData() {
		preStorePurchaseData = null;
		getPurchaseDao().clearPrePurchaseData(getContext());
	}

	/**
	 * userType becomes NULL_TYPE rather than null, so getCurUserType returns it without reloading
	 * from storage. Language, locale, DMA, deep-link and first-login values are left untouched.
	 */
	public void resetUserInformation() {
		userType = UserType.NULL_TYPE;
		loginStatus = -1;
		loginAccount = null;
		userId = null;
		bingingUser = null;
		isBind = -1;
		gameToken = null;
		loginToken = null;
		loginTimeStamp = null;
		serverId = null;
		roleId = null;
		roleName = null;
		roleLevel = null;
		// Asks LoginDao to clear its realtime login data for this context after the in-memory
		// fields are emptied.
		getLoginDao().clearRealtimeLogin(getContext());
	}

	@Deprecated
	/**
	 * 被废弃的代码
	 */
	public void savePrePurchaseData(StorePurchaseData prePurchaseData) {
		preStorePurchaseData = prePurchaseData;
		getPurchaseDao().savePrePurchaseData(getContext(), prePurchaseData);
	}

	public void setAppLanguage(String appLanguage) {
		this.appLanguage = appLanguage;
		getLoginDao().saveAppLanguage(getContext(), appLanguage);
	}

	public void setAppLocale(int appLocale) {
		this.appLocale = appLocale;
		getLoginDao().saveAppLocale(getContext(), appLocale);
	}

	public void setBind(boolean status) {
		isBind = status ? 1 : 0;
		getLoginDao().saveIsBind(getContext(), status);
	}

	public void setBingingUser(String bindingUser) {
		bingingUser = bindingUser;
	}

	public void setCurUserType(UserType type) {
		userType = type;
	}

	public void setDMAStatus(String status) {
		LogHelper.i(TAG, "setDMAStatus status = " + status);
		DMAStatus = status;
		getLoginDao().saveDmaAgreementState(getContext(), status);
	}

	public void setDMAType(String type) {
		DMAType = type;
		getLoginDao().saveDmaTypeState(getContext(), type);
	}

	/**
	 * A null context falls back to getContext(), and the in-memory URL is updated either way.
	 */
	public void setDeepLinkURL(Context context, String deepLinkURL) {
		this.deepLinkURL = deepLinkURL;
		context = context == null ? getContext() : context;
		getLoginDao().saveDeeplinkUrl(context, deepLinkURL);
	}

	/**
	 * @param context
	 *            the context to store with; if null, the cached application
	 *            context is used
	 */
	public void setDeeplinkFlag(Context context, int deeplinkFlag) {
		this.deeplinkFlag = deeplinkFlag;
		context = context == null ? getContext() : context;
		getLoginDao().saveDeeplinkFlag(context, deeplinkFlag);
	}

	/**
	 * @param firstLoginAccount
	 *            the firstLoginAccount to set
	 */
	public void setFirstLoginAccount(String firstLoginAccount) {
		// Write-once: getFirstLoginAccount loads any stored value first, so an account that is
		// already persisted blocks the update.
		if (StringUtils.isNotEmpty(getFirstLoginAccount())) {
			return;
		}
		this.firstLoginAccount = firstLoginAccount;
		getLoginDao().saveFirstLoginAccount(getContext(), firstLoginAccount);
	}

	/**
	 * @param firstLoginUid
	 *            the firstLoginUid to set
	 */
	public void setFirstLoginUid(String firstLoginUid) {
		// Write-once in the same way as setFirstLoginAccount, guarding against overwriting a
		// persisted first uid.
		if (StringUtils.isNotEmpty(getFirstLoginUid())) {
			return;
		}
		this.firstLoginUid = firstLoginUid;
		getLoginDao().saveFirstUserId(getContext(), firstLoginUid);
	}

	public void setFirstRunFlag(int firstRunFlag) {
		this.firstRunFlag = firstRunFlag;
		getLoginDao().saveFirstLogonFlag(getContext(), firstRunFlag);
	}

	/**
	 * The parameter named empty is the pre-registration flag itself. It is cached as 1 or 0 and
	 * persisted.
	 */
	public void setFromPreRegister(boolean empty) {
		isFromPreRegister = empty ? 1 : 0;
		getPurchaseDao().setFromPreRegister(getContext(), empty);
	}

	/**
	 * Memory only. After the field is emptied, getGameToken reloads the stored login token.
	 */
	public void setGameToken(String gameToken) {
		this.gameToken = gameToken;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public void setLoginStatus(boolean status) {
		this.loginStatus = (status ? 1 : 0);
	}

	public void setLoginTimeStamp(String loginTimeStamp) {
		this.loginTimeStamp = loginTimeStamp;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	/**
	 * No in-memory copy is kept, so getPreUid reads storage on every call.
	 */
	public void setPreUid(String uid) {
		getLoginDao().savePreUid(getContext(), uid);
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setScreenOrientation(int screenOrientation) {
		this.screenOrientation = screenOrientation;
		getLoginDao().saveScreenOrientation(getContext(), screenOrientation);
	}

	/**
	 * Memory only. getServerId reloads the stored server code when this field is empty.
	 */
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setStoreArea(String storeArea) {
		this.storeArea = storeArea;
		getLoginDao().saveStoreArea(getContext(), storeArea);
	}

	public void setThirdPlatform(String thirdPlatform) {
		this.thirdPlatform = thirdPlatform;
		getLoginDao().saveThirdPlatform(getContext(), thirdPlatform);
	}

	/**
	 * Memory only. getUserId falls back to the stored id when this field is empty.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
