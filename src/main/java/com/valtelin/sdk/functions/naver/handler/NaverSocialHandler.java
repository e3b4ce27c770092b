/*
 * Shares through the base handler with the app package given here. Only the social center is
 * overridden: it opens a web URL instead of the app's own screen.
 */
package com.valtelin.sdk.functions.naver.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.callback7.ResultCallback;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.social.AppSocialHandler;

/**
 * The /naver/social handler: shares through the Naver app; its main view is the game's Naver cafe
 * (the cafe id PlatformInfo.configureNaver keeps as the app id), opened in the browser.
 */
public class NaverSocialHandler extends AppSocialHandler {

    private static final String CAFE_URL = "https://m.cafe.naver.com/ca-fe/web/cafes/";

    public NaverSocialHandler() {
        super("NaverSocial", "com.nhn.android.search");
    }

    @Override
    public void showSocialCenter(Activity activity, PlatformInfo.PlatformConfig platform, ResultCallback<Bundle> callback) {
        // ACTION_VIEW on an https URI is handled by whichever browser or app claims it, and start
        // gets the caller's callback.
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(CAFE_URL + platform.getAppId())), callback);
    }
}
