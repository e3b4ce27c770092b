/*
 * Value object for a domain upgrade result. It is filled only through the full constructor, since
 * there are no setters, and it is Serializable so it can be stored and read back. isValid reports
 * whether any usable address is present at all.
 */
package com.valtelin.sdk.core.net.host.dr.model;

import java.io.Serializable;
import java.util.Set;

/**
 * 一次域名升级得到的全部域名：API 域名、API IP、品牌域名与兜底地址，按来源(domainSource)区分
 */
public class MultiDomainInfo implements Serializable {

    /**
     * Java deserialization rejects saved data whose serialVersionUID differs, so changing this
     * value makes previously stored instances unreadable.
     */
    private static final long serialVersionUID = 1392392289302931L;

    private int domainSource;

    private Set<DomainInfo> apiDomains;

    private Set<DomainInfo> apiIps;

    private DomainInfo brandDomain;

    private DomainInfo backstopDomain;

    private String scheme;

    public MultiDomainInfo() {
    }

    public MultiDomainInfo(int domainSource, Set<DomainInfo> apiDomains, Set<DomainInfo> apiIps,
                           DomainInfo brandDomain, DomainInfo backstopDomain, String scheme) {
        this.domainSource = domainSource;
        this.apiDomains = apiDomains;
        this.apiIps = apiIps;
        this.brandDomain = brandDomain;
        this.backstopDomain = backstopDomain;
        this.scheme = scheme;
    }

    /**
     * 至少带有一个可用域名时有效
     */
    public boolean isValid() {
        // The two sets count if they are non-empty, without checking each entry, while the single
        // domains must pass their own isValid. For example, an empty apiDomains, null apiIps and a
        // valid brandDomain still give true.
        return (apiDomains != null && !apiDomains.isEmpty())
                || (apiIps != null && !apiIps.isEmpty())
                || (brandDomain != null && brandDomain.isValid())
                || (backstopDomain != null && backstopDomain.isValid());
    }

    public int getDomainSource() {
        return domainSource;
    }

    /**
     * Returns the stored set itself, so changes a caller makes to it are visible in this object.
     */
    public Set<DomainInfo> getApiDomains() {
        return apiDomains;
    }

    public Set<DomainInfo> getApiIps() {
        return apiIps;
    }

    public DomainInfo getBrandDomain() {
        return brandDomain;
    }

    public DomainInfo getBackstopDomain() {
        return backstopDomain;
    }

    public String getScheme() {
        return scheme;
    }

    @Override
    public String toString() {
        return "MultiDomainInfo{" +
                "domainSource=" + domainSource +
                " apiDomains=" + apiDomains +
                " apiIps=" + apiIps +
                " brandDomain=" + brandDomain +
                " backstopDomain=" + backstopDomain +
                " scheme=" + scheme +
                '}';
    }
}
