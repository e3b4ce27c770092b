/*
 * Abstract base for float-view managers: it adds empty hooks for red-dot changes and for opening a
 * function, and keeps three per-instance settings (priority, hidden-until-next-open, menu enabled)
 * behind final accessors that subclasses can read but not redefine.
 */
package com.valtelin.sdk.floatview;

import android.app.Activity;

import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.floatwindow.BaseManager;

import org.json.JSONObject;

public abstract class FloatViewController extends BaseManager {

    private int priority;
    private boolean hiddenUntilNextOpen;
    /**
     * Whether the float logo opens its menu; set by GlobalFloatViewPresenter.enableMenu.
     */
    private boolean menuEnabled;

    /**
     * Does nothing here; FloatViewManager overrides it to set its logo's red point.
     */
    public void onRedDotChanged(boolean hasRedDot) {
    }

    public void onFunctionOpen(Activity activity, RoleData roleData, JSONObject jsonFunctionInfo) {
    }

    public final void setHiddenUntilNextOpen(boolean closeUntilNextOpen) {
        this.hiddenUntilNextOpen = closeUntilNextOpen;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final boolean isHiddenUntilNextOpen() {
        return this.hiddenUntilNextOpen;
    }

    public final boolean isMenuEnabled() {
        return this.menuEnabled;
    }

    public final void setMenuEnabled(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
    }
}
