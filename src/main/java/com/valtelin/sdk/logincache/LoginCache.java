/*
 * Holds one cached login: the user type, a unique id and the server's login JSON. The token,
 * timestamp and expiry are all read from that JSON's "data" object. The Builder and the public
 * constructor both just store the three values.
 */
package com.valtelin.sdk.logincache;

import com.valtelin.sdk.core.login.model.UserType;

import org.json.JSONObject;

public class LoginCache {

	private LoginCache() {
	}

	public static final class Builder {
		private UserType loginType;
		private String loginUniqueId;
		private JSONObject loginResult;
		
		public Builder() {
		}
		
		public LoginCache build() {
			return new LoginCache(loginType, loginUniqueId, loginResult);
		}

		public Builder setLoginResult(JSONObject loginResult) {
			this.loginResult = loginResult;
			return this;
		}
		
		public Builder setLoginType(UserType loginType) {
			this.loginType = loginType;
			return this;
		}
		
		public Builder setLoginUniqueId(String loginUniqueId) {
			this.loginUniqueId = loginUniqueId;
			return this;
		}
	}
	
	private UserType loginType;
	private String loginUniqueId;
	private JSONObject loginResult;

	private static final long CACHE_TTL_SECONDS = 3600;
	
	/**
	 * Returns "" when there is no result or no "data" object. optString also yields "" when
	 * LOGIN_TOKEN is absent.
	 */
	public String getLoginToken( ) {
		if(loginResult == null) {
			return "";
		}
		JSONObject dataObj  = loginResult.optJSONObject("data");
		if(dataObj != null) {
			return dataObj.optString("LOGIN_TOKEN");
		}
		return "";
	}
	
	public String getTimestamp() {
		if(loginResult == null) {
			return "";
		}
		JSONObject dataObj  = loginResult.optJSONObject("data");
		if(dataObj != null) {
			return dataObj.optString("TIMESTAMP");
		}
		return "";
	}
	
	public JSONObject getLoginResult() {
		return loginResult;
	}
	
	public UserType getLoginType() {
		return loginType;
	}
	
	/**
	 * A null result, a missing "data" object or a TIMESTAMP that does not parse leaves
	 * timestampLong at 0, and 0 is treated as expired. An absent TIMESTAMP comes back as "", which
	 * makes parseLong throw.
	 */
	public boolean isExpired() {
		if(loginResult == null) {
			return true;
		}
		long timestampLong = 0;
		try {
			JSONObject dataObj  = loginResult.optJSONObject("data");
			if(dataObj != null) {
				String timestamp = dataObj.optString("TIMESTAMP");
				timestampLong = Long.parseLong(timestamp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(timestampLong == 0) {// 出错的时候当成过期。
			return true;
		}
		// TIMESTAMP is compared in seconds, so the cache is expired once it is 3600 seconds old.
		// With TIMESTAMP 1000, a now of 4600 gives 3600, which is expired, while 4599 gives 3599,
		// which is still valid. A future timestamp gives a negative age and counts as valid.
		long now = System.currentTimeMillis() / 1000;
		return (now - timestampLong) >= CACHE_TTL_SECONDS;
	}
	
	public String getLoginUniqueId() {
		return loginUniqueId;
	}
	
	@Override
	public String toString() {
		return "LoginCache{loginType="+loginType+"loginUniqueId="+loginUniqueId+", loginResult="+loginResult+"}";
	}
	
	public LoginCache(UserType loginType, String loginUniqueId, JSONObject loginResult) {
		this.loginType = loginType;
		this.loginUniqueId = loginUniqueId;
		this.loginResult = loginResult;
	}
}
