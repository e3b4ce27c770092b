/*
 * Plain mutable holder for one popup ad entry: image URLs, a priority, open and forward settings,
 * an event name and value, start and end times, a timeout and several identifiers. It has no logic
 * or validation; each setter stores its argument as given and each getter returns it, so unset
 * numeric fields read 0 and unset references read null. PopupConfig carries a list of these under
 * its Gson-mapped adList key.
 */
package com.valtelin.sdk.core.popup;

import java.util.List;

public class PopupAdInfo {
    /**
     * No field here has a SerializedName annotation, so when Gson fills this class it matches JSON
     * keys to the field names as spelled, and renaming one such as prority changes which key fills
     * it.
     */
    private List<String> picUrl;
    private int prority;
    private int openType;
    private String forwardLink;
    private String eventName;
    private String eventValue;
    private int hideAfterComplete;
    /**
     * Both times are stored as raw longs; this class does no unit conversion and no
     * start-before-end check.
     */
    private long adStartTime;
    private long adEndTime;
    private long timeout;
    private long popupId;
    private String adType;
    private String tcaActionId;
    private String deepLinkId;
    private String popupType;
    private int isRefusedClosed;

    public long getAdEndTime() {
        return adEndTime;
    }

    public long getAdStartTime() {
        return adStartTime;
    }

    public String getAdType() {
        return adType;
    }

    public String getDeepLinkId() {
        return deepLinkId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getForwardLink() {
        return forwardLink;
    }

    public int getHideAfterComplete() {
        return hideAfterComplete;
    }

    public int getIsRefusedClosed() {
        return isRefusedClosed;
    }

    public int getOpenType() {
        return openType;
    }

    public List<String> getPicUrl() {
        return picUrl;
    }

    public long getPopupId() {
        return popupId;
    }

    public String getPopupType() {
        return popupType;
    }

    public int getPrority() {
        return prority;
    }

    public String getTcaActionId() {
        return tcaActionId;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setAdEndTime(long adEndTime) {
        this.adEndTime = adEndTime;
    }

    public void setAdStartTime(long adStartTime) {
        this.adStartTime = adStartTime;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setDeepLinkId(String deepLinkId) {
        this.deepLinkId = deepLinkId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public void setForwardLink(String forwardLink) {
        this.forwardLink = forwardLink;
    }

    public void setHideAfterComplete(int hideAfterComplete) {
        this.hideAfterComplete = hideAfterComplete;
    }

    public void setIsRefusedClosed(int isRefusedClosed) {
        this.isRefusedClosed = isRefusedClosed;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public void setPicUrl(List<String> picUrl) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // through getPicUrl.
        this.picUrl = picUrl;
    }

    public void setPopupId(long popupId) {
        this.popupId = popupId;
    }

    public void setPopupType(String popupType) {
        this.popupType = popupType;
    }

    public void setPrority(int prority) {
        this.prority = prority;
    }

    public void setTcaActionId(String tcaActionId) {
        this.tcaActionId = tcaActionId;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes while numbers and the list are not; a null
        // string prints as 'null'.
        return "PopupAdInfo{" +
                "picUrl=" + picUrl +
                ", prority=" + prority +
                ", openType=" + openType +
                ", forwardLink='" + forwardLink + '\'' +
                ", eventName='" + eventName + '\'' +
                ", eventValue='" + eventValue + '\'' +
                ", hideAfterComplete=" + hideAfterComplete +
                ", adStartTime=" + adStartTime +
                ", adEndTime=" + adEndTime +
                ", timeout=" + timeout +
                ", popupId=" + popupId +
                ", adType='" + adType + '\'' +
                ", tcaActionId='" + tcaActionId + '\'' +
                ", deepLinkId='" + deepLinkId + '\'' +
                ", popupType='" + popupType + '\'' +
                ", isRefusedClosed=" + isRefusedClosed +
                '}';
    }
}
