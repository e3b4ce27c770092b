/*
 * Process-wide singleton that turns ConnectivityManager network callbacks into connected and
 * disconnected calls on registered listeners. init registers a RiverNetworkCallback; that callback
 * reports connected each time a network becomes available, and disconnected only once its own set
 * of available networks is empty. Listeners sit in a copy-on-write set, so they may be added or
 * removed from any thread, even during a notification. Adding a listener replays nothing, so it
 * hears only changes that happen after it is added.
 */
package com.valtelin.sdk.core.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.valtelin.sdk.common.log.LogHelper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NetworkStateManager {
    private static final String TAG = "NetworkStateManager";

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 1;

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null instance sees it fully constructed.
     */
    private static volatile NetworkStateManager instance;
    /**
     * Iteration in handleNetworkChange walks a snapshot, so a listener that removes itself inside
     * onConnected causes no ConcurrentModificationException; adding the same listener twice keeps
     * one entry.
     */
    private final Set<NetworkStateListener> listeners = new CopyOnWriteArraySet<>();

    private NetworkStateManager() {
    }

    public interface NetworkStateListener {
        void onConnected();
        void onDisconnected();
    }

    public void removeListener(NetworkStateListener networkChangeListener) {
        if (null != networkChangeListener) {
            listeners.remove(networkChangeListener);
        }
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner one stops two racing
     * threads from both creating it.
     */
    public static NetworkStateManager getInstance() {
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
     * Every call registers a separate callback with its own network set; if the system service is
     * unavailable nothing is registered and listeners are never called.
     */
    public void init(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(),
                    new RiverNetworkCallback());
        }

    }

    public void addListener(NetworkStateListener networkChangeListener) {
        if(null != networkChangeListener) {
            listeners.add(networkChangeListener);
        }
    }

    /**
     * Listeners run on the thread that delivers the network callback, in set order; a state other
     * than the two constants is logged and ignored.
     */
    private void handleNetworkChange(int networkState) {
        LogHelper.i(TAG, "handleOnNetworkChange networkState:" + networkState);
        if(listeners.size() == 0) {
            return ;
        }

        switch (networkState) {
            case STATE_DISCONNECTED:{
                for(NetworkStateListener listener : listeners) {
                    listener.onDisconnected();
                }
                break;
            }
            case STATE_CONNECTED:{
                for(NetworkStateListener listener : listeners) {
                    listener.onConnected();
                }
                break;
            }
        }


    }


    public class RiverNetworkCallback extends ConnectivityManager.NetworkCallback {
        /**
         * Networks this callback has seen become available and not yet lost, so the last loss can
         * be told apart from a partial one.
         */
        private final Set<Network> availableNetworks = new CopyOnWriteArraySet<>();

        @Override
        public void onAvailable(Network network) {
            LogHelper.i(TAG, "RiverNetworkCallback onAvailable!");
            super.onAvailable(network);
            // Connected is reported per network, so with Wi-Fi up, a mobile network appearing
            // calls onConnected a second time.
            availableNetworks.add(network);
            handleNetworkChange(STATE_CONNECTED);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLost(Network network) {
            // Disconnected is reported only once no matching network is still available.
            LogHelper.w(TAG, "RiverNetworkCallback onLost!");
            super.onLost(network);
            // With two networks up, losing one leaves one entry and reports nothing; losing the
            // second empties the set and reports disconnected.
            availableNetworks.remove(network);
            if (availableNetworks.isEmpty()) {
                handleNetworkChange(STATE_DISCONNECTED);
            }
        }
    }

    /**
     * Routes listener calls back into the manager's dispatch, so one instance passes each change
     * on to every registered listener.
     */
    private class ListenerForwarder implements NetworkStateListener {

        protected ListenerForwarder() {
        }

        @Override
        public void  onConnected() {
            NetworkStateManager.this.handleNetworkChange(STATE_CONNECTED);
        }

        @Override
        public void onDisconnected() {
            NetworkStateManager.this.handleNetworkChange(STATE_DISCONNECTED);
        }
    }

    /**
     * Holds one listener given at construction; onReceive logs each broadcast and returns early
     * when that listener is null.
     */
    public static class NetworkStateReceiver extends BroadcastReceiver {
        private final NetworkStateListener listener;

        public NetworkStateReceiver(NetworkStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.i(TAG, "NetworkStateReceiver onReceive!");
            if (null == listener) {
                return;
            }
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

}
