/*
 * Plain mutable bean for one friend. Until a setter runs, the String fields are null and state is
 * 0, so readers must allow for missing values.
 */
package com.valtelin.sdk.core.facebook.social.model;

/**
 * A Facebook friend as the social center and the in-game friend query see it: the Facebook id,
 * name and picture, the invite token of an invitable friend, and the present state the server
 * reports for an in-game friend.
 */
public class Friend {

    private String fbId;
    private String name;
    private String picture;
    private String token;
    /**
     * state is a plain int, and no values are defined or checked here.
     */
    private int state;

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
