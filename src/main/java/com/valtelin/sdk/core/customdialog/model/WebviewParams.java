/*
 * Read-only description of a page to open in a web view: the URL plus five flags, all Strings with
 * getters only.
 */
package com.valtelin.sdk.core.customdialog.model;

/**
 * A server-pushed page to open in the SDK web view. Each flag is the string "1" when set.
 */
public class WebviewParams {

    private String url;
    /**
     * A missing flag is null, so compare with "1".equals(getTransparent()), which treats null as
     * unset without a NullPointerException.
     */
    private String transparent;
    private String backToFinish;
    private String hideToolbar;
    private String needLogin;
    private String appendParams;

    public String getUrl() {
        return url;
    }

    public String getTransparent() {
        return transparent;
    }

    public String getBackToFinish() {
        return backToFinish;
    }

    public String getHideToolbar() {
        return hideToolbar;
    }

    public String getNeedLogin() {
        return needLogin;
    }

    public String getAppendParams() {
        return appendParams;
    }
}
