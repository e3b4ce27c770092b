package com.valtelin.sdk.strategy

import android.app.Activity
import com.valtelin.sdk.core.popup.TriggerPopupInfo
import com.valtelin.sdk.popup.PopupManager
import com.valtelin.sdk.presenter.Presenter

/**
 * IAP 活动策略上下文，封装策略层所需的对象以及回调函数。
 *
 * @property activity 宿主当前 Activity（可空）。
 * @property presenter 核心入口。
 * @property triggerPopupInfo 触发策略时伴随的弹窗信息（可空）。
 * @property popupMgr 弹窗管理器（可空）。
 * @property buildErrorResponse 用于构造错误响应的函数。
 * @property callbackToJS 用于向 JS 发送回调的函数。
 */
data class IAPActivityStrategyContext(
    val activity: Activity?,
    val presenter: Presenter,
    val triggerPopupInfo: TriggerPopupInfo?,
    val popupMgr: PopupManager?,
    val buildErrorResponse: (errorCode: Int, errorMsg: String) -> String,
    val callbackToJS: (String, String, String) -> Unit,
)
