/*
 * Holds one host's resolved address list with an absolute expiry time in milliseconds, which
 * isExpired compares against System.currentTimeMillis().
 */
package com.valtelin.sdk.dns3;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

public class DNSResult {

    private String host;

    private long expired;

    private List<InetAddress> addressList;

    public DNSResult(String host, long expired, List<InetAddress> addressList) {
        this.host = host;
        this.expired = expired;
        this.addressList = addressList;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public long getExpired() {
        return expired;
    }

    public String getHost() {
        return host;
    }

    /**
     * Stays unexpired through the exact expiry millisecond and becomes expired only once the clock
     * is strictly past it; an expired of 0 is expired at once.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expired;
    }

    @Override
    public String toString() {
        // A null address list prints as null instead of throwing.
        return "DNSResult{" +
                "host='" + host + '\'' +
                ", expired=" + expired +
                ", addressList=" + (addressList == null ? "null" : Arrays.toString(addressList.toArray())) +
                '}';
    }

    public void setExpired(long expired) {
        this.expired = expired;
    }

    public List<InetAddress> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<InetAddress> addressList) {
        this.addressList = addressList;
    }
}
