/*
 * Mutable holder for the floating logo's look: a logo resource name and an image URL, resource
 * names for the left and right hidden states, a logo size value, and a red-point image, size and
 * margin. Setters store values unchecked, and getters return them unchanged. String fields stay
 * null until set.
 */
package com.valtelin.sdk.floatview.params;

public class FloatLogoParams {
    private String logoResName;
    private String logoImgUrl;
    private String hideLeftLogoResName;
    private String hideRightLogoResName;
    // 默认50
    private int logoParams = 50;

    private String redPointPicResName;
    // 默认7
    private int redPointParams = 7;
    /**
     * Defaults to 5 and has no setter bounds, so any int passed in is kept.
     */
    private int redPointMargin = 5;

    public void setLogoParams(int logoParams) {
        this.logoParams = logoParams;
    }

    public void setRedPointMargin(int redPointMargin) {
        this.redPointMargin = redPointMargin;
    }

    public void setRedPointParams(int redPointParams) {
        this.redPointParams = redPointParams;
    }

    public void setLogoResName(String logoResName) {
        this.logoResName = logoResName;
    }

    public int getRedPointMargin() {
        return redPointMargin;
    }

    public String getLogoResName() {
        return logoResName;
    }

    public int getRedPointParams() {
        return redPointParams;
    }

    public String getRedPointPicResName() {
        return redPointPicResName;
    }

    @Override
    public String toString() {
        // Lists all eight fields and quotes the string ones, so an unset string prints as
        // logoResName='null'.
        return "FloatLogoParams{" +
                "logoResName='" + logoResName + '\'' +
                ", logoImgUrl='" + logoImgUrl + '\'' +
                ", hideLeftLogoResName='" + hideLeftLogoResName + '\'' +
                ", hideRightLogoResName='" + hideRightLogoResName + '\'' +
                ", logoParams=" + logoParams +
                ", redPointPicResName='" + redPointPicResName + '\'' +
                ", redPointParams=" + redPointParams +
                ", redPointMargin=" + redPointMargin +
                '}';
    }

    public String getHideLeftLogoResName() {
        return hideLeftLogoResName;
    }

    public String getHideRightLogoResName() {
        return hideRightLogoResName;
    }

    public String getLogoImgUrl() {
        return logoImgUrl;
    }

    public int getLogoParams() {
        return logoParams;
    }

    public void setRedPointPicResName(String redPointPicResName) {
        this.redPointPicResName = redPointPicResName;
    }

    public void setHideLeftLogoResName(String hideLeftLogoResName) {
        this.hideLeftLogoResName = hideLeftLogoResName;
    }

    public void setHideRightLogoResName(String hideRightLogoResName) {
        this.hideRightLogoResName = hideRightLogoResName;
    }

    public void setLogoImgUrl(String logoImgUrl) {
        this.logoImgUrl = logoImgUrl;
    }
}
