/*
 * Creates the share button for a social type, binding it to the given activity, share parameters
 * and callback; this switch is the only mapping from type to button class, so a new SocialType
 * needs a case here.
 */
package com.valtelin.sdk.share;

import android.app.Activity;

import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.share.SocialType;
import com.valtelin.sdk.global.share.btn.BaseShareButton;
import com.valtelin.sdk.global.share.btn.FacebookShareButton;
import com.valtelin.sdk.global.share.btn.KakaoShareButton;
import com.valtelin.sdk.global.share.btn.LineShareButton;
import com.valtelin.sdk.global.share.btn.MessengerShareButton;
import com.valtelin.sdk.global.share.btn.NaverShareButton;
import com.valtelin.sdk.global.share.btn.SystemShareButton;
import com.valtelin.sdk.global.share.btn.TwitterShareButton;
import com.valtelin.sdk.global.share.btn.VKShareButton;
import com.valtelin.sdk.sharing.ShareParams;

import kotlin.NoWhenBranchMatchedException;

public final class ShareButtonFactory {
    public static final ShareButtonFactory INSTANCE = new ShareButtonFactory();

    private ShareButtonFactory() {
    }

    /**
     * Each of the eight cases returns a new button, never a cached one; a null type fails at the
     * switch with NullPointerException before any case runs.
     */
    public BaseShareButton createShareButton(Activity sourceAcy, SocialType type, ShareParams sParams, SDKCallback callback) {
        switch (type) {
            case FACEBOOK_TYPE:
                return new FacebookShareButton(sourceAcy, sParams, callback);
            case TWITTER_TYPE:
                return new TwitterShareButton(sourceAcy, sParams, callback);
            case KAKAO_TYPE:
                return new KakaoShareButton(sourceAcy, sParams, callback);
            case LINE_TYPE:
                return new LineShareButton(sourceAcy, sParams, callback);
            case VK_TYPE:
                return new VKShareButton(sourceAcy, sParams, callback);
            case SYSTEM_TYPE:
                return new SystemShareButton(sourceAcy, sParams, callback);
            case NAVER_TYPE:
                return new NaverShareButton(sourceAcy, sParams, callback);
            case MESSENGER_TYPE:
                return new MessengerShareButton(sourceAcy, sParams, callback);
        }
        // Reached only when the type matches none of the cases, for example a SocialType constant
        // with no branch above; it then throws instead of returning null.
        throw new NoWhenBranchMatchedException();
    }
}
