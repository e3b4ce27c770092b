/*
 * Stores multi-domain records as Gson JSON strings in one named preference storage, one entry per
 * key, and implements the general preference getters and setters against that same storage.
 * Cleared entries stay in the storage as empty strings instead of being removed, and both load
 * paths treat them as absent. Parse failures are printed and become missing results instead of
 * being thrown.
 */
package com.valtelin.sdk.domainupgrade;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.config3.PreferenceStore;
import com.valtelin.sdk.core.net.host.dr.model.MultiDomainInfo;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.PrefUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;

public final class DomainUpgradeSpDao implements DomainUpgradeDao, PreferenceStore {

	private final String tag;

	private final String storageName;

	public DomainUpgradeSpDao() {
		tag = "DomainUpgradeDaoImpl";
		storageName = "LAASGLOBAL_DOMAIN_UPGRADE_SP_STORAGE";
	}

	@Override
	public Map<String, MultiDomainInfo> loadAll(Context context) {
		// Null comes back only when the storage holds no strings at all; past this check the
		// result is a map, which is empty if no entry parses.
		Map<String, String> all = PrefUtils.getAllStrings(context, storageName);
		if (all == null || all.isEmpty()) {
			return null;
		}

		// The map is sized from the entry count with the Kotlin helper so it need not grow while
		// filling, and it keeps the order of the loaded map.
		Map<String, MultiDomainInfo> domainMap = new LinkedHashMap<String, MultiDomainInfo>(
				MapsKt.mapCapacity(all.size()));
		Set<Map.Entry<String, String>> entries = all.entrySet();

		for (Map.Entry<String, String> item : entries) {
			String source = item.getKey();
			String jsonStr = item.getValue();
			MultiDomainInfo multiDomainInfo = null;
			try {
				// Gson gives null for an empty string, so an entry blanked by clear ends up null
				// here and is dropped below along with unparseable ones.
				multiDomainInfo = GsonProvider.getGson().fromJson(jsonStr, MultiDomainInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			domainMap.put(source, multiDomainInfo);
		}

		// drop entries that could not be parsed
		Map<String, MultiDomainInfo> map = new LinkedHashMap<>();

		Set<Map.Entry<String, MultiDomainInfo>> entrySet = domainMap.entrySet();
		for (Map.Entry<String, MultiDomainInfo> item : entrySet) {
			if (item.getValue() != null) {
				map.put(item.getKey(), item.getValue());
			}
		}

		return map;
	}

	@Override
	public MultiDomainInfo load(Context context, String key) {
		// With an empty default, a missing key and a cleared key both return null here.
		String jsonStr = getString(context, key, "");
		if (jsonStr == null || jsonStr.length() == 0) {
			return null;
		}

		MultiDomainInfo multiDomainInfo = null;
		try {
			multiDomainInfo = GsonProvider.getGson().fromJson(jsonStr, MultiDomainInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return multiDomainInfo;
	}

	@Override
	public boolean getBool(Context context, String key, boolean defaultValue) {
		return PrefUtils.getBoolean3(context, storageName, key, defaultValue);
	}

	@Override
	public int getInt(Context context, String key, int defaultValue) {
		return PrefUtils.getInt3(context, storageName, key, defaultValue);
	}

	@Override
	public long getLong(Context context, String key, long defaultValue) {
		return PrefUtils.getLong2(context, storageName, key, defaultValue);
	}

	@Override
	public String getString(Context context, String key, String defaultValue) {
		return PrefUtils.getString3(context, storageName, key, defaultValue);
	}

	@Override
	public void setBool(Context context, String key, boolean value) {
		PrefUtils.putBoolean(context, storageName, key, value);
	}

	@Override
	public void setBundle(Context context, Bundle bundle) {
		PrefUtils.putBundle(context, storageName, bundle);
	}

	@Override
	public void setInt(Context context, String key, int value) {
		PrefUtils.putInt(context, storageName, key, value);
	}

	@Override
	public void setLong(Context context, String key, long value) {
		PrefUtils.putLong(context, storageName, key, value);
	}

	@Override
	public void setString(Context context, String key, String value) {
		PrefUtils.putString(context, storageName, key, value);
	}

	@Override
	public boolean save(Context context, String key, MultiDomainInfo multiDomainInfo) {
		// Null or invalid records are not written and give false, which leaves any earlier value
		// for the key in place.
		if (multiDomainInfo != null && multiDomainInfo.isValid()) {
			try {
				setString(context, key, GsonProvider.getGson().toJson(multiDomainInfo));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean clear(Context context, String key) {
		// An empty string is written instead of removing the key, so the entry remains and load
		// and loadAll report it as absent.
		setString(context, key, "");
		return true;
	}
}
