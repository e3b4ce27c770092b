/*
 * Bean for the parsed response, with getters only. Two checks split the work: isValid checks the
 * call itself, and isDataValid checks that there is something to show.
 */
package com.valtelin.sdk.global.gamebtn.model;

/**
 * The game button list response: "result" 1 means success, "data" holds the button list.
 */
public class GameButtonConfig {
    private int result;
    private String msg;
    private GameButtonList data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public GameButtonList getData() {
        return data;
    }

    /**
     * A successful response that carries a data object.
     */
    public boolean isValid() {
        // The list is not looked at here. Result 1 with an empty list passes this check but fails
        // isDataValid.
        return result == 1 && data != null;
    }

    /**
     * The data object holds at least one button.
     */
    public boolean isDataValid() {
        // Both a null list and an empty list fail.
        return data != null && data.getList() != null && !data.getList().isEmpty();
    }

    @Override
    public String toString() {
        return "GameButtonConfig{result=" + result + ", msg='" + msg + "', data=" + data + '}';
    }
}
