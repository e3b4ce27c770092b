/*
 * Holds the state of one popup: its trigger info, a PopupStatus value, several timing fields and
 * the SDKWebView that renders it. Callers update the times, the state and the web view as the
 * popup loads and shows; nothing here enforces any order between states. destroy and release both
 * reset the state to -1 (UNSET) and detach the web view. They differ only in how the view goes
 * back to WebViewPool: destroy uses recycle and release uses release.
 */
package com.valtelin.sdk.popup;

import com.valtelin.sdk.core.popup.TriggerPopupInfo;
import com.valtelin.sdk.core.webveiew.SDKWebView;
import com.valtelin.sdk.core.webveiew.WebViewPool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

public final class PopupTask {
    /**
     * Holds a PopupStatus value; both destroy and release set it to UNSET (-1).
     */
    private int state;
    private long preloadTime;
    private long finishLoadTime;
    private long loadingTime;
    /**
     * The only final field, fixed by the constructor for the task's whole life.
     */
    private final TriggerPopupInfo triggerPopupInfo;
    private long showingTime;
    private long timestamp;
    private SDKWebView sdkWebView;

    /**
     * 弹屏状态
     */
    @Retention(RetentionPolicy.SOURCE)
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    public @interface PopupStatus {
        public static final int IDLE = 0;
        public static final int UNSET = -1;
        public static final int LOADED = 4;
        public static final int SHOWING = 5;
        public static final int DONE = 10;

        /**
         * Exposes the same constants through a single Values instance, which gives callers an
         * object-style way to reach them.
         */
        Values VALUES = Values.INSTANCE;

        /**
         * Holder of the same state values.
         */
        final class Values {
            public static final int IDLE = 0;
            public static final int UNSET = -1;
            public static final int LOADED = 4;
            public static final int SHOWING = 5;
            public static final int DONE = 10;
            private Values() {
            }
            static final Values INSTANCE = new Values();
        }

    }

    /**
     * The state is stored as given, with no check that it is one of the PopupStatus values.
     */
    public PopupTask(@PopupStatus int state, TriggerPopupInfo triggerPopupInfo) {
        this.state = state;
        this.triggerPopupInfo = triggerPopupInfo;
    }

    public final int getState() {
        return this.state;
    }

    public final void setState(@PopupStatus int state) {
        this.state = state;
    }

    public final void setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
    }

    public final void setPreloadTime(long preloadTime) {
        this.preloadTime = preloadTime;
    }

    public final long getLoadingTime() {
        return this.loadingTime;
    }

    public final SDKWebView getSdkWebView() {
        return this.sdkWebView;
    }

    public final long getPreloadTime() {
        return this.preloadTime;
    }

    public final long getShowingTime() {
        return this.showingTime;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final TriggerPopupInfo getTriggerPopupInfo() {
        return this.triggerPopupInfo;
    }

    @Override
    public String toString() {
        // Shows only whether a web view is attached, and leaves out timestamp, showingTime and the
        // trigger info.
        return "PopupTask(state=" + this.state + ", preloadTime=" + this.preloadTime + ", finishLoadTime=" + this.finishLoadTime + ", loadingTime=" + this.loadingTime + ", sdkWebViewPresent=" + (this.sdkWebView != null) + ')';
    }

    public final void setFinishLoadTime(long finishLoadTime) {
        this.finishLoadTime = finishLoadTime;
    }

    /**
     * Marks the task UNSET and recycles any attached web view into the shared pool. Clearing the
     * field afterwards means a second call, or a later release, does not hand the same view to the
     * pool again.
     */
    public final void destroy() {
        this.state = -1;
        SDKWebView sdkWebView = this.sdkWebView;
        if (sdkWebView != null) {
            WebViewPool.recycle$default(WebViewPool.Companion.getInstance(), sdkWebView, false, 2, null);
        }
        this.sdkWebView = null;
    }

    public final long getFinishLoadTime() {
        return this.finishLoadTime;
    }

    public final void setShowingTime(long showingTime) {
        this.showingTime = showingTime;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setSdkWebView(SDKWebView sdkWebView) {
        this.sdkWebView = sdkWebView;
    }

    /**
     * Same reset as destroy, but the view goes back through WebViewPool.release instead of
     * recycle. The null check and the cleared field likewise keep repeated calls from touching the
     * pool twice.
     */
    public final void release() {
        this.state = -1;
        SDKWebView sdkWebView = this.sdkWebView;
        if (sdkWebView != null) {
            WebViewPool.Companion.getInstance().release(sdkWebView);
        }
        this.sdkWebView = null;
    }
}
