package com.valtelin.sdk.core.scancode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.valtelin.sdk.auth.AuthAction
import com.valtelin.sdk.auth.listener.AuthListener
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.component.core.model.PlatformInfo

/**
 * Scan code manager.
 */
open class ScanCodeManager {

    private var scanHandler: AuthAction? = null

    /**
     * Start scan code.
     *
     * @param activity current activity instance fo Activity.
     */
    fun startScanCode(activity: Activity?) {
        // A null activity is ignored; no handler is created and no scan starts.
        if (null == activity) {
            return
        }
        // The handler is built once and reused, so it stays initialised with the first activity
        // passed here.
        if (null == scanHandler) {
            scanHandler = AuthAction().apply {
                PlatformInfo.enableScanCode()
                setPlatform(PlatformInfo.Platform.SCAN_CODE)
                init(activity)
            }
        }
        // Scan type is fixed on this path; callers needing another type call dispatchScan
        // directly.
        dispatchScan(
            activity = activity,
            platformName = PlatformInfo.Platform.SCAN_CODE,
            2
        )
    }

    /**
     * Scan code ui results handler.The caller should call this method in `Activity.onActivityResult`.
     *
     * @param activity    current activity.
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // The host activity must forward its results here; before the first startScanCode there is
        // no handler and the result is only logged.
        scanHandler?.authorize(activity, requestCode, resultCode, data)
        LogHelper.i(TAG, "onActivityResult")
    }

    /**
     * Dispatch scan code.
     *
     * @param activity     current activity.
     * @param platformName Scan type.
     * @param type         Scan authorize type.
     */
    fun dispatchScan(
        activity: Activity,
        platformName: PlatformInfo.Platform,
        type: Int
    ) {
        // Without a handler from startScanCode, both the listener and authorize are skipped and
        // nothing happens.
        val authActionHandler = scanHandler?.setListener(object : AuthListener<Bundle> {
            override fun onSuccess(value: Bundle?) {
                val token = value?.getString(TOKEN_KEY)
                // A missing or empty token is only logged, so onScanToken never receives one.
                if (token.isNullOrEmpty()) {
                    LogHelper.e(TAG, "scan code token is empty")
                    return
                }
                onScanToken(activity, token)
            }

            // Failure, error and cancel are only logged; subclasses are not told about them.
            override fun onFailure(errorCode: Int, errorMessage: String?) {
                LogHelper.e(TAG, "startScanCode onFailure, code:$errorCode,msg:$errorMessage")
            }

            override fun onError(errorCode: Int, errorMessage: String?, params: Map<String, String>?) {
                LogHelper.e(
                    TAG, "startScanCode onError code:" + errorCode + ",msg:" + errorMessage + ",params:" +
                            (params?.toString() ?: "")
                )
            }

            override fun onCancel() {
                LogHelper.i(TAG, "startScanCode onCancel")
            }
        })
        authActionHandler?.authorize(activity, type, null)
    }

    /**
     * Scan token for user authorization from the other side.
     *
     * @param activity current activity.
     * @param token    Scan token.
     */
    protected open fun onScanToken(activity: Activity?, token: String?) {}

    /**
     * Scan auth results for user authorization from the other side.
     *
     * @param activity              current activity.
     * @param token                 Scan token.
     * @param authorizationStatus - 确认登录 / - 取消登录
     */
    protected open fun onAuthorizationResult(
        activity: Activity?,
        token: String?,
        authorizationStatus: AuthorizationStatus?
    ) {
    }

    /**
     * Authorization status.
     */
    enum class AuthorizationStatus(var status: String) {
        /**
         * Each status carries its own string code, so reordering the constants does not change
         * what is sent.
         */
        CONFIRM("3"), REJECT("4")
    }

    companion object {
        const val TAG = "ScanCodeManager"
        /**
         * Bundle key under which a successful result must carry the token.
         */
        const val TOKEN_KEY = "SCAN_CODE_TOKEN"
    }

}
