/*
 * Mutable popup settings as read from JSON: display limits such as orientation, hiding window,
 * interval and daily maximum, a link and a type, a trigger mode, the list of ads and optional
 * float settings. Besides plain accessors, three methods turn raw fields into decisions:
 * hideWithinDaysGlobal reads globalLimitSwitch, isTcaMode reads triggerMode, and resolveFloatInfo
 * gates popupFloatInfo on its enable flag.
 */
package com.valtelin.sdk.core.popup;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PopupConfig {

    private int orientation;
    private int hideWithinDays;
    /**
     * 0 by default, which makes hideWithinDaysGlobal return true; any nonzero value, not only 1,
     * turns it false.
     */
    private int globalLimitSwitch = 0;
    private int autoDismiss;
    private int showInterval;
    private int maxTimesInDay;
    private String popupLink;
    private String popupType;
    /**
     * 触发方式，1 表示 TCA 模式
     */
    private int triggerMode = 0;

    /**
     * Gson fills this from the JSON key "adList" instead of the field name.
     */
    @SerializedName("adList")
    private List<PopupAdInfo> adInfoList;

    private PopupFloatInfo popupFloatInfo;

    /**
     * The float view settings when the popup is set to become a float view on close, else null.
     */
    public PopupFloatInfo resolveFloatInfo() {
        // Returns null both when the float settings are absent and when they are present but
        // disabled, so callers need only a null check.
        return popupFloatInfo != null && popupFloatInfo.isEnable() ? popupFloatInfo : null;
    }

    public List<PopupAdInfo> getAdInfoList() {
        return adInfoList;
    }

    public int getAutoDismiss() {
        return autoDismiss;
    }

    public int getHideWithinDays() {
        return hideWithinDays;
    }

    public int getMaxTimesInDay() {
        return maxTimesInDay;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPopupLink() {
        return popupLink;
    }

    public String getPopupType() {
        return popupType;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public boolean hideWithinDaysGlobal() {
        return globalLimitSwitch == 0;
    }

    public boolean isTcaMode(){
        // Only the exact value 1 counts; 0, the default, and any other number give false.
        return triggerMode == 1;
    }

    public void setAdInfoList(List<PopupAdInfo> adInfoList) {
        this.adInfoList = adInfoList;
    }

    public void setAutoDismiss(int autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setGlobalLimitSwitch(int globalLimitSwitch) {
        this.globalLimitSwitch = globalLimitSwitch;
    }

    public void setHideWithinDays(int hideWithinDays) {
        this.hideWithinDays = hideWithinDays;
    }

    public void setMaxTimesInDay(int maxTimesInDay) {
        this.maxTimesInDay = maxTimesInDay;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPopupLink(String popupLink) {
        this.popupLink = popupLink;
    }

    public void setPopupType(String popupType) {
        this.popupType = popupType;
    }

    public void setShowInterval(int showInterval) {
        this.showInterval = showInterval;
    }

    public void setTriggerMode(int triggerMode) {
        this.triggerMode = triggerMode;
    }

    @Override
    public String toString() {
        // adInfoList prints through each PopupAdInfo's toString, so the output nests the full ad
        // details.
        return "PopupConfig{" +
                "orientation=" + orientation +
                ", hideWithinDays=" + hideWithinDays +
                ", globalLimitSwitch=" + globalLimitSwitch +
                ", autoDismiss=" + autoDismiss +
                ", showInterval=" + showInterval +
                ", maxTimesInDay=" + maxTimesInDay +
                ", popupLink='" + popupLink +
                ", popupType='" + popupType +
                ", triggerMode='" + triggerMode +
                ", adInfoList=" + adInfoList +
                '}';
    }
}
