/*
 * Singleton popup manager that uses all of PopupWebViewBase's behaviour and only gives its own log
 * tag.
 */
package com.valtelin.sdk.gamebtnpopup;

/**
 * GlobalPopupMgr 的第2版本
 * <p>
 * 注意里面使用了 单例模式，不要随意给这个类添加成员变量
 * </p>
 *
 * @see GlobalPopupMgr
 *
 */
public final class GlobalPopupMgrV2 extends PopupWebViewBase {
    private static final String POPUP_NAME = "GlobalPopupMgrV2";

    public static final GlobalPopupMgrV2 INSTANCE = new GlobalPopupMgrV2();

    private GlobalPopupMgrV2() {}

    @Override
    public String getLogTag() {
        return POPUP_NAME;
    }


}
