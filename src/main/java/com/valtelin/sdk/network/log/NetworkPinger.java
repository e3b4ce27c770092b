/*
 * Estimates latency to a host by timing how long a TCP connection takes to open.
 */
package com.valtelin.sdk.network.log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkPinger {

    /**
     * 通过建立TCP连接测量到某个主机的延迟
     *
     * @param url 主机
     * @param port 端口
     * @param timeout 超时时间
     * @return -1表示没有成功，其他表示ping值(ms)
     */
    public static int ping(String url, int port, int timeout) {
        Socket socket = null;
        int rtt = -1;
        try {
            long start = System.currentTimeMillis();
            socket = new Socket();
            // A timeout of zero waits indefinitely; any failure, including a timeout or an
            // unresolved host, leaves rtt at -1.
            socket.connect(new InetSocketAddress(url, port), timeout);
            rtt = (int) (System.currentTimeMillis() - start);
        } catch (Exception e) {
            e.printStackTrace();
            rtt = -1;
        } finally {
            // Closing in finally releases the socket whether the connect succeeded or not.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rtt;

    }

}
