/*
 * Shows a popup web content view that keeps every behaviour of GlobalPopupWebContentView except
 * the page-status listener, which it points at the GlobalDeeplinkPopupMgr singleton.
 */
package com.valtelin.sdk.global.popup.deeplink_popup;

import android.app.Activity;

import com.valtelin.sdk.core.model.DataBundle;
import com.valtelin.sdk.global.popup.GlobalPopupWebContentView;
import com.valtelin.sdk.popup.PopupListener;

/**
 * Deeplink 弹窗内容ContentView
 *
 */
public final class GlobalDPPopupWebContentView extends GlobalPopupWebContentView {

    public GlobalDPPopupWebContentView(Activity activity, DataBundle dataBundle) {
        super(activity, dataBundle);
    }

    @Override
    public PopupListener getOnPopupPageStatusListener() {
        // Every instance returns the same singleton, so status events from any of these views
        // reach one shared manager.
        return GlobalDeeplinkPopupMgr.INSTANCE;
    }
}
