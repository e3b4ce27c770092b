/*
 * Deprecated data holder for one resolved ip of a host, carrying its netSp value, ttl, timestamp
 * and expiry time. Equality and hashing use only host and ip, so two records for the same pair
 * with different ttl or timestamps count as one entry in sets and maps.
 */
package com.valtelin.sdk.dns3;

import com.valtelin.sdk.util.StringUtils;

import java.util.Objects;

/**
 * @desc: IP 解析结果数据类
 */
@Deprecated
public class IPAddressData {

    private String host;
    private String ip;
    private String netSp;
    private int ttl;
    private long timestamp;
    private long expiredTime;

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public String getIp() {
        return ip;
    }

    public String getNetSp() {
        return netSp;
    }

    public int getTtl() {
        return ttl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNetSp(String netSp) {
        this.netSp = netSp;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public IPAddressData() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IPAddressData)) return false;
        IPAddressData that = (IPAddressData) o;
        // Host and ip are compared through StringUtils.isEqual, matching hashCode, which hashes
        // the same two fields.
        return StringUtils.isEqual(getHost(), that.getHost()) && StringUtils.isEqual(getIp(), that.getIp());
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, so a record built with the no-argument constructor
        // hashes without error.
        return Objects.hash(host, ip);
    }

    @Override
    public String toString() {
        // Prints one field per line and leaves expiredTime out.
        return "IPAddressData{" +
                "\nhost=" + host +
                "\nip=" + ip  +
                "\nnetSp=" + netSp +
                "\nttl=" + ttl +
                "\ntimestamp=" + timestamp +
                "\n}\n";
    }

    public IPAddressData(String host, String ip) {
        this.host = host;
        this.ip = ip;
    }
}
