/*
 * Both callbacks only write a debug log line, so nothing about the view's state is kept or passed
 * on.
 */
package com.valtelin.sdk.global.resource

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.callback.ShowViewCallback

/**
 * Show and dismiss of the user center page opened from the float menu's game helper entry; the
 * game is not waiting for them, so they are only logged.
 */
class UserCenterCallback : ShowViewCallback() {
    override fun onViewShow() {
        LogHelper.d("UserCenterCallback", "user center shown")
    }

    override fun onViewDismiss() {
        LogHelper.d("UserCenterCallback", "user center dismissed")
    }
}
