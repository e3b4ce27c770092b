/*
 * UI events for a shown object and a clicked Android view.
 */
package com.valtelin.sdk.core.monitor.handler;

import android.view.View;

public interface ISDKUIEventHandler {
    void trackUIShow(Object object);

    void trackViewClick(Object object, View view);
}
