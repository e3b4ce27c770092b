/*
 * Mutable state for one menu entry: label and icon given as strings, a view tag, and two flags for
 * the checked state and a red-dot marker.
 */
package com.valtelin.sdk.model2;

public class MenuItem {
    private String itemNameRes;
    private String itemIconRes;
    private String viewTag;
    private boolean checked;
    private boolean showRedpoint;

    /**
     * Leaves all strings null and both flags false until the setters are called.
     */
    public MenuItem() {

    }

    public void setItemIconRes(String itemIconRes) {
        this.itemIconRes = itemIconRes;
    }

    public String getItemIconRes() {
        return itemIconRes;
    }

    public void setViewTag(String viewTag) {
        this.viewTag = viewTag;
    }

    public String getViewTag() {
        return viewTag;
    }

    public boolean isShowRedpoint() {
        return showRedpoint;
    }

    /**
     * Arguments come in the order tag, icon, name, which differs from the field order. The entry
     * starts unchecked with no red dot.
     */
    public MenuItem(String tag, String itemIconRes, String itemNameRes) {
        viewTag = tag;
        this.itemIconRes = itemIconRes;
        this.itemNameRes = itemNameRes;
        checked = false;
        showRedpoint = false;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setItemNameRes(String itemNameRes) {
        this.itemNameRes = itemNameRes;
    }

    public String getItemNameRes() {
        return itemNameRes;
    }

    public void setChecked(boolean itemCheckState) {
        checked = itemCheckState;
    }

    public void setShowRedpoint(boolean showRedpoint) {
        this.showRedpoint = showRedpoint;
    }
}
