/*
 * Action name strings a dialog can carry: opening a browser or web view, exiting, or closing.
 */
package com.valtelin.sdk.customdialog;

public class DialogActions {

    public static final String OPEN_BROWSER = "openBrowser";
    public static final String OPEN_WEBVIEW = "openWebview";
    public static final String EXIT = "exit";
    public static final String CLOSE = "close";

}
