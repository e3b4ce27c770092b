/*
 * Only passes the handler name and the Twitter app's package to AppSocialHandler, which does the
 * sharing.
 */
package com.valtelin.sdk.functions.twitter.handler;

import com.valtelin.sdk.core.social.AppSocialHandler;

/**
 * The /twitter/social handler: shares through the Twitter app.
 */
public class TwitterSocialHandler extends AppSocialHandler {

    public TwitterSocialHandler() {
        super("TwitterSocial", "com.twitter.android");
    }
}
