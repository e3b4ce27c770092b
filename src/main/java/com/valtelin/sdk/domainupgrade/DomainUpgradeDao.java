/*
 * Per-key persistence of multi-domain records, where save and clear report success as a boolean
 * and loadAll returns the stored records keyed by name.
 */
package com.valtelin.sdk.domainupgrade;

import android.content.Context;

import com.valtelin.sdk.core.net.host.dr.model.MultiDomainInfo;

import java.util.Map;

public interface DomainUpgradeDao {

	MultiDomainInfo load(Context context, String key);

	Map<String, MultiDomainInfo> loadAll(Context context);

	boolean clear(Context context, String key);

	boolean save(Context context, String key, MultiDomainInfo multiDomainInfo);

}
