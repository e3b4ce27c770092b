/*
 * Shared parsing for domain upgrade sources. Each parser walks a JSON array of objects holding
 * domain and sign, and keeps only entries whose sign checks out against the secret key. Each kept
 * domain is wrapped in a DomainInfo tagged with a fixed number and the subclass's getDomainType
 * value. Set parsers keep every valid entry in array order, while the single parsers take the
 * first valid one. The upgrade methods return null here, so subclasses supply the source-specific
 * reading and call these parsers.
 */
package com.valtelin.sdk.upgrade;

import android.content.Context;

import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.core.net.host.dr.model.DomainInfo;
import com.valtelin.sdk.core.net.host.dr.model.MultiDomainInfo;
import com.valtelin.sdk.domainupgrade.DomainUpgradeService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseUpgradeService<T> implements DomainUpgradeService<T> {

    /**
     * With SOURCE retention this annotation is gone after compilation; its int constants are what
     * subclasses return from getDomainType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DomainType {
        int TYPE_NONE = 0;
        int TYPE_SERVER = 2;
        int TYPE_FIREBASE = 10;
        int TYPE_API = 6;
    }

    protected Set<DomainInfo> parseApiDomains(JSONArray innerDomainArray, String secretKey) {
        // A null or empty array gives null rather than an empty set, which callers must check. An
        // array whose entries all fail the sign check gives an empty set.
        if (innerDomainArray == null || innerDomainArray.length() == 0) {
            return null;
        }
        Set<DomainInfo> infoList = new LinkedHashSet<>();
        try {
            // A non-object element makes getJSONObject throw, which ends the loop; the entries
            // gathered before it are still returned.
            for (int i = 0, length = innerDomainArray.length(); i < length; i++) {
                final JSONObject dInfo = innerDomainArray.getJSONObject(i);
                if (!isValidSign(dInfo, secretKey)) {
                    continue;
                }
                String domain = dInfo.optString("domain");
                infoList.add(new DomainInfo(6, getDomainType(), domain));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoList;
    }

    protected DomainInfo parseBackstopDomain(JSONArray ipLinkArray, String secretKey, String backstopHost) {
        if (ipLinkArray == null || ipLinkArray.length() == 0) {
            return null;
        }
        try {
            // Only the first entry with a valid sign is used and later ones are ignored;
            // backstopHost is carried into the result.
            for (int i = 0, length = ipLinkArray.length(); i < length; i++) {
                final JSONObject dInfo = ipLinkArray.getJSONObject(i);
                if (!isValidSign(dInfo, secretKey)) {
                    continue;
                }
                String domain = dInfo.optString("domain");
                return new DomainInfo(3, getDomainType(), domain, backstopHost);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected DomainInfo parseBrandDomain(JSONArray domainArray, String secretKey) {
        if (domainArray == null || domainArray.length() == 0) {
            return null;
        }
        try {
            for (int i = 0, length = domainArray.length(); i < length; i++) {
                final JSONObject dInfo = domainArray.getJSONObject(i);
                if (!isValidSign(dInfo, secretKey)) {
                    continue;
                }
                String domain = dInfo.optString("domain");
                return new DomainInfo(-1, getDomainType(), domain);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected Set<DomainInfo> parseApiIps(JSONArray ipLinkArray, String secretKey, String backstopHost) {
        if (ipLinkArray == null || ipLinkArray.length() == 0) {
            return null;
        }
        Set<DomainInfo> infoList = new LinkedHashSet<>();
        try {
            for (int i = 0, length = ipLinkArray.length(); i < length; i++) {
                final JSONObject dInfo = ipLinkArray.getJSONObject(i);
                if (!isValidSign(dInfo, secretKey)) {
                    continue;
                }
                String domain = dInfo.optString("domain");
                infoList.add(new DomainInfo(7, getDomainType(), domain, backstopHost));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoList;
    }

    /**
     * A valid entry has a non-empty domain and sign, with sign equal to digest(digest(domain) +
     * secretKey). So for domain d and key k, the expected sign is the digest of d's digest
     * followed by k. The comparison is exact, so any difference in case or padding fails the
     * check.
     */
    protected boolean isValidSign(JSONObject dInfo, String secretKey) {
        if (dInfo == null) {
            return false;
        }
        String domian = dInfo.optString("domain");
        String sign = dInfo.optString("sign");
        return StringUtils.isNotEmpty(domian) && StringUtils.isNotEmpty(sign) && sign.equals(SignUtil.digest(SignUtil.digest(domian) + secretKey));
    }

    @Override
    public List<DomainInfo> upgrade(T params, String secretKey) {
        return null;
    }

    @Override
    public MultiDomainInfo upgradeV2(Context context, T params, String secretKey) {
        return null;
    }

    /**
     * Each subclass fixes the type recorded in every DomainInfo these parsers build.
     */
    public abstract int getDomainType();

}
