package com.valtelin.sdk.popup;

/**
 * Popup事件监听器接口，部分回调的默认实现见 {@link PopupListenerKt}
 */
public interface PopupListener {

    // ==================== 生命周期方法 ====================

    /**
     * Popup页面预加载
     */
    default void onPopupPagePreload(String param) {
        PopupListenerKt.onPopupPagePreload(this, param);
    }

    /**
     * Popup页面就绪
     */
    default void onPopupPageReady(String param) {
        PopupListenerKt.onPopupPageReady(this, param);
    }

    /**
     * Popup页面开始展示
     */
    void onPopupPageStart(String param, String name, String url, String fullScreen);

    /**
     * 判断字符串参数表示的Session是否有效（默认实现返回true）
     */
    default boolean isPopupPageActive(String param) {
        return PopupListenerKt.isPopupPageActive(this, param);
    }

    /**
     * Popup页面开始展示（带额外数据）
     */
    void onPopupPageStartWithCode(String param, String ExtraData, String InnerName, String InnerParam, int makerCode, String OrderChannel);

    /**
     * Popup页面恢复
     */
    default void onPopupPageCreate(String param) {
        PopupListenerKt.onPopupPageCreate(this, param);
    }

    /**
     * Popup页面加载成功
     */
    void onPopupPageLoadSucceed(String name, String url, String tasktype, String payData);

    /**
     * Popup操作完成
     */
    void onPopupPageFinish(String name, String url, String tasktype, String payData);

    /**
     * Static default bodies for implementers to delegate to. They cover only the preload, ready,
     * create and session-check callbacks, so every other method must always be implemented.
     */
    final class PopupListenerKt {
        // 默认实现（public static，供实现类调用）
        public static boolean isPopupPageActive(PopupListener $this, String param) {
            // The default accepts every session, whatever param holds, null included.
            return true;
        }

        public static void onPopupPagePreload(PopupListener $this, String param) {
        }

        public static void onPopupPageReady(PopupListener $this, String param) {
        }

        public static void onPopupPageCreate(PopupListener $this, String param) {
        }
    }
}
