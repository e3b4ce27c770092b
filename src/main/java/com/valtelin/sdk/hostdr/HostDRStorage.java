/*
 * Keeps domain settings in one named preference storage reached through the application context.
 * The main host is stored as Gson JSON, the brand host, SLD and TLD as plain strings, and a
 * deprecated API host list in a compact text format. The save and set helpers skip null or empty
 * input rather than write it. Getters fall back to an empty string or null when nothing usable is
 * stored, and the PreferenceStore methods all map onto the same storage name.
 */
package com.valtelin.sdk.hostdr;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.config3.PreferenceStore;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.net.host.dr.model.DomainInfo;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.PrefUtils;
import com.valtelin.sdk.util.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * 域名数据的本地存取
 */
public class HostDRStorage implements PreferenceStore {

    private static final String STORAGE_NAME = "LAASGLOBAL_HOSTDR_SP_STORAGE";
    public static final String LOG_TAG = "DomainDRSP";

	/**
	 * 品牌域名
	 */
	public static final String PREF_BRAND_HOST = "PREF_BRAND_HOST";

    /**
     * 品牌二级域(SLD)
     */
    public static final String PREF_BRAND_SLD = "PREF_BRAND_SLD";
    /**
     * 品牌顶级域(TLD)
     */
    public static final String PREF_BRAND_TLD = "PREF_BRAND_TLD";

	/**
	 * 主域名
	 */
	public static final String PREF_MAIN_HOST = "PREF_MAIN_HOST";

	@Deprecated
	public static final String PREF_API_HOSTS = "PREF_API_HOSTS";

    /**
     * Every helper below reads and writes through this application context, not one passed in by a
     * caller.
     */
    private Context getAppContext() {
        return LAASGlobalApplicationProxy.getContext();
    }

