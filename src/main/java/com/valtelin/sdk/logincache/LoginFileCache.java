/*
 * Stores one encrypted login cache file per UserType under a cache directory. saveCacheAsync
 * writes the type and unique id into the login JSON before encrypting, so getLoginCacheSync can
 * rebuild a LoginCache from the file alone. Saving and both deletes run as tasks on
 * ExecutorManager. The read is synchronous and is also used inside deleteCacheByLoginType.
 */
package com.valtelin.sdk.logincache;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.helper.AESWrapper;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.FileUtil;
import com.valtelin.sdk.util.StringUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 登錄緩存的加密文件讀寫，寫入與刪除在異步線程中執行。
 */
public class LoginFileCache {
	public static final String TAG="LoginFileCacheUtils";

	static {
		LogHelper.d("FileCacheUtils", "<clinit>");
	}

	/**
	 * This field is public and not final, so changing it moves every path built afterwards to
	 * another directory.
	 */
	public static String cacheDirName = "river_sdk";

	private static String cacheFileName = "river_login_cache";

	public static void deleteCacheByLoginType(final Context context, final UserType loginType) {
		LogHelper.d("FileCacheUtils", "deleteCacheByLoginType context="+context +" loginType="+loginType);
		ExecutorManager.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				LoginCache loginCache = getLoginCacheSync(context, loginType);
				LogHelper.i(TAG,"deleteCacheByLoginType cache type = "+ (loginCache != null ? loginCache.getLoginType() : null));
				// The file is deleted only when it decrypts and its stored USER_TYPE equals
				// loginType. A missing, empty or unreadable file, or a mismatched type, leaves the
				// file in place.
				if(loginCache != null && loginCache.getLoginType() != null) {
					if(loginCache.getLoginType().equals(loginType)) {
						String targetFilePath = getFilePath(context, loginType);
						LogHelper.i(TAG,"deleteCacheByLoginType filePath = "+targetFilePath);
						FileUtil.deletePath(targetFilePath);
					}
				}
			}
		});
	}

	/**
	 * Unlike deleteCacheByLoginType, this deletes the type's file without reading it first.
	 */
	public static void  deleteCacheAsync(final Context context, final UserType userType) {
		LogHelper.d("FileCacheUtils", "deleteCacheAsync context="+context +" loginType="+userType);
		ExecutorManager.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				String targetFilePath = getFilePath(context, userType);
				LogHelper.i(TAG,"deleteCache filePath = "+targetFilePath);
				FileUtil.deletePath(targetFilePath);
			}
		});
	}

	/**
	 * The path is the cache directory plus "river_login_cache_" and the type's toString, for
	 * example ".../river_sdk/river_login_cache_" followed by the type name. userType must not be
	 * null.
	 */
	private static String getFilePath(final Context context, final UserType userType) {
		LogHelper.d("FileCacheUtils", "getFilePath context="+context +" userType="+userType);
		File dir = FileUtil.getCacheDirectory(context, cacheDirName);
		return dir.getAbsolutePath() + "/" + cacheFileName+"_"+userType.toString();
	}

	/**
	 * Returns null when the file is missing or empty, or when decrypting, parsing or any later
	 * step throws, so callers only ever see a fully built cache or null.
	 */
	public static LoginCache getLoginCacheSync(Context context, UserType loginType) {
		LogHelper.d("FileCacheUtils", "getLoginCacheSync context="+context +" userType="+loginType);
		String filePath = getFilePath(context, loginType);
		File targetFile  = new File(filePath);
		if(targetFile.exists() == false) {
			return null;
		}
		String data = FileUtil.readString(targetFile);
		LogHelper.i(TAG,"getLoginCache data="+data);
		if(StringUtils.isEmpty(data)) {
			return null;
		}
		try {
			String decrypt = AESWrapper.getInstance().decrypt(data);
			LogHelper.i(TAG,"getLoginCache decrypt done");
			JSONObject loginResult = new JSONObject(decrypt);
			// valueOf throws on an empty or unknown USER_TYPE, and the catch below turns that into
			// a null result.
			UserType userTypeObj = UserType.valueOf(loginResult.optString("USER_TYPE"));
			String loginUniqueId = loginResult.optString("LOGIN_UNIQUEID");
			LoginCache cache = new LoginCache.Builder().setLoginType(userTypeObj).setLoginUniqueId(loginUniqueId).setLoginResult(loginResult).build();
			return cache;
		}catch (Exception ex) {
			ex.printStackTrace();
			LogHelper.e(TAG,"getLoginCache error:"+ex);
		}
		return null;
	}

	
	/**
	 * A null context or cache returns before any task is queued.
	 */
	public static void saveCacheAsync(final Context context, final LoginCache loginCache) {
		LogHelper.d("FileCacheUtils", "saveCacheInFileAsync context="+context +" loginType="+(loginCache != null ? loginCache.getLoginType() : null));
		if(context == null){
			return;
		}
		if(loginCache == null) {
			return;
		}
		
		ExecutorManager.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				String encryptData = "";
				try {
					JSONObject loginResult = loginCache.getLoginResult();
					// These keys are added to the caller's own JSONObject, so the LoginCache
					// passed in is changed too. A null result or type throws here and is caught
					// below.
					loginResult.put("USER_TYPE", loginCache.getLoginType().name());
					loginResult.put("LOGIN_UNIQUEID", loginCache.getLoginUniqueId());
					LogHelper.i(TAG,"saveDataInFile userType="+loginCache.getLoginType());
					encryptData = AESWrapper.getInstance().encrypt(loginResult.toString());
					LogHelper.i(TAG,"saveDataInFile encryptData="+encryptData);
				}catch (Exception ex){
					ex.printStackTrace();
					LogHelper.e(TAG,"saveDataInFile error:"+ex);
				}
				// If encryption failed, encryptData is still "", so nothing is written and any
				// older file stays.
				if(StringUtils.isNotEmpty(encryptData)) {
					FileUtil.writeStringToFile(getFilePath(context, loginCache.getLoginType()), encryptData);
				}
			}
		});
	}
}
