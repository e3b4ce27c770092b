/*
 * Builds the API domain list from a server-supplied JSON object using the shared parsers: valid
 * inner domains in array order, then the first valid brand domain.
 */
package com.valtelin.sdk.upgrade;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.net.host.dr.model.DomainInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Extends the raw base type, so upgrade takes an Object and returns a raw List.
 */
public class ServerUpgradeService extends BaseUpgradeService {
    private static final String TAG = "ServerUpgradeService";
    /**
     * 获取接口域名列表
     */
    public List<DomainInfo> collectDomains(JSONObject domainsJson, String secretKey) {
        LogHelper.d(TAG, "upgrade obj=" + domainsJson);
        // A null object gives an empty list rather than null.
        if (domainsJson == null) {
            return new ArrayList<>();
        }
        List<DomainInfo> infoList = new ArrayList<>();
        Set<DomainInfo> apiDomains = parseApiDomains(domainsJson.optJSONArray("innerDomain"), secretKey);
        if (apiDomains != null) {
            infoList.addAll(apiDomains);
        }
        DomainInfo brandDomain = parseBrandDomain(domainsJson.optJSONArray("domain"), secretKey);
        if (brandDomain != null) {
            infoList.add(brandDomain);
        }
        return infoList;
    }

    @Override
    public List upgrade(Object obj, String secretKey) {
        // obj must be a JSONObject or null; null flows to the empty-list case.
        return collectDomains((JSONObject) obj, secretKey);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getDomainType() {
        return DomainType.TYPE_SERVER;
    }

    @Override
    public String getName() {
        return "ServerUpgradeService";
    }
}
