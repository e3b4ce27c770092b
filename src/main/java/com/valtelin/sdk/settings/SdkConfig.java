/*
 * Mutable settings handed to a plugin's init, built around a fixed dev key. It also holds an
 * enabled flag (default true), a log level (default DEBUG), merged extra string options, an init
 * delay (default 0.0) and an optional conversion listener.
 */
package com.valtelin.sdk.settings;

import com.valtelin.sdk.ad.LogLevel;

import java.util.HashMap;
import java.util.Map;

public class SdkConfig {
    // sdk 开关
    private boolean enabled = true;
    // sdk 日志级别
    private LogLevel logLevel = LogLevel.DEBUG ;
    // 其他配置参数
    private final Map<String, String> extraConfig = new HashMap<>();
    // Sdk 初始化参数 ：Key
    private final  String devKey;
    // Sdk 初始化参数 ：初始化延迟初始化时间
    private double delayInitTime;
    
    private ConversionListener conversionListener;

    public SdkConfig(String devKey) {
        this.devKey = devKey;
    }

    /**
     * Merges into the existing entries, so a repeated key is overwritten: adding {a=1} then {a=2}
     * leaves a=2. Null is ignored.
     */
    public void addExtraConfig(Map<String, String> extraConfig) {
        if (extraConfig == null) {
            return;
        }
        this.extraConfig.putAll(extraConfig);
    }

    public double getDelayInitTime() {
        return delayInitTime;
    }

    public String getDevKey() {
        return devKey;
    }

    /**
     * Returns the internal map itself, so changes a caller makes are seen by every later reader.
     */
    public Map<String, String> getExtraConfig() {
        return extraConfig;
    }

    public boolean isEnabled() {
        return enabled;
    }



    public LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Null until setConversionListener is called.
     */
    public ConversionListener getConversionListener() {
        return conversionListener;
    }

    public void setConversionListener(ConversionListener conversionListener) {
        this.conversionListener = conversionListener;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setDelayInitTime(double delayInitTime) {
        this.delayInitTime = delayInitTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
