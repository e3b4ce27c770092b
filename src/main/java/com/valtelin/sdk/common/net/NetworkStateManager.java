/*
 * Tracks whether the device has a validated internet connection and tells registered listeners
 * when it connects or loses the connection. The singleton is created lazily and must have init
 * called with a context. Init reads the current state and registers a connectivity callback. That
 * callback's events feed handleNetworkChange, which updates the shared volatile flag and then
 * notifies listeners. A broadcast receiver and a private listener class offer other routes into
 * the same notifications.
 */
package com.valtelin.sdk.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.valtelin.sdk.common.log.LogHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 全局网络状态管理器
 * 单例模式
 */
public class NetworkStateManager {

    private static final String TAG = "NetworkStateManager";
    /**
     * Values passed to handleNetworkChange; any other value would clear the flag without notifying
     * any listener.
     */
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_DISCONNECTED = 0;

    // 单例实例（volatile 保证内存可见性）
    private static volatile NetworkStateManager instance;

    // ====================== 成员变量 ======================
    private volatile boolean networkAvailable = false;
    /**
     * Set by the first init; later calls log and return without registering the callback again.
     */
    private volatile boolean initialized = false;
    /**
     * A thread-safe set, so each equal listener is held once and iteration works on a snapshot.
     */
    private final Set<NetworkStateListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * 公开接口：网络状态监听器
     */
    public interface NetworkStateListener {
        /**
         * 网络已连接
         */
        void onConnected();

        /**
         * 网络已断开
         */
        void onDisconnected();
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private NetworkStateManager() {
    }

    /**
     * 初始化网络状态管理器（必须先调用）
     * 
     * @param context 应用上下文
     */
    public void init(Context context) {
        if (initialized) {
            LogHelper.d(TAG, "already initialized");
            return;
        }
        initialized = true;

        // 主动检测当前网络状态
        networkAvailable = isNetworkValidated(context);
        LogHelper.i(TAG, "init, current networkAvailable=" + networkAvailable);

        // 注册网络回调
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, only the initial reading is kept and no callback is
        // registered.
        if (cm != null) {
            // A request with no added criteria, so callbacks report every network that fits the
            // builder's defaults, not just the active one; this is why onLost keeps a set.
            NetworkRequest request = new NetworkRequest.Builder().build();
            cm.registerNetworkCallback(request, new RiverNetworkCallback());
        }
    }

