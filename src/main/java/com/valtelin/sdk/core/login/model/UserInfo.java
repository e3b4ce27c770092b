/*
 * Holds one saved account's username and password; both are set once in the constructor and can
 * only be read back, since there are no setters.
 */
package com.valtelin.sdk.core.login.model;

/**
 * One remembered account of the account list: its username and password.
 */
public class UserInfo {

    private String username;
    private String pwd;

    public UserInfo(String username, String pwd) {
        this.username = username;
        this.pwd = pwd;
    }

    public String getUsername() {
        return username;
    }

    public String getPwd() {
        return pwd;
    }
}
