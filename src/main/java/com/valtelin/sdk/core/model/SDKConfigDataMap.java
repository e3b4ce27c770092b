/*
 * Extends DataMap so that string lookups for a fixed set of important keys retry once. When such a
 * key reads as empty, SdkParamsInitializer.initSdkConfig is run against this same map and the key
 * is read again. Other keys return the base lookup unchanged.
 */
package com.valtelin.sdk.core.model;

import com.valtelin.sdk.config3.SdkParamsInitializer;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * SDK config datamap
 *
 */
public class SDKConfigDataMap extends DataMap {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "SDKConfigDataMap";
	/**
	 * This public mutable set is filled once in the static block below. Membership is what turns
	 * on the reload in getStringData.
	 */
	public static final Set<String> IMPORTANT_CONFIG = new HashSet<>();

	static {
		IMPORTANT_CONFIG.add(SDKConfigKey.APPFLYER_KEY);
		IMPORTANT_CONFIG.add(SDKConfigKey.PRODUCTID);
		IMPORTANT_CONFIG.add(SDKConfigKey.GAMECODE);
		IMPORTANT_CONFIG.add(SDKConfigKey.PTCODE);
		IMPORTANT_CONFIG.add(SDKConfigKey.FACEBOOK_APP_ID);
		IMPORTANT_CONFIG.add(SDKConfigKey.SECRETKEY);
		IMPORTANT_CONFIG.add(SDKConfigKey.GOOGLE_API_KEY);
		IMPORTANT_CONFIG.add(SDKConfigKey.ONESTORE_APPID);
		IMPORTANT_CONFIG.add(SDKConfigKey.ONESTORE_API_KEY);
	}

	public SDKConfigDataMap(int size) {
		super(size);
	}

	@Override
	public String getStringData(String key) {
		String value = super.getStringData(key);
		// The reload runs at most once per call. If the value is still empty afterwards, that
		// empty value is returned.
		if (StringUtils.isEmpty(value) && IMPORTANT_CONFIG.contains(key)) {
			// 尝试再获取一次配置
			SdkParamsInitializer.initSdkConfig(this);
			// 重新获取
			value = super.getStringData(key);

		}
		return value;
	}


}
