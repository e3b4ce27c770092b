/*
 * Measures TCP connect times to port 80 for each resolved address and reports progress as text
 * through a NetSocketListener. start runs pingAll, which walks addresses and addressStrings in
 * parallel by index and calls pingHost for each one. pingHost takes up to four samples via
 * measureConnect, which records each result in the shared times array as milliseconds, -1 for a
 * timeout, or -2 for another IO error. addresses, addressStrings and the listener must be set
 * before start, since the listener is called without a null check.
 */
package com.valtelin.sdk.tcping;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

public class TcpPinger {

    private static final String timeoutMessage = "DNS解析正常,连接超时,TCP建立失败";
    private static final int port = 80;
    private static final int sampleCount = 4;
    private static final String ioErrorMessage = "DNS解析正常,IO异常,TCP建立失败";
    private static final String dnsFailMessage = "DNS解析失败,主机地址不可达";
    private static TcpPinger instance;
    private NetSocketListener listener;

    public InetAddress[] addresses;
    public List<String> addressStrings;
    /**
     * One reachability flag per address, rebuilt on every pingAll run.
     */
    private boolean[] results;
    /**
     * Starting connect timeout for each host. Within one host it grows by 4000 ms after every
     * timed-out sample: 6000, 10000, 14000 and so on.
     */
    private int timeout = 6000;
    /**
     * Per-sample results for the host currently being pinged, reused across hosts and overwritten
     * sample by sample.
     */
    private final long[] times = new long[sampleCount];

    private TcpPinger() {
    }


    private boolean pingAll() {
        InetAddress[] addrs = this.addresses;
        List<String> strs = this.addressStrings;
        if (addrs == null || strs == null) {
            this.listener.OnNetSocketFinished(dnsFailMessage + "\n");
            return false;
        }
        // The count comes from the address array, so addressStrings needs at least as many entries
        // or strs.get throws.
        int count = addrs.length;
        results = new boolean[count];
        for (int i = 0; i < count; i++) {
            if (i != 0) {
                this.listener.OnNetSocketUpdated("\n");
            }
            InetAddress address = addrs[i];
            String str = strs.get(i);
            results[i] = this.pingHost(address, str);
        }
        // The finishing callback is sent only when at least one host was reached; a run with no
        // reachable host ends without it.
        for (boolean isReachable : results) {
            if (isReachable) {
                listener.OnNetSocketFinished("\n");
                return true;
            }
        }

        return false;
    }

    public static TcpPinger getInstance() {
        if (instance == null) {
            instance = new TcpPinger();
        }
        return instance;
    }

    public void setListener(NetSocketListener netSocketListener) {
        this.listener = netSocketListener;
    }

    /**
     * Clearing the static reference makes the next getInstance build a new object.
     */
    public void reset() {
        if (instance != null) {
            instance = null;
        }
    }

    public boolean start() {
        return this.pingAll();
    }

    private boolean pingHost(InetAddress address, String addressString) {
        boolean isReachable = false;
        StringBuilder pingInfo = new StringBuilder();
        if (address != null && addressString != null) {
            InetSocketAddress inetSocketAddress = new InetSocketAddress(address, port);
            this.listener.OnNetSocketUpdated("Connect to host: " + addressString + "...\n");

            int quality = 0;
            // A local copy makes each host start again from the field's value, so increases from
            // one host do not carry over to the next.
            int timeout = this.timeout;
            for (int index = 0; index < sampleCount; ++index) {
                measureConnect(inetSocketAddress, timeout, index);
                if (this.times[index] == -1) {
                    this.listener.OnNetSocketUpdated(index + 1 + "'s time=" + "TimeOut" + ", " + " \n");
                    this.listener.OnNetSocketUpdated(timeoutMessage + "\n");
                    timeout += 4000;

                    // two failures of the same kind in a row give up on this host
                    if (index > 0 && this.times[index - 1] == -1) {
                        quality = -1;
                        break;
                    }
                    continue;
                }
                if (this.times[index] == -2) {
                    this.listener.OnNetSocketUpdated(index + 1 + "'s time=" + "IOException" + "\n");
                    this.listener.OnNetSocketUpdated(ioErrorMessage + "\n");
                    if (index > 0 && this.times[index - 1] == -2) {
                        quality = -2;
                        break;
                    }
                    continue;
                }

                this.listener.OnNetSocketUpdated(index + 1 + "'s time=" + this.times[index] + "ms" + ", " + " \n");
            }

            // quality is set only by the consecutive-failure breaks, so alternating kinds of
            // failure, e.g. -1, -2, -1, -2, still count as reachable.
            isReachable = quality != -1 && quality != -2;
            if (isReachable) {
                long total = 0L;
                int usefuleCount = 0;

                // Only positive samples are averaged, with integer division: times 30, -1, 50, 40
                // give (30+50+40)/3 = 40 ms. If no sample is positive, no average line is written.
                for (int index = 0; index < sampleCount; ++index) {
                    long time = this.times[index];
                    if (time > 0L) {
                        total += time;
                        ++usefuleCount;
                    }
                }

                if (usefuleCount > 0) {
                    long average = total / usefuleCount;
                    pingInfo.append("average=").append(average).append("ms\n");
                }
            }
        }
        // Sent even when empty, which happens when the address or its text is null or when the
        // host was judged unreachable.
        this.listener.OnNetSocketUpdated(pingInfo.toString());
        return isReachable;
    }

    private void measureConnect(InetSocketAddress target, int timeOut, int sampleIndex) {
        Socket socket = null;

        try {
            socket = new Socket();
            long beginTime = System.currentTimeMillis();
            // The measured time covers only the connect call, and finally closes the socket
            // whatever the outcome.
            socket.connect(target, timeOut);
            long endTime = System.currentTimeMillis();
            long time = endTime - beginTime;
            this.times[sampleIndex] = time;
        } catch (SocketTimeoutException e) {
            this.times[sampleIndex] = -1;
            e.printStackTrace();
        } catch (IOException e) {
            this.times[sampleIndex] = -2;
            e.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface NetSocketListener {
        void OnNetSocketUpdated(String log);

        void OnNetSocketFinished(String log);

    }

    public void log(String log) {
        this.listener.OnNetSocketUpdated(log);
    }

}
