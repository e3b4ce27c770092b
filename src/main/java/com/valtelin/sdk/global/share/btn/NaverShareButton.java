/*
 * Share button for SocialType.NAVER_TYPE that supplies its icon and label resource ids, while the
 * base class inflates, binds, tracks and shares.
 */
package com.valtelin.sdk.global.share.btn;

import android.app.Activity;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.share.SocialType;
import com.valtelin.sdk.sharing.ShareParams;

public final class NaverShareButton extends BaseShareButton {

    public NaverShareButton(Activity activity, ShareParams shareParams, SDKCallback shareCallback) {
        // The constructor only forwards to the base class, which builds and binds the view, so the
        // button is ready to show once constructed.
        super(activity, shareParams, shareCallback);
    }

    @Override
    public SocialType getShareType() {
        return SocialType.NAVER_TYPE;
    }

    @Override
    public int geShareAppIconResId() {
        return ResourceUtils.getDrawableId(this.getContext(), "g1_sdk_naver_share_icon");
    }

    @Override
    public int getShareAppName() {
        return ResourceUtils.getStringId(this.getContext(), "g1_sdk_share_type_naver");
    }
}
