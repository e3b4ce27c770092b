/*
 * Exposes the float settings through getters only; nothing here assigns the fields, so an instance
 * made by the default constructor reports enable false, a null position and icon, and 0 hours.
 */
package com.valtelin.sdk.core.popup;

/**
 * The "popupFloatInfo" block of a popup's config: whether closing the popup turns it into a
 * business float view, and how that float view looks.
 */
public class PopupFloatInfo {
    private boolean enable;
    private String floatPosition;
    private long autoHideHours;
    private String iconUrl;

    public boolean isEnable() {
        return enable;
    }

    public String getFloatPosition() {
        return floatPosition;
    }

    public long getAutoHideHours() {
        return autoHideHours;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String toString() {
        // Quotes the two strings, so a null prints as 'null' and an empty value as ''.
        return "PopupFloatInfo{enable=" + enable + ", floatPosition='" + floatPosition + "', autoHideHours="
                + autoHideHours + ", iconUrl='" + iconUrl + "'}";
    }
}
