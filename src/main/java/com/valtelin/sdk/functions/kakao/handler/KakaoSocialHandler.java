package com.valtelin.sdk.functions.kakao.handler;

import com.valtelin.sdk.core.social.AppSocialHandler;

/**
 * The /kakao/social handler: shares through the Kakao app.
 */
public class KakaoSocialHandler extends AppSocialHandler {

    public KakaoSocialHandler() {
        super("KakaoSocial", "com.kakao.talk");
    }
}
