package com.valtelin.sdk.domain;

import android.content.Context;

import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.core.net.host.dr.model.DomainInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Supplies the host data used by the domain manager.
 */
public interface HostManager {
    /**
     * @param context     the Context passed in by the domain manager
     * @param domains     domain info by key
     * @param backupHosts backup hosts
     */
    void init(Context context, Map<String, DomainInfo> domains, Set<String> backupHosts);

    /**
     * Deprecated, but still part of the interface, so every implementation must provide it.
     */
    @Deprecated
    void fetchDomains(String jsonData, SimpleCallback<JSONObject> callback);

    boolean isUsable(int domainFunction, String url);

    int resolveFunction(String reason);

    String getPrimaryDomain();

    String getPrimaryIp();

    List<String> getBackupDomains();

    List<String> getBackupIps();

    String getReserveDomain();

    String getReserveIp();

    String getSecondLevelDomain();

    String getBackupDomain();

    String getDomainByFunction(int domainFunction);

}
