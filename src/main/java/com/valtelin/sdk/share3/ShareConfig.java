/*
 * Share configuration: it takes the app host from the domain manager, allows three social types,
 * and reads the secret key from the SDK config map.
 */
package com.valtelin.sdk.share3;

import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.share.SocialType;
import com.valtelin.sdk.domain.HostDRManager;
import com.valtelin.sdk.sharehandler.AwardConfig;

/**
 * 分享配置信息
 */
public final class ShareConfig implements AwardConfig {

    @Override
    public String getAppHost() {
        // The host is looked up by function id 4 each time.
        return HostDRManager.getInstance().getDomainByFunction(4);
    }

    @Override
    public boolean isSupported(SocialType type) {
        switch (type) {
            // Only these three types return true; LINE, for example, falls through to false.
            case KAKAO_TYPE, FACEBOOK_TYPE, TWITTER_TYPE:
                return true;
        }
        return false;
    }

    @Override
    public String getSecretKey() {
        // Read fresh from the config map under "SECRETKEY" on each call.
        return SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
    }
}
