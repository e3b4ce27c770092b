/*
 * Plain serializable holder for five string settings and a list of MenuFunctionInfo entries.
 * Values go in and out through setters and getters with no validation or defaults, so every field
 * stays null until it is set.
 */
package com.valtelin.sdk.core.floatview.model;

import java.io.Serializable;
import java.util.List;

public class FunctionInfo implements Serializable {
    private String device;
    private String sdk_url;
    private String sdk_state;
    private String sdk_icon;
    private String sdk_bg_url;

    private List<MenuFunctionInfo> function_lists;

    public String getDevice() {
        return device;
    }

    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }

    public String getSdk_bg_url() {
        return sdk_bg_url;
    }

    public String getSdk_icon() {
        return sdk_icon;
    }

    public String getSdk_state() {
        return sdk_state;
    }

    public String getSdk_url() {
        return sdk_url;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setFunction_lists(List<MenuFunctionInfo> function_lists) {
        this.function_lists = function_lists;
    }

    public void setSdk_bg_url(String sdk_bg_url) {
        this.sdk_bg_url = sdk_bg_url;
    }

    public void setSdk_icon(String sdk_icon) {
        this.sdk_icon = sdk_icon;
    }

    public void setSdk_state(String sdk_state) {
        this.sdk_state = sdk_state;
    }

    public void setSdk_url(String sdk_url) {
        this.sdk_url = sdk_url;
    }

    @Override
    public String toString() {
        // Prints the list's size instead of its entries and prints null when the list was never
        // set. For example, three entries give function_lists=3, and an unset string field prints
        // as 'null' inside its quotes.
        return "FunctionInfo{" +
                "device='" + device + '\'' +
                ", sdk_url='" + sdk_url + '\'' +
                ", sdk_state='" + sdk_state + '\'' +
                ", sdk_icon='" + sdk_icon + '\'' +
                ", sdk_bg_url='" + sdk_bg_url + '\'' +
                ", function_lists=" + (function_lists == null ? "null" : function_lists.size()) +
                '}';
    }
}
