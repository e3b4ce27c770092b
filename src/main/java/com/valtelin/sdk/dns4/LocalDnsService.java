/*
 * Resolves through OkHttp's Dns.SYSTEM, run as a task on the shared executor with 3000 passed as
 * its timeout argument, and returns the addresses, or null if the task fails. recordResolution is
 * called from inside the task when the lookup returns addresses.
 */
package com.valtelin.sdk.dns4;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.util.ExecutorManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import okhttp3.Dns;

/**
 * 本地域名服务
 */
public class LocalDnsService extends BaseDnsService {
    private static final String TAG14 = "LocalDNS";

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        Future<List<InetAddress>> future = ExecutorManager.getInstance().submitWithTimeout(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                long startTime = System.currentTimeMillis();
                List<InetAddress> result = Dns.SYSTEM.lookup(hostname);
                LogHelper.d(TAG14, "lookup(" + hostname + ") cost:" + (System.currentTimeMillis() - startTime));

                if (result != null && result.size() > 0) {
                    // This runs on the executor thread, and only when the system lookup returned
                    // at least one address.
                    final String CACHE_KEY = getName();
                    recordResolution(CACHE_KEY, hostname);
                }

                return result;
            }

        }, 3000L, null);

        List<InetAddress> ipList = null;
        try {
            // A failure inside the task, including the UnknownHostException Dns.SYSTEM throws for
            // an unresolvable name, arrives here wrapped, is logged and leaves ipList null, so
            // this method returns null instead of throwing.
            ipList = future.get();
        } catch (Exception e) {
            LogHelper.w(TAG14, "Broken system behaviour for dns lookup of '" + hostname + "'");
            LogHelper.w(TAG14, e);
        }

        return ipList;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        return TAG14;
    }

    @Override
    public int getPriority() {
        return 3;
    }

}