	public void saveMainHost(DomainInfo host) {
		if (host == null) {
			return;
		}
		try {
			// Serialization errors are printed and swallowed, which leaves the earlier stored
			// value.
			String jsonStr = GsonProvider.getGson().toJson(host);
			setString(getAppContext(), PREF_MAIN_HOST, jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存API域名列表，格式为 domain-priority,
	 */
	@Deprecated
	public void saveApiDomains(Collection<DomainInfo> apiDomains) {
		if (apiDomains == null || apiDomains.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (DomainInfo info : apiDomains) {
			// Each domain becomes "domain-priority," with a trailing comma, so a.com at 3 and
			// b.com at 1 give "a.com-3,b.com-1,". Only two fields are written here.
			sb.append(info.getDomain()).append("-").append(info.getPriority()).append(",");
		}
		LogHelper.i(LOG_TAG, "saveApiDomains sb:" + sb.toString());
		setString(getAppContext(), PREF_API_HOSTS, sb.toString());
	}


	/**
	 * 保存品牌域名
	 */
	public void saveBrandDomain(String brandDomain) {
		if (StringUtils.isNotEmpty(brandDomain)) {
			LogHelper.i(LOG_TAG, "saveBrandDomain domain:" + brandDomain);
			setString(getAppContext(), PREF_BRAND_HOST, brandDomain);
		}
	}
	
	/**
	 * Each brand getter returns an empty string when its key has never been set.
	 */
	public String getBrandHost() {
		return getString(getAppContext(), PREF_BRAND_HOST, "");
	}

    /**
     * 设置品牌二级域(SLD)
     */
    public void setBrandSld(String brandSLD) {
        // As with the brand host and TLD, empty input is ignored, so a stored value cannot be
        // blanked through this setter.
        if (StringUtils.isNotEmpty(brandSLD)) {
            LogHelper.i(LOG_TAG, "setBrandSLD sld:" + brandSLD);
            setString(getAppContext(), PREF_BRAND_SLD, brandSLD);
        }
    }

    public String getBrandSld() {
        return getString(getAppContext(), PREF_BRAND_SLD, "");
    }

    /**
     * 设置品牌顶级域(TLD)
     */
    public void setBrandTld(String brandTld) {
        if (StringUtils.isNotEmpty(brandTld)) {
            LogHelper.i(LOG_TAG, "setBrandTLD tld:" + brandTld);
            setString(getAppContext(), PREF_BRAND_TLD, brandTld);
        }
    }

    public String getBrandTld() {
        return getString(getAppContext(), PREF_BRAND_TLD, "");
    }

	public DomainInfo getMainHost() {
		// Null comes back both when nothing is stored and when the JSON fails to parse.
		String string = getString(getAppContext(), PREF_MAIN_HOST, "");
		if(StringUtils.isNotEmpty(string)){
			try {
				return GsonProvider.getGson().fromJson(string, DomainInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取API域名列表，map格式
	 */
	@Deprecated
	public Map<String, DomainInfo> getApiDomains() {
		final String domains = getString(getAppContext(), PREF_API_HOSTS, "");
		LogHelper.i(LOG_TAG, "getApiDomains domains:" + domains);
		// An empty map, not null, is returned in every case where nothing usable is stored.
		final ArrayMap<String, DomainInfo> domainMap = new ArrayMap<>();
		if (StringUtils.isEmpty(domains)) {
			return domainMap;
		}
		// Java's split drops trailing empty strings, so the trailing comma adds no entry, and an
		// input of "," splits to an empty array and returns below.
		final String[] strs = domains.split(",");
		if (strs.length == 0) {
			return domainMap;
		}

		for (String domainStr : strs) {
			LogHelper.i(LOG_TAG, "getApiDomains strs:" + Arrays.toString(strs));
			if (StringUtils.isEmpty(domainStr)) {
				continue;
			}
			// An entry with no dash yields one part and is skipped. A non-numeric or empty
			// priority, as in "a.com-", makes parseInt throw, and the catch skips that entry too.
			final String[] domainArr = splitApiDomainEntry(domainStr);
			if (domainArr.length < 2) {
				continue;
			}
			try {
				LogHelper.i(LOG_TAG, "getApiDomains domainArr:" + Arrays.toString(domainArr));
				// "a.com-3" gives new DomainInfo(3, 0, "a.com"), and "a.com-3-2" gives new
				// DomainInfo(3, 2, "a.com"). Dashes inside the domain itself are kept. A
				// repeated domain keeps the last entry.
				if (domainArr.length == 2) {
					domainMap.put(domainArr[0], new DomainInfo(Integer.parseInt(domainArr[1]), 0, domainArr[0]));
				} else if (domainArr.length == 3) {
					domainMap.put(domainArr[0], new DomainInfo(Integer.parseInt(domainArr[1]), Integer.parseInt(domainArr[2]), domainArr[0]));
				}
			} catch (Exception e) {
				continue;
			}
		}

		return domainMap;
	}

	private static String[] splitApiDomainEntry(String entry) {
		// Splitting from the right lets a domain keep its own dashes: "b-x.com-1" has head
		// "b-x.com" and tail "1", and since "x.com" is not all digits the result is ["b-x.com",
		// "1"].
		final int last = entry.lastIndexOf('-');
		if (last < 0) {
			return new String[]{entry};
		}
		final String head = entry.substring(0, last);
		final String tail = entry.substring(last + 1);
		final int prev = head.lastIndexOf('-');
		// A middle field is split off only when the text after the previous dash is all digits, so
		// "x-1-2" gives ["x", "1", "2"] while "x-y-2" keeps "x-y" whole.
		if (prev >= 0 && head.substring(prev + 1).matches("\\d+")) {
			return new String[]{head.substring(0, prev), head.substring(prev + 1), tail};
		}
		return new String[]{head, tail};
	}

	@Override
	public boolean getBool(Context context, String key, boolean defaultValue) {
		return PrefUtils.getBoolean3(context, STORAGE_NAME, key, defaultValue);
	}

	@Override
	public int getInt(Context context, String key, int defaultValue) {
		return PrefUtils.getInt3(context, STORAGE_NAME, key, defaultValue);
	}

	@Override
	public long getLong(Context context, String key, long defaultValue) {
		return PrefUtils.getLong2(context, STORAGE_NAME, key, defaultValue);
	}

	@Override
	public String getString(Context context, String key, String defaultValue) {
		return PrefUtils.getString3(context, STORAGE_NAME, key, defaultValue);
	}

	@Override
	public void setBool(Context context, String key, boolean value) {
		PrefUtils.putBoolean(context, STORAGE_NAME, key, value);
	}

	@Override
	public void setBundle(Context context, Bundle bundle) {
		PrefUtils.putBundle(context, STORAGE_NAME, bundle);
	}

	@Override
	public void setInt(Context context, String key, int value) {
		PrefUtils.putInt(context, STORAGE_NAME, key, value);
	}

	@Override
	public void setLong(Context context, String key, long value) {
		PrefUtils.putLong(context, STORAGE_NAME, key, value);
	}

	@Override
	public void setString(Context context, String key, String value) {
		PrefUtils.putString(context, STORAGE_NAME, key, value);
	}
}
