package com.valtelin.sdk.floatcache

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.global.floatview.business.FloatCacheMissDialog
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.popup.PopupListener

/**
 * cache miss 时弹窗页面的生命周期监听，管理 loading Dialog 的生命周期。
 *
 * @param activity Loading Dialog 的宿主 Activity
 * @param tcaActionId 日志中使用的标识符
 * @param onUserCancel 用户在 Loading 期间点击「关闭」按钮时调用
 * @param onLoadFailed 本地 loading 超时时回调
 * @param onReady       onPopupPageReady 时在关闭 Dialog 后回调
 * @param onRetry       用户在 Error 状态点击「重试」时回调（可选）
 */
internal class FloatCacheMissListener(
    private val activity: Activity,
    private val tcaActionId: String,
    private val onUserCancel: () -> Unit,
    private val onLoadFailed: () -> Unit = {},
    private val onReady: () -> Unit = {},
    private val onRetry: (() -> Unit)? = null
) : PopupListener {

    companion object {
        private const val TAG = "FloatCacheMissListener"

        /**
         * 本地 loading 超时阈值（毫秒）。
         * 超过此时长 loading 仍未关闭或切换到 Error 状态时，
         * 本地触发 onLoadFailed 并切换到 Error 状态，避免 loading 卡死。
         */
        private const val LOCAL_TIMEOUT_MS = 10_000L
    }

    private var dialog: FloatCacheMissDialog? = null
    private val handler = Handler(Looper.getMainLooper())
    // There is one shared Runnable instance, so a single removeCallbacks cancels every pending
    // timeout, even one that was posted more than once.
    private val timeoutRunnable = Runnable { onLocalTimeout() }

    /**
     * 将 Dialog 切换到 Loading 状态并启动本地超时兜底。
     * 内部已 post，可从任意线程调用。
     */
    fun showLoading() {
        handler.post {
            try {
                dialog?.showLoading()
                // The timeout is armed even when no dialog exists, so onLoadFailed can still fire.
                handler.postDelayed(timeoutRunnable, LOCAL_TIMEOUT_MS)
                LogHelper.i(TAG, "switchToLoading: tcaActionId=$tcaActionId")
            } catch (e: Exception) {
                LogHelper.w(TAG, "switchToLoading: failed, tcaActionId=$tcaActionId, ${e.message}")
            }
        }
    }

    /** 隐藏并销毁 Dialog，同时取消超时兜底。 */
    fun dismissLoading() {
        handler.post {
            handler.removeCallbacks(timeoutRunnable)  // 取消超时兜底
            // The field is cleared on the main thread before dismissing. A second call then returns
            // here, and the dialog is dismissed at most once.
            val d = dialog ?: return@post
            dialog = null
            try {
                if (d.isShowing) {
                    d.dismiss()
                }
                LogHelper.i(TAG, "dismissLoading: dismissed, tcaActionId=$tcaActionId")
            } catch (e: Exception) {
                LogHelper.w(TAG, "dismissLoading: dismiss failed, tcaActionId=$tcaActionId, ${e.message}")
            }
        }
    }

    /** 取消超时兜底；若 Dialog 仍在，原地切换到 Error 状态。 */
    private fun switchToError() {
        // The error state keeps the dialog and its reference; only the pending timeout is
        // cancelled.
        handler.removeCallbacks(timeoutRunnable)
        handler.post {
            try {
                dialog?.showError()
                LogHelper.i(TAG, "switchToError: tcaActionId=$tcaActionId")
            } catch (e: Exception) {
                LogHelper.w(TAG, "switchToError: failed, tcaActionId=$tcaActionId, ${e.message}")
            }
        }
    }

    // ── PopupListener ────────────────────────────────────────────────────────────

    override fun onPopupPageStart(tcaActionId: String, eventName: String, eventValue: String, url: String) {
        // 此处无需处理
    }

    override fun onPopupPageStartWithCode(tcaActionId: String, eventName: String, eventValue: String, url: String, errorCode: Int, errorMsg: String) {
        LogHelper.w(TAG, "onPopupPageLoadFailed: errorCode=$errorCode errorMsg=$errorMsg tcaActionId=$tcaActionId")
        switchToError()
    }

    override fun onPopupPagePreload(tcaActionId: String) {
        // The check is repeated inside the post because the Activity may finish before the posted
        // block runs.
        if (!ActivityUtils.isAlive(activity)) return
        handler.post {
            if (!ActivityUtils.isAlive(activity)) return@post
            val d = FloatCacheMissDialog(
                activity,
                {
                    // this.tcaActionId is the listener's own identifier, not the parameter of
                    // onPopupPagePreload.
                    LogHelper.i(TAG, "user closed loading, tcaActionId=${this.tcaActionId}")
                    dismissLoading()
                    // This is posted on the same main-thread handler after dismissLoading's post,
                    // so it runs after the dialog is closed.
                    handler.post { onUserCancel() }
                },
                {
                    LogHelper.i(TAG, "user clicked retry, tcaActionId=${this.tcaActionId}")
                    dismissLoading()
                    handler.post { onRetry?.invoke() }
                }
            )
            dialog = d
            d.show()
            // 启动本地超时兜底：若 LOCAL_TIMEOUT_MS 后 loading 仍未结束，强制触发失败处理
            handler.postDelayed(timeoutRunnable, LOCAL_TIMEOUT_MS)
            LogHelper.i(TAG, "showLoading: shown, localTimeout=${LOCAL_TIMEOUT_MS}ms, tcaActionId=${this.tcaActionId}")
        }
    }

    /**
     * 本地超时兜底：loading 展示后超过 LOCAL_TIMEOUT_MS 仍未结束时调用。
     * 触发 onLoadFailed 并切换到 Error 状态。
     */
    private fun onLocalTimeout() {
        LogHelper.w(TAG, "localTimeout: loading stuck for ${LOCAL_TIMEOUT_MS}ms, showing error. tcaActionId=$tcaActionId")
        // onLoadFailed runs before the error state is shown.
        onLoadFailed()
        switchToError()
    }

    override fun onPopupPageLoadSucceed(tcaActionId: String, eventName: String, eventValue: String, url: String) {
        // 此处无需处理
    }

    override fun onPopupPageReady(tcaActionId: String) {
        dismissLoading()
        // This is queued after dismissLoading's post, so onReady runs once the dialog is already
        // closed.
        handler.post { onReady() }
    }

    override fun onPopupPageFinish(tcaActionId: String, eventName: String, eventValue: String, url: String) {
        // 此处无需处理
    }
}
