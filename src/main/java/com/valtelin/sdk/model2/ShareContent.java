/*
 * Carries sharing settings parsed from one JSON object: a fans page, invite and notice texts, an
 * acceptance total, and one status code for each of two share platforms. The text fields cannot
 * change after parsing, while the count and both status codes have setters.
 */
package com.valtelin.sdk.model2;

import org.json.JSONObject;

public class ShareContent {
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;

    private String fansPage;
    private String inviteTitle;
    private String inviteMessage;
    private String noticeTitle;
    private String noticeMessage;
    private int acceptNum ;
    private int facebookShareStatus;
    private int lineShareStatus;


    /**
     * Every value goes through optString or optInt, so absent keys give empty strings or 0 instead
     * of an exception. A null jsonObject throws a NullPointerException.
     */
    public ShareContent(JSONObject jsonObject) {
        fansPage = jsonObject.optString("FANS_PAGE");
        inviteTitle = jsonObject.optString("INVITE_TITLE");
        inviteMessage = jsonObject.optString("INVITE_MESSAGE");
        noticeTitle = jsonObject.optString("NOTICE_TITLE");
        noticeMessage = jsonObject.optString("NOTICE_MESSAGE");
        acceptNum = jsonObject.optInt("ACCEPT_TOTAL");
        // Status codes are stored as raw numbers; this class does not interpret their values.
        facebookShareStatus = jsonObject.optInt("FACEBOOK_SHARE_STATUS");
        lineShareStatus = jsonObject.optInt("LINE_SHARE_STATUS");
    }

    public int getAcceptNum() {
        return acceptNum;
    }

    public String getFansPage() {
        return fansPage;
    }

    public int getFacebookShareStatus() {
        return facebookShareStatus;
    }

    public String getInviteMessage() {
        return inviteMessage;
    }

    public int getLineShareStatus() {
        return lineShareStatus;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public String getNoticeMessage() {
        return noticeMessage;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    /**
     * Lists the five text fields and acceptNum but leaves out both share status values.
     */
    @Override
    public String toString() {
        return "ShareContent [fansPage=" + fansPage + ", inviteTitle=" + inviteTitle + ", inviteMessage="
                + inviteMessage + ", noticeTitle=" + noticeTitle + ", noticeMessage=" + noticeMessage + ", acceptNum="
                + acceptNum + "]";
    }

    public void setAcceptNum(int acceptNum) {
        this.acceptNum = acceptNum;
    }

    public void setFacebookShareStatus(int fbShareStatus) {
        facebookShareStatus = fbShareStatus;
    }


    public void setLineShareStatus(int lineShareStatus) {
        this.lineShareStatus = lineShareStatus;
    }
}
