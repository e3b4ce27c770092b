/*
 * Read-only holder of the custom prompt; with getters only, its values come from however the
 * instance is filled, never from setters.
 */
package com.valtelin.sdk.core.customdialog.model;

/**
 * The server's custom prompt: either a dialog, shown after showDelay milliseconds, or a web page.
 */
public class CustomConfig {

    private DialogParams dialogParams;
    private WebviewParams webviewParams;
    /**
     * A long that is 0 when never set, which means no wait. Both params fields default to null,
     * and nothing here ensures exactly one is present, so callers must check each.
     */
    private long showDelay;

    public DialogParams getDialogParams() {
        return dialogParams;
    }

    public WebviewParams getWebviewParams() {
        return webviewParams;
    }

    public long getShowDelay() {
        return showDelay;
    }
}
