/*
 * Contract every SDK plugin implements. It is initialised with a context and SdkConfig, reports
 * its name and SDK version, takes shared key-value data and tracked events, receives Activity
 * lifecycle calls, returns a unique id for a context and accepts uninstall-token updates.
 */
package com.valtelin.sdk.settings;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface SdkPlugin {
    /**
     * 初始化接口
     */
    void init(Context context, SdkConfig sdkConfig);

    /**
     * 插件名字
     */
    String getName();

    /**
     * SDK 版本
     */
    String getSDKVersion();
    /**
     * @param name 公共数据名
     * @param value 公共数据值
     */
    void addPublicData(String name, String value);

    /**
     * 埋点
     * event 事件名
     * values 数据
     */
    void trackEvent(String event, Map<String, Object> values);

    /**
     * Variant that reports this one event's outcome through the given listener.
     */
    void trackEvent(String eventName, Map<String, Object> eventValues, EventTrackListener listener);

    void onCreate(Activity activity);
    void onStart(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onStop(Activity activity);
    void onDestroy(Activity activity);
    
    String getUniqueId(Context context);

    void updateServerUninstallToken(Context context, String token);
    
}
