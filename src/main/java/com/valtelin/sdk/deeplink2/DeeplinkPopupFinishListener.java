/*
 * Receives the finish callback of a prioritized deeplink popup flow and only logs its status code
 * and message under the popup manager's log tag.
 */
package com.valtelin.sdk.deeplink2;

import com.valtelin.sdk.action2.DeeplinkPopupAction;
import com.valtelin.sdk.common.log.LogHelper;

public final class DeeplinkPopupFinishListener implements DeeplinkPopupAction.DeeplinkCallback {
    DeeplinkPopupFinishListener() {}

    @Override
    public void onFinished(int statusCode, String msg) {
        String message = "DeeplinkPopupAction prioritized flow finished. statusCode:" + statusCode + " msg:" + msg;
        LogHelper.i("GlobalDPPopupTCACoreMgr", message);
    }
}
