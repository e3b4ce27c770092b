/*
 * Singleton factory that maps a SocialType to a matching share button. Each button gets the same
 * activity, share parameters and result callback. Eight types are handled. Any value with no case
 * falls through the switch and ends in NoWhenBranchMatchedException.
 */
package com.valtelin.sdk.share3;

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

/**
 * 创建不同类型的分享按钮的工厂
 * @see BaseShareButton
 */
public final class ShareButtonFactory {
    public static final ShareButtonFactory INSTANCE = new ShareButtonFactory();
    private ShareButtonFactory() {}

    public final BaseShareButton createShareButton(Activity activity, SocialType shareType, ShareParams shareParams, SDKCallback socialShareResultCallback) {
        // A null shareType throws NullPointerException when the enum switch runs.
        switch (shareType) {
            case LINE_TYPE -> {
                // Each case returns directly, so only an unmatched type reaches the throw below.
                return new LineShareButton(activity, shareParams, socialShareResultCallback);
            }
            case MESSENGER_TYPE -> {
                return new MessengerShareButton(activity, shareParams, socialShareResultCallback);
            }
            case TWITTER_TYPE -> {
                return new TwitterShareButton(activity, shareParams, socialShareResultCallback);
            }
            case FACEBOOK_TYPE -> {
                return new FacebookShareButton(activity, shareParams, socialShareResultCallback);
            }
            case SYSTEM_TYPE -> {
                return new SystemShareButton(activity, shareParams, socialShareResultCallback);
            }
            case KAKAO_TYPE -> {
                return new KakaoShareButton(activity, shareParams, socialShareResultCallback);
            }
            case VK_TYPE -> {
                return new VKShareButton(activity, shareParams, socialShareResultCallback);
            }
            case NAVER_TYPE -> {
                return new NaverShareButton(activity, shareParams, socialShareResultCallback);
            }
        }
        // Reached by any SocialType with no case above; adding a type needs a new case here.
        throw new NoWhenBranchMatchedException();
    }
}
