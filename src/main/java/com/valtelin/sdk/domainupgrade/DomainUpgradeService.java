/*
 * Contract for turning an upgrade descriptor of type T and a secret key into domains, either as a
 * flat list or, given a context, as one multi-domain record.
 */
package com.valtelin.sdk.domainupgrade;

import android.content.Context;

import com.valtelin.sdk.core.net.host.dr.model.DomainInfo;
import com.valtelin.sdk.core.net.host.dr.model.MultiDomainInfo;

import java.util.List;

public interface DomainUpgradeService<T> {

	List<DomainInfo> upgrade(T upgradeInfo, String secretKey);

	MultiDomainInfo upgradeV2(Context context, T upgradeInfo, String secretKey);

	boolean isEnabled();

    String getName();
}
