/*
 * Resolves host names for OkHttp by trying a fixed chain of resolvers, highest priority first, and
 * stopping at the first one that returns a non-empty list. Addresses found by LocalDnsService are
 * also written into CacheDnsService's cache. If nothing resolves, lookup throws; otherwise
 * DnsManager reorders the addresses before they are returned.
 */
package com.valtelin.sdk.dns5;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.dns.DnsManager;
import com.valtelin.sdk.dns4.CacheDnsService;
import com.valtelin.sdk.dns4.GooglePublicDnsService;
import com.valtelin.sdk.dns4.LocalDnsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Dns;

public class SdkDnsResolver implements Dns {
    private static final String TAG = "R_SDKDNS";
    private static final List<PrioritizedDns> resolvers = new ArrayList<>();
    static {
        resolvers.add(new LocalDnsService());
        resolvers.add(new GooglePublicDnsService());
        resolvers.add(new CacheDnsService());
        // Sorted once at class load, in descending priority. Collections.sort is stable, so
        // resolvers with equal priority keep their insertion order; for example, priorities 1, 3,
        // 2 would end up as 3, 2, 1.
        Collections.sort(resolvers,
                new Comparator<PrioritizedDns>()
                {

                    @Override
                    public int compare(PrioritizedDns lhs, PrioritizedDns rhs)
                    {
                        if (null == lhs || null == rhs)
                            return 0;
                        return rhs.getPriority() - lhs.getPriority();
                    }
                });
    }
    private List<InetAddress> tryResolvers(String host) throws UnknownHostException {
        for (PrioritizedDns resolver : resolvers ) {
            LogHelper.i(TAG, "DNSService:" + resolver.getName() + " Priority：" + resolver.getPriority() + " state：" + resolver.isEnabled());

            // Disabled resolvers are still logged above, but they are never queried.
            if (! resolver.isEnabled())
                continue;

            // An UnknownHostException thrown by any resolver is not caught, so it ends the chain
            // without trying the lower-priority resolvers.
            List<InetAddress> addresses = resolver.lookup(host);
            if (addresses != null && addresses.size() > 0) {
                // Only local results are cached, with 90 as the second argument, so hits from
                // Google or from the cache itself are never written back.
                if (resolver instanceof LocalDnsService)
                    CacheDnsService.saveToCache(host, 90, addresses);
                return addresses;
            }
        }

        // A null result means every enabled resolver returned null or an empty list.
        return null;
    }


    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        List<InetAddress> addresses = tryResolvers(host);
        if (addresses == null || addresses.size() == 0) {
            throw new UnknownHostException("Broken system behaviour for dns lookup of " + host);
        }

        return DnsManager.getInstance().sortAddresses(host, addresses);
    }
}
