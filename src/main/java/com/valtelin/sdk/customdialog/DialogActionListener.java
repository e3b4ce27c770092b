/*
 * Lets the host app open pages that custom dialogs request, either in an external browser or in an
 * in-app web view with extra options.
 */
package com.valtelin.sdk.customdialog;

import android.app.Activity;
import android.os.Bundle;

// function response listener.
public interface DialogActionListener {

    void openBrowser(Activity activity, String url, boolean needLogin,boolean appendParams);

    void openWebview(Activity activity, String url,  boolean needLogin, boolean appendParams, Bundle options);

}
