/*
 * A mutable record for one popup run: its trigger info, an int state drawn from the PopupState
 * values, load and show timestamps, ready and loading flags, the WebView it renders in and the
 * listener to notify. The getters and setters store values exactly as given, with no checks and no
 * ordering between them. release() ends the task's hold on its WebView by handing it back to
 * WebViewPool and marking the task RESET.
 */
package com.valtelin.sdk.popup2;

import com.valtelin.sdk.core.popup.TriggerPopupInfo;
import com.valtelin.sdk.core.webveiew.SDKWebView;
import com.valtelin.sdk.core.webveiew.WebViewPool;
import com.valtelin.sdk.popup.PopupListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

public final class PopupTask {

    /**
     * The annotation has SOURCE retention for both Java and Kotlin, so it exists only for tooling
     * and is gone at runtime. The constructor and setState accept any int, not just these six.
     */
    @Retention(RetentionPolicy.SOURCE)
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    public @interface PopupState {

        /**
         * HOLDER points at the nested singleton, whose constants repeat the annotation's values
         * one for one (-1, 0, 4, 5, 10, 15). The two sets must change together.
         */
        static final PopupStateValues HOLDER = PopupStateValues.INSTANCE;

        // 未初始化状态
        final int STATE_RESET = -1;

        // 初始化状态
        final int STATE_INIT = 0;

        // 正在加载页面
        final int STATE_LOADING = 4;

        // 正在显示中
        final int STATE_SHOWING = 5;

        // 正常完成
        final int STATE_DONE = 10;

        // 结束状态
        final int STATE_FINISHED = 15;

        /**
         * The private constructor and the single INSTANCE keep this class to one shared object.
         * Its values are static, so they can be read without it.
         */
        public final static class PopupStateValues {

            private PopupStateValues() {
            }

            static final PopupStateValues INSTANCE = new PopupStateValues();

            public static final int RESET = -1;

            public static final int INIT = 0;

            public static final int LOADING = 4;

            public static final int SHOWING = 5;

            public static final int DONE = 10;

            public static final int FINISHED = 15;

        }
    }

    /**
     * The state starts as whatever the constructor receives and is set to STATE_RESET (-1) by
     * release().
     */
    @PopupState
    private int state;

    private final TriggerPopupInfo popupInfo;

    // 资源预加载时间
    private long preloadTime;

    // 加载完成时间
    private long finishLoadTime;

    // 加载开始时间
    private long loadingTime;

    // 显示开始时间
    private long showTime;

    // 显示完成时间
    private long displayTime;

    // 是否准备好
    private boolean ready;

    // 是否正在加载
    private boolean loading;

    // 弹屏使用的WebView
    private SDKWebView webView;

    // 任务监听者
    private PopupListener listener;


    /**
     * The state is stored unchecked. popupInfo is final, so one task always belongs to the same
     * trigger info, and a null popupInfo is accepted.
     */
    public PopupTask(@PopupState int state, TriggerPopupInfo popupInfo) {
        this.state = state;
        this.popupInfo = popupInfo;
    }

    public TriggerPopupInfo getPopupInfo() {
        return popupInfo;
    }

    public void setState(final @PopupState int state) {
        this.state = state;
    }

    public void setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
    }

    public void setPreloadTime(long preloadTime) {
        this.preloadTime = preloadTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public long getShowTime() {
        return showTime;
    }

    public long getPreloadTime() {
        return preloadTime;
    }

    public void setDisplayTime(long displayTime) {
        this.displayTime = displayTime;
    }

    public boolean isReady() {
        return ready;
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    public PopupListener getListener() {
        return listener;
    }

    public SDKWebView getWebView() {
        return webView;
    }

    public void setWebView(SDKWebView webView) {
        this.webView = webView;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getState() {
        return state;
    }

    public long getLoadingTime() {
        return loadingTime;
    }

    public long getFinishLoadTime() {
        return finishLoadTime;
    }

    public void setFinishLoadTime(long finishLoadTime) {
        this.finishLoadTime = finishLoadTime;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }


    /**
     * release() resets the state, returns any WebView to the pool with a false flag, then clears
     * the field. Because of the clearing, a second call skips dispose. Timestamps, flags, listener
     * and popupInfo are left as they were.
     */
    public void release() {
        state = PopupState.STATE_RESET;
        // The dispose call comes before the field is cleared, so the pool receives the live
        // reference.
        if(webView != null) WebViewPool.Companion.getInstance().dispose(webView, false);
        webView = null;
    }

    /**
     * toString shows only whether a WebView is present, not the view itself. It leaves out
     * showTime, displayTime, the flags, the listener and popupInfo.
     */
    @Override
    public String toString() {
        return "PopupTask(" +
                "state=" + state +
                ", preloadTime=" + preloadTime +
                ", finishLoadTime=" + finishLoadTime +
                ", loadingTime=" + loadingTime +
                ", sdkWebViewPresent=" + (webView != null) +
                ')';
    }
}
