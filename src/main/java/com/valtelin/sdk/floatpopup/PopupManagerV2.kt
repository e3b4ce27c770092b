/*
 * Runs as one shared instance on top of GlobalBasePopupManager, and only fixes its log tag and
 * registers itself with the business float view. Calling the registration again sets this same
 * object again.
 */
package com.valtelin.sdk.floatpopup

import com.valtelin.sdk.global.floatview.business.BusinessFloatViewManager

/**
 * 新版弹窗管理：服务端弹窗（TCA sdkPopup）的单例管理器。
 *
 * @see GlobalBasePopupManager
 */
object PopupManagerV2 : GlobalBasePopupManager() {

    private const val MANAGER_NAME = "GlobalPopupMgrV2"

    // A fixed name, used as the log tag.
    override val logTag: String
        get() = MANAGER_NAME

    /**
     * Run at SDK init: ties the business float view to this manager, which then restores float
     * snapshots and follows new float tasks.
     */
    fun onPopupCleared() {
        // From here on, BusinessFloatViewManager passes its float tasks to this manager.
        BusinessFloatViewManager.setTaskDelegate(this)
    }
}
