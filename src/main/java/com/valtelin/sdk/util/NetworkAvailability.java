/*
 * Singleton that decides whether the network is usable. It asks NetworkStateManager first and,
 * when that says no, accepts a request success marked within the last 30 seconds. Callers record
 * successes with markNetworkAvailable, and isNetworkAvailable reads the flag and timestamp,
 * clearing the flag once the window has passed. init only sets a once-only flag and logs, so the
 * answer does not depend on whether it was called.
 */
package com.valtelin.sdk.util;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.net.NetworkStateManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 网络可用性管理器（网络状态判断委托 NetworkStateManager）
 * 
 * 本类维护请求成功标记作为保险机制，同时委托 NetworkStateManager 进行网络状态判断。
 * 
 * 判断优先级：
 * 1. NetworkStateManager 判断 → 网络可用
 * 2. 请求成功标记（30秒内）→ 网络可用（保险机制）
 * 3. 其他 → 网络不可用
 */
public class NetworkAvailability {
    
    private static final String LOG_TAG = "NetworkAvailabilityManager";
    
    /**
     * Volatile so that double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile NetworkAvailability instance;
    
    // 请求成功标记：30秒有效期（保险机制）
    private static final long VALID_WINDOW_MS = 30 * 1000;
    
    /**
     * Flag and time of the last marked success. The time is kept after the flag is cleared, but it
     * is only read while the flag is set.
     */
    private final AtomicBoolean requestSucceeded = new AtomicBoolean(false);
    private final AtomicLong successTimeMillis = new AtomicLong(0);
    
    private volatile boolean initialized = false;
    
    private NetworkAvailability() {}
    
    public static NetworkAvailability getInstance() {
        if (instance == null) {
            synchronized (NetworkAvailability.class) {
                if (instance == null) {
                    instance = new NetworkAvailability();
                }
            }
        }
        return instance;
    }
    
    /**
     * 获取网络可用状态
     * 委托 NetworkStateManager 进行判断，加上请求成功标记作为保险机制
     */
    public boolean isNetworkAvailable() {
        // 第一优先级：委托 NetworkStateManager
        NetworkStateManager networkStateManager = NetworkStateManager.getInstance();
        if (networkStateManager.isNetworkAvailable()) {
            LogHelper.d(LOG_TAG, "isNetworkAvailable: true (NetworkStateManager)");
            return true;
        }
        
        // 第二优先级：检查请求成功标记（保险机制）
        // 如果刚刚成功请求过网络，即使 NetworkStateManager 判断网络不可用，
        // 在30秒内也认为网络可用
        if (requestSucceeded.get()) {
            // For example, a success marked at t and a query at t plus 31,000 ms gives 31,000,
            // above 30,000, so the flag is cleared and false is returned. Exactly 30,000 still
            // counts as available.
            long timeSinceSuccess = System.currentTimeMillis() - successTimeMillis.get();
            if (timeSinceSuccess <= VALID_WINDOW_MS) {
                LogHelper.d(LOG_TAG, "isNetworkAvailable: true (request success marked, elapsed=" + timeSinceSuccess + "ms)");
                return true;
            } else {
                // 过期，清除标记
                requestSucceeded.set(false);
                LogHelper.d(LOG_TAG, "isNetworkAvailable: request success mark expired");
            }
        }
        
        LogHelper.d(LOG_TAG, "isNetworkAvailable: false");
        return false;
    }
    
    /**
     * 标记网络请求成功，作为保险机制的一部分
     */
    public void markNetworkAvailable() {
        // Overwrites any earlier mark, so the 30-second window restarts from this call.
        requestSucceeded.set(true);
        successTimeMillis.set(System.currentTimeMillis());
        LogHelper.d(LOG_TAG, "markNetworkAvailable, time=" + successTimeMillis.get());
    }
    
    /**
     * 初始化
     * 网络监控由 NetworkStateManager 负责，本方法只做日志记录
     */
    public void init(Context context) {
        // The context is not read; a second call only logs.
        if (initialized) {
            LogHelper.d(LOG_TAG, "already initialized");
            return;
        }
        
        initialized = true;
        LogHelper.i(LOG_TAG, "init, will use NetworkStateManager for network state monitoring");
    }
}
