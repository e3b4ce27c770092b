/*
 * Share configuration: a default key from BrandUrlResolver, a per-type support check, and a fixed
 * config value.
 */
package com.valtelin.sdk.share;

import com.valtelin.sdk.hosts.BrandUrlResolver;
import com.valtelin.sdk.core.share.SocialType;
import com.valtelin.sdk.shareconfig.ShareConfig;

public final class SocialShareConfig implements ShareConfig {
    @Override
    public String getDefaultKey(){
        return BrandUrlResolver.getInstance().resolve(4);
    }

    @Override
    public boolean isSupportedShare(SocialType socialType) {
        // Only Facebook, Twitter and Kakao are supported; the listed others and any other constant
        // fall through to default and return false.
        switch (socialType) {
            case FACEBOOK_TYPE:
            case TWITTER_TYPE:
            case KAKAO_TYPE:
                return true;
            case LINE_TYPE:
            case VK_TYPE:
            case SYSTEM_TYPE:
            case NAVER_TYPE:
            case MESSENGER_TYPE:
            default:
                return false;
        }
    }

    @Override
    public String getShareConfigValue() {
        return "zixW*#cZ6R6#lGN1!vwY0!dZe#0nlVYSkkNHuraH!j9gg%YKxmM&o5QZPxTCD#e6";
    }
}
