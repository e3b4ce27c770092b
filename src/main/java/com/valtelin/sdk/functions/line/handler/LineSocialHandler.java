/*
 * Only names the handler and the LINE app's package for AppSocialHandler, which does all the
 * sharing.
 */
package com.valtelin.sdk.functions.line.handler;

import com.valtelin.sdk.core.social.AppSocialHandler;

/**
 * The /line/social handler: shares through the LINE app.
 */
public class LineSocialHandler extends AppSocialHandler {

    public LineSocialHandler() {
        super("LineSocial", "jp.naver.line.android");
    }
}
