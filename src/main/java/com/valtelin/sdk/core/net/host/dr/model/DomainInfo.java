/*
 * Holds one candidate host as a scheme plus a domain, with a priority, a source code and an
 * in-memory failure counter. Callers raise the counter with incrementFailedTimes after failures
 * and clear it with resetFailedTimes; isAvailable turns false once the count reaches
 * MAX_FAILED_TIMES. Identity is the joined scheme and domain text, so entries that differ only in
 * priority or failures are equal. The counter and the upgrade flag are transient, so they start
 * fresh after deserialization.
 */
package com.valtelin.sdk.core.net.host.dr.model;

import com.valtelin.sdk.common.utils.NetworkUtils;
import com.valtelin.sdk.core.base.BaseEntityInterface;
import com.valtelin.sdk.util.StringUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * 域名信息
 */
public class DomainInfo implements DomainConstants, Serializable, BaseEntityInterface {

    private static final long serialVersionUID = 1392392289302930L;

    /**
     * 优先级
     */
    private int priority;

    /**
     * 域名来源
     */
    private int domainSource = 0;

    /**
     * 域名
     */
    private String domain;

    /**
     * scheme
     */
    private String scheme;

    /**
     * 使用域名失败次数
     */
    private transient AtomicInteger failedTimes = new AtomicInteger();

    /**
     * 是否允许域名升级
     */
    @Deprecated
    private transient volatile boolean useDomainUpgrade = true;

    public DomainInfo() {
    }

    public DomainInfo(int priority, int domainSource, String domain) {
        this(priority, domainSource, domain, "https://");
    }

    public DomainInfo(int priority, int domainSource, String domain, String scheme) {
        this.priority = priority;
        this.domainSource = domainSource;
        this.domain = domain;
        this.scheme = scheme;
    }

    @Deprecated
    public boolean canUseUpgrade() {
        return useDomainUpgrade;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DomainInfo)) {
            return false;
        }

        DomainInfo other = (DomainInfo) obj;
        // Compares the concatenated strings, so priority, source and failure count are ignored; a
        // null part becomes the text "null" instead of throwing.
        return Objects.equals(getScheme() + getDomain(), other.getScheme() + other.getDomain());
    }

    public String getDomain() {
        return domain;
    }

    public int getDomainSource() {
        return domainSource;
    }

    public int getFailedTimes() {
        return failedTimes.get();
    }

    public int getPriority() {
        return priority;
    }

    public String getScheme() {
        return scheme;
    }

    @Override
    public int hashCode() {
        // Hashes the same concatenation that equals compares, which keeps the two consistent for
        // sets and map keys.
        return Objects.hashCode(getScheme() + getDomain());
    }

    public void incrementFailedTimes() {
        failedTimes.incrementAndGet();
    }

    /**
     * 是否是可用域名
     */
    public boolean isAvailable() {
        // With MAX_FAILED_TIMES at 4, counts 0 to 3 pass; after the fourth incrementFailedTimes
        // the domain stays unavailable until resetFailedTimes.
        return isValid() && failedTimes.get() < DomainConstants.MAX_FAILED_TIMES;
    }

    /**
     * 是否为品牌域名
     */
    public boolean isBrandDomain() {
        // isValid runs first, so an empty domain is never reported as brand even when its priority
        // is BRAND.
        return isValid() && priority == PriorityLevel.BRAND;
    }

    /**
     * 域名是否为IP
     */
    public boolean isIP() {
        return isValid() && NetworkUtils.isIpAddress(domain);
    }

    /**
     * 是否为主域名(host)
     */
    public boolean isMainDomain() {
        return isValid() && priority == PriorityLevel.MAIN;
    }

    /**
     * 是否是有效域名
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(domain);
    }

    /**
     * 标记是否允许域名升级
     */
    @Deprecated
    public void markUpgradedStatus(boolean markIP) {
        useDomainUpgrade = markIP;
    }

    /**
     * 重置访问失败次数为0，如果之前已经为0，重置无效
     */
    public void resetFailedTimes() {
        if (failedTimes.get() == 0) {
            // 已经是0，重置无效
            return;
        }

        failedTimes.set(0);
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * 设置域名来源
     */
    public void setDomainSource(int domainSource) {
        this.domainSource = domainSource;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Needed because failedTimes is transient and skipped by defaultReadObject, which would
        // leave it null and make the counter methods throw.
        failedTimes = new AtomicInteger();
    }

    @Override
    public String toString() {
        // failedTimes prints through AtomicInteger's toString, which gives its current value.
        return "DomainInfo{" +
                "priority=" + priority +
                " domainSource=" + domainSource +
                " domain=" + domain +
                " scheme=" + scheme +
                " failedTimes=" + failedTimes +
                '}';
    }
}
