/*
 * Reads backup API domains from a Firebase Remote Config value. The JSON is taken from a
 * package-specific key, or from reserveDomain when that is empty. It is parsed into signed inner
 * domains followed by at most one brand domain. Missing config or unparsable JSON yields an empty
 * list, never null.
 */
package com.valtelin.sdk.upgrade;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.net.host.dr.model.DomainInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRemoteConfigUpgradeService extends BaseUpgradeService<FirebaseRemoteConfig> {
    private static final String TAG = "FirebaseRCUpgradeServic";

    /**
     * Dots are removed from the package name, so a.b.c gives reserveDomain_abc.
     */
    protected String getReserveDomainKey() {
        return "reserveDomain_" + SDKInformation.getInstance().getPackageName().replace(".", "");
    }

    @Override
    public List<DomainInfo> upgrade(FirebaseRemoteConfig params, String secretKey) {
        LogHelper.d("FirebaseRCUpgradeService", "upgrade config=" + params);
        String reserveDomain_ = params == null ? "" : params.getString(getReserveDomainKey());
        String reserveDomain = params == null ? "" : params.getString("reserveDomain");
        if (!StringUtils.isNotEmpty(reserveDomain_)) {
            reserveDomain_ = reserveDomain;
        }
        if (StringUtils.isEmpty(reserveDomain_)) {
            return new ArrayList<DomainInfo>();
        }
        List<DomainInfo> domainList = new ArrayList<>();
        try {
            // A JSON error here leaves the list empty; the parsers catch their own errors, so
            // later failures keep what was already added.
            JSONObject json = new JSONObject(reserveDomain_);
            Set<DomainInfo> apiDomains = parseApiDomains(json.optJSONArray("innerDomain"), secretKey);
            if (apiDomains != null) {
                domainList.addAll(apiDomains);
            }
            // Inner domains are added first, so the brand domain is always last when present.
            DomainInfo brandDomain = parseBrandDomain(json.optJSONArray("domain"), secretKey);
            if (brandDomain != null) {
                domainList.add(brandDomain);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return domainList;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getDomainType() {
        return DomainType.TYPE_FIREBASE;
    }

    @Override
    public String getName() {
        return "FirebaseRCUpgradeServic";
    }



}
