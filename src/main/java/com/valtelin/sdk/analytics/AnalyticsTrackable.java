/*
 * Root of the log types; each subclass defines track, which is package-private.
 */
package com.valtelin.sdk.analytics;

/**
 * 抽象的对埋点日志的追踪
 * 各个具体的埋点类型需要继承这个抽象类
 */
public abstract class AnalyticsTrackable {

    abstract void track();

}
