/*
 * Serializable pair of string settings, base and isWork. Base defaults to "1" in the constructor,
 * while isWork stays null until set.
 */
package com.valtelin.sdk.core.firebase.remoteconfig;

import java.io.Serializable;

public class DollarEvent implements Serializable {

    private String base;
    private String isWork;

    public DollarEvent() {
        this.base = "1";
    }

    public String getBase() {
        return this.base;
    }

    public String getIsWork() {
        return this.isWork;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public void setIsWork(String isWork) {
        this.isWork = isWork;
    }
}