    /**
     * 获取单例实例
     */
    public static NetworkStateManager getInstance() {
        // Double-checked locking: the unsynchronized read skips the lock once the instance exists,
        // and volatile ensures other threads see a fully constructed instance.
        if (instance == null) {
            synchronized (NetworkStateManager.class) {
                if (instance == null) {
                    instance = new NetworkStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检测网络是否已验证（有 INTERNET 和 VALIDATED 能力）
     */
    private boolean isNetworkValidated(Context context) {
        // Returns false instead of throwing for a null context, a missing service, no active
        // network, unknown capabilities or any exception.
        if (context == null)
            return false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null)
                return false;

            // 检查当前活动网络
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null)
                return false;

            NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
            if (caps == null)
                return false;

            // Both checks are required, because a network can offer internet without passing the
            // system's validation, for example behind a captive portal.
            boolean hasInternet = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            boolean isValidated = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            return hasInternet && isValidated;
        } catch (Exception e) {
            LogHelper.e(TAG, "checkNetworkValidated error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 当前网络是否可用
     */
    public boolean isNetworkAvailable() {
        // Reflects the last reading from init or the last callback update, not a fresh query.
        return networkAvailable;
    }

    /**
     * 移除网络状态监听器
     * 
     * @param networkChangeListener 监听器回调
     */
    public void removeListener(NetworkStateListener networkChangeListener) {
        if (networkChangeListener != null) {
            listeners.remove(networkChangeListener);
        }
    }

    public void addListener(NetworkStateListener networkChangeListener) {
        if (networkChangeListener != null) {
            listeners.add(networkChangeListener);
        }
    }

    private void handleNetworkChange(int networkState) {
        LogHelper.i(TAG, "handleOnNetworkChange networkState:" + networkState);
        // The flag is updated before listeners are notified, so a listener that reads
        // isNetworkAvailable sees the new state.
        boolean wasConnected = networkAvailable;
        boolean isNowConnected = (networkState == STATE_CONNECTED);

        // 更新状态
        if (wasConnected != isNowConnected) {
            networkAvailable = isNowConnected;
            LogHelper.i(TAG, "networkAvailable changed to: " + networkAvailable);
        }

        // 通知监听器
        if (listeners.size() == 0) {
            return;
        }
        // Listeners hear every call, not just changes: onAvailable followed by a validated
        // capability update gives two onConnected calls.
        if (networkState != STATE_DISCONNECTED) {
            if (networkState == STATE_CONNECTED) {
                // Iterates a snapshot of the set, so adding or removing a listener from inside a
                // callback takes effect from the next notification.
                for (NetworkStateManager.NetworkStateListener networkChangeListener : listeners) {
                    networkChangeListener.onConnected();
                }
            }
        } else {
            for (NetworkStateManager.NetworkStateListener networkChangeListener : listeners) {
                networkChangeListener.onDisconnected();
            }
        }
    }

    /**
     * 监听网络变化变更 回调
     */
    public class RiverNetworkCallback extends ConnectivityManager.NetworkCallback {
        /**
         * Networks seen by onAvailable and not yet lost. Losing one of two networks, for example
         * Wi-Fi while mobile data remains, leaves the state connected.
         */
        private final Set<Network> availableNetworks = new HashSet<>();

        @Override
        public void onAvailable(Network network) {
            LogHelper.i(TAG, "RiverNetworkCallback onAvailable!");
            super.onAvailable(network); // 网络可用：连接上可用的网络
            availableNetworks.add(network);

            // Reports connected as soon as a network appears, before validation, whereas init and
            // onCapabilitiesChanged need both capabilities.
            handleNetworkChange(STATE_CONNECTED);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            super.onCapabilitiesChanged(network, capabilities);

            if(capabilities == null) {
                return;
            }
            // An update that lacks internet or validation is ignored here rather than reported as
            // disconnected; only onLost clears the flag.
            boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            boolean isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            LogHelper.d(TAG, "onCapabilitiesChanged, hasInternet=" + hasInternet + ", validated=" + isValidated);
            // 当 VALIDATED 变为 true 时，表示网络已真正可用
            if (hasInternet && isValidated) {
                handleNetworkChange(STATE_CONNECTED);
            }
        }

        @Override
        public void onLost(Network network) {
            LogHelper.w(TAG, "RiverNetworkCallback onLost!");
            super.onLost(network); // 网络丢失：没有可用网络

            // The state is marked disconnected only when no matching network remains.
            availableNetworks.remove(network);
            if (!availableNetworks.isEmpty()) {
                return;
            }
            handleNetworkChange(STATE_DISCONNECTED);
        }
    }

    /**
     * 监听网络变化变更 广播
     */
    public static class NetworkStateReceiver extends BroadcastReceiver {

        /**
         * Independent of the singleton: it forwards to the given listener and does not touch the
         * shared flag or listener set.
         */
        private final NetworkStateListener listener;

        public NetworkStateReceiver(NetworkStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.i(TAG, "NetworkStateReceiver onReceive!");
            if (listener == null) {
                return;
            }
            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cManager.getActiveNetworkInfo();
            // The older NetworkInfo check tests connectivity only, not validation, so it can
            // report connected when the callback path would not.
            if (info != null && info.isConnected()) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }

    }

    /**
     * Routes listener calls into handleNetworkChange, so a source of such calls, such as a
     * NetworkStateReceiver built with it, updates the shared flag and listeners.
     */
    private class DefaultNetworkListener implements NetworkStateListener {

        @Override
        public void onDisconnected() {
            handleNetworkChange(STATE_DISCONNECTED);
        }

        @Override
        public void onConnected() {
            handleNetworkChange(STATE_CONNECTED);

        }
    }
}
