/*
 * Singleton popup manager built on GlobalBasePopupManager. It reports "GlobalPopupMgrV2" as its
 * log tag and, when popups are cleared, dismisses the business float view, passing itself to the
 * dismiss call.
 */
package com.valtelin.sdk.popup;

import com.valtelin.sdk.global.floatview.business.BusinessFloatViewManager;

/**
 * 新版弹窗管理
 *
 * @see GlobalBasePopupManager
 */
public final class PopupManagerV2 extends GlobalBasePopupManager {

    private static final String MANAGER_NAME = "GlobalPopupMgrV2";

    public static final PopupManagerV2 INSTANCE = new PopupManagerV2();

    private PopupManagerV2() {
        super();
    }

    @Override
    public void onPopupCleared() {
        BusinessFloatViewManager.INSTANCE.dismiss(this);
    }

    @Override
    public String getLogTag() {
        return MANAGER_NAME;
    }
}
