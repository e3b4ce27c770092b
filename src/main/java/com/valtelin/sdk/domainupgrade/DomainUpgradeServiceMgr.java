/*
 * Routes an upgrade request to the registered service chosen by the runtime class of the upgrade
 * info object, and on the V2 path stores the result through the injected DAO. Services are
 * registered once in a static block, each keyed by the type argument read from its generic
 * superclass. upgradeV2 saves a valid result under its domain source, clears that key for an
 * invalid one, and returns the result in both cases.
 */
package com.valtelin.sdk.domainupgrade;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.net.host.dr.model.DomainInfo;
import com.valtelin.sdk.core.net.host.dr.model.MultiDomainInfo;
import com.valtelin.sdk.upgrade.CloudUpgradeService;
import com.valtelin.sdk.upgrade.FirebaseRemoteConfigUpgradeService2;
import com.valtelin.sdk.util.StringUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DomainUpgradeServiceMgr implements DomainUpgradeService<Object> {

	private final static String TAG = "DomainUpgradeServiceMgr";

	// keyed by the upgrade info type each service handles
	private final static Map<Class, DomainUpgradeService<?>> SERVICES = new HashMap<>(4);

	// the first type argument of the service's generic superclass
	private static <T> Class<T> resolveServiceType(T pluginService) {
		// Each registered service must extend a parameterized superclass whose first type argument
		// is a concrete class, or a cast here throws while the static block runs.
		Type serviceType = pluginService.getClass().getGenericSuperclass();
		ParameterizedType type = (ParameterizedType) serviceType;
		Type[] actualTypeArguments = type.getActualTypeArguments();
		return (Class<T>) actualTypeArguments[0];
	}

	static {
		CloudUpgradeService pluginService3 = new CloudUpgradeService();
		// If two services resolved to the same class, the later put would replace the earlier one.
		SERVICES.put(resolveServiceType(pluginService3), pluginService3);

		FirebaseRemoteConfigUpgradeService2 pluginService2 = new FirebaseRemoteConfigUpgradeService2();
		SERVICES.put(resolveServiceType(pluginService2), pluginService2);
	}

	private final DomainUpgradeDao dao;

	public DomainUpgradeServiceMgr(DomainUpgradeDao dao) {
		this.dao = dao;
	}

	@Override
	public List<DomainInfo> upgrade(Object upgradeInfo, String secretKey) {
		LogHelper.i(TAG, "upgrade, upgrade Info class:" + String.valueOf(upgradeInfo.getClass()));
		// Lookup uses the exact runtime class, so a subclass of a registered type finds no
		// service, and upgradeInfo must not be null because getClass is called on it.
		DomainUpgradeService<Object> service = (DomainUpgradeService<Object>) SERVICES.get(upgradeInfo.getClass());
		if (service != null) {
			if (service.isEnabled()) {
				LogHelper.i(TAG, "upgrade, upgrade service:" + service.getName());
				return service.upgrade(upgradeInfo, secretKey);
			}
		}
		// Null here covers both an unregistered type and a disabled service.
		return null;
	}

	@Override
	public MultiDomainInfo upgradeV2(Context context, Object upgradeInfo, String secretKey) {
		LogHelper.i(TAG, "upgradeV2, upgrade Info class:" + String.valueOf(upgradeInfo.getClass()));
		DomainUpgradeService<Object> service = (DomainUpgradeService<Object>) SERVICES.get(upgradeInfo.getClass());
		if (service != null) {
			if (service.isEnabled()) {
				LogHelper.i(TAG, "upgradeV2, upgrade service:" + service.getName());
				MultiDomainInfo multiDomainInfo = service.upgradeV2(context, upgradeInfo, secretKey);

				LogHelper.i(TAG, "upgradeV2 multiDomainInfo:" + StringUtils.toLogString(multiDomainInfo));
				if (multiDomainInfo != null) {
					// The DAO key is the domain source as a string, so each result replaces or
					// wipes only the entry for its own source.
					if (multiDomainInfo.isValid()) {
						dao.save(context, String.valueOf(multiDomainInfo.getDomainSource()), multiDomainInfo);
					} else {
						dao.clear(context, String.valueOf(multiDomainInfo.getDomainSource()));
					}

					return multiDomainInfo;
				}
			}
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public String getName() {
		return TAG;
	}
}
