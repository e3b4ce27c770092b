package com.valtelin.sdk.deeplink2;

import com.valtelin.sdk.action3.DeeplinkPopupAction;
import com.valtelin.sdk.common.log.LogHelper;

/**
 * deeplink 完成回调
 */
public final class DeepLinkFinishListener implements DeeplinkPopupAction.FinishCallback {
    /**
     * The constructor is package-private, so only this package creates instances.
     */
    DeepLinkFinishListener() {}

    /**
     * @param statusCode Status code of the finished flow.
     * @param msg        Message associated with the status.
     */
    @Override
    public void onFinished(int statusCode, String msg) {
        // Logs under the manager's tag so finish entries appear with the rest of the deep-link
        // flow.
        LogHelper.i("GlobalDPPopupTCACoreMgr", "DeeplinkPopupAction prioritized flow finished. statusCode:" + statusCode + " msg:" + msg);
    }
}
