/*
 * Runs device checks that affect push delivery (notification permission, notification switch,
 * Google Play services, battery optimization exemption, network and stored push token) and turns
 * each into a success or error result. getDetectList runs every check synchronously through
 * dispatchCheck and converts each result to a DetectEntity. performOperate resolves an operation
 * type string, stores the caller's SDKCallback in a shared map keyed by that operation's type,
 * then runs the matching action on the main scope: request a permission, open a settings screen or
 * fetch a Firebase token. Results reach the callback as 1 for success and 0 for failure. Because
 * the callback is registered before the action runs, it can be found by type string while the
 * action is still pending.
 */
package com.valtelin.sdk.fcm

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.valtelin.sdk.appinstance.InstanceIdCallback
import com.valtelin.sdk.check3.FcmCheck
import com.valtelin.sdk.check3.FcmCheckResult
import com.valtelin.sdk.check3.toDescription
import com.valtelin.sdk.check3.toDetectEntity
import com.valtelin.sdk.check3.toName
import com.valtelin.sdk.check3.toType
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.NetworkUtils
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.firebase.api.FirebaseWrapper
import com.valtelin.sdk.core.firebase.model.DetectEntity
import com.valtelin.sdk.event2.SDKEvent
import com.valtelin.sdk.event2.SdkEvent
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.helper.NotificationPermissionUtils
import com.valtelin.sdk.prefs.PreferenceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

object FcmChecker {

    private const val TAG = "FcmExt"

    /**
     * Request code passed with the notification permission request. It is public because the
     * system returns the result to the activity's permission-result handler with this code.
     */
    const val REQUEST_CODE_NOTIFICATION = 1001

    /**
     * Keyed by FcmCheck.toType(). Registering the same type again replaces the earlier callback,
     * and no entry is ever removed.
     */
    private val callbackMap = mutableMapOf<String, SDKCallback>()

    /**
     * A null or empty stored token gives an Error with isGuide true. Any non-empty token counts as
     * success, and its validity is not checked.
     */
    private fun checkFcmToken(operate: FcmCheck, context: Context): FcmCheckResult {
        return if (PreferenceStore.getInstance().getFcmToken(context).isNullOrEmpty()) {
            FcmCheckResult.Error(operate, operate.toName(context), operate.toDescription(context), true)
        } else {
            FcmCheckResult.Success(operate, operate.toName(context), operate.toDescription(context))
        }
    }

    /**
     * Only ConnectionResult.SUCCESS passes. Any other status, for example a missing or outdated
     * Play services, gives an Error with isGuide false.
     */
    private fun checkGmsSupport(operate: FcmCheck, context: Context): FcmCheckResult {
        val isGmsSupport = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        LogHelper.e(TAG, "isGmsSupport:$isGmsSupport")
        return if (isGmsSupport) {
            FcmCheckResult.Success(operate, operate.toName(context), operate.toDescription(context))
        } else {
            FcmCheckResult.Error(operate, operate.toName(context), operate.toDescription(context), false)
        }
    }

    private fun checkNotificationPermission(
        operate: FcmCheck,
        context: Context,
    ): FcmCheckResult {
        // Runtime notification permission only exists from Android 13 on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // On SDK 32 or lower the check always passes, because POST_NOTIFICATIONS is not a
            // runtime permission there.
            return FcmCheckResult.Success(operate, operate.toName(context), operate.toDescription(context))
        }
        val isNoticePermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        LogHelper.e(TAG, "checkNotificationPermission:$isNoticePermission")
        return if (isNoticePermission) {
            FcmCheckResult.Success(operate, operate.toName(context), operate.toDescription(context))
        } else {
            FcmCheckResult.Error(
                operate,
                operate.toName(context),
                operate.toDescription(context),
                true,
            )
        }
    }

    /**
     * doNext runs after the switch is read and before the result is built, whatever the outcome.
     * dispatchCheck passes none.
     */
    private fun checkNotificationOpened(
        operate: FcmCheck,
        context: Context,
        doNext: (() -> Unit)? = null,
    ): FcmCheckResult {
        val isNoticeOpened = NotificationPermissionUtils.isNotificationEnabled(context.applicationContext)
        LogHelper.e(TAG, "isNotificationOpened:$isNoticeOpened")
        doNext?.invoke()
        return if (isNoticeOpened) {
            FcmCheckResult.Success(operate, operate.toName(context), operate.toDescription(context))
        } else {
            FcmCheckResult.Error(operate, operate.toName(context), operate.toDescription(context), true)
        }
    }

    /**
     * Unlike the notification check, doNext runs only when the app is not exempt from battery
     * optimization.
     */
    private fun checkBatteryOptimization(
        activity: Context,
        operate: FcmCheck,
        doNext: (() -> Unit)? = null,
    ): FcmCheckResult {
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        val isIgnoringBatteryOptimizations =
            powerManager.isIgnoringBatteryOptimizations(activity.packageName)
        LogHelper.d(TAG, "appNotInBatteryOptimizationList:$isIgnoringBatteryOptimizations")
        if (!isIgnoringBatteryOptimizations) {
            doNext?.invoke()
        }
        return if (isIgnoringBatteryOptimizations) {
            FcmCheckResult.Success(
                operate,
                operate.toName(activity),
                operate.toDescription(activity),
            )
        } else {
            FcmCheckResult.Error(
                operate,
                operate.toName(activity),
                operate.toDescription(activity),
                true,
            )
        }
    }

    private fun checkNetworkEnv(
        operate: FcmCheck,
        context: Context,
    ): FcmCheckResult {
        // A missing network gives an Error with isGuide false, the same as an absent Play
        // services.
        return if (!NetworkUtils.isNetworkAvailable(context)) {
            FcmCheckResult.Error(operate, operate.toName(context), operate.toDescription(context), false)
        } else {
            FcmCheckResult.Success(operate, operate.toName(context), operate.toDescription(context))
        }
    }

    /**
     * Opens the system-wide battery optimization list rather than a per-app exemption prompt.
     */
    private fun openBatteryOptimizationSettings(context: Context) {
        val intent = Intent().apply {
            action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
        }
        context.startActivity(intent)
    }

    /**
     * When the permission is already held, callback.onPermissionGranted runs synchronously.
     * Otherwise the system dialog's outcome goes to the activity with requestCode, not to
     * callback.
     */
    private fun requestPermission(
        activity: Activity,
        permission: String,
        requestCode: Int,
        callback: PermissionCallback,
    ) {
        if (ContextCompat.checkSelfPermission(
                activity,
                permission,
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            callback.onPermissionGranted()
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }

    private fun registerCallback(operate: FcmCheck, sdkCallback: SDKCallback) {
        callbackMap[operate.toType()] = sdkCallback
    }

    /**
     * Public lookup by type string, so code outside this object can reach the callback registered
     * by performOperate.
     */
    fun getCallback(operateType: String): SDKCallback? {
        return callbackMap[operateType]
    }

    /**
     * 获取firebase token
     */
    private suspend fun getFirebaseToken(operate: FcmCheck, activity: Context): String =
        suspendCancellableCoroutine { continuation ->
            FirebaseWrapper.getInstance().getInstanceId(
                activity,
                object : InstanceIdCallback<String> {
                    // Failure resumes with an empty string instead of an exception, so callers
                    // decide success by emptiness.
                    override fun onFailed(code: Int, msg: String) {
                        LogHelper.d(TAG, "getFirebaseToken false")
                        continuation.resume("")
                    }

                    override fun onSuccess(token: String) {
                        LogHelper.d(TAG, "Firebase token received")
                        // The token is posted on EventBus before the waiting coroutine resumes.
                        EventBus.post(
                            SdkEvent(
                                "UPLOAD_FIREBASE_TOKEN",
                                SDKEvent(
                                    1,
                                    "upload firebaseToken",
                                    mapOf("firebaseToken" to token),
                                ),
                            ),
                        )
                        continuation.resume(token)
                    }
                },
            )
        }

    /**
     * Switches to Dispatchers.IO and suspends until the token callback fires. A token "abc" yields
     * true, while an onFailed call resuming "" yields false.
     */
    private suspend fun checkInBackground(operate: FcmCheck, activity: Context): Boolean =
        withContext(Dispatchers.IO) {
            val token = getFirebaseToken(operate, activity)
            return@withContext token.isNotEmpty()
        }

    /**
     * No doNext is passed here, so a detection pass only reads state and never opens settings
     * screens.
     */
    private fun dispatchCheck(operate: FcmCheck, activity: Activity): FcmCheckResult {
        return when (operate) {
            is FcmCheck.NoticePerm -> checkNotificationPermission(operate, activity)
            is FcmCheck.NoticeSwitch -> checkNotificationOpened(operate, activity)
            is FcmCheck.GmsService -> checkGmsSupport(operate, activity)
            is FcmCheck.BatteryOptimized -> checkBatteryOptimization(activity, operate)
            is FcmCheck.NetworkEnv -> checkNetworkEnv(operate, activity)
            is FcmCheck.PushService -> checkFcmToken(operate, activity)
        }
    }

    /**
     * 根据操作列表获取检查结果
     */
    fun getDetectList(activity: Activity): List<DetectEntity> {
        // One DetectEntity is added per entry of stringToFcmCheckMap, in its iteration order,
        // successes included. Errors are also logged.
        val result = mutableListOf<DetectEntity>()
        FcmCheck.stringToFcmCheckMap.forEach {
            val s = dispatchCheck(it.value, activity)
            if (s is FcmCheckResult.Error) {
                LogHelper.e(TAG, "FCM check failed: ${s.description} isGuide: ${s.isGuide}")
            }
            result.add(s.toDetectEntity())
        }
        return result
    }

    /**
     * 异步检查
     */
    private suspend fun runCheckAsync(operate: FcmCheck, activity: Activity) {
        // GmsService and NetworkEnv fall into else and do nothing. NoticeSwitch and
        // BatteryOptimized only open settings and never call the registered callback here.
        when (operate) {
            FcmCheck.NoticePerm -> {
                // On SDK 32 or lower nothing happens and the callback is not invoked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermission(
                        activity,
                        Manifest.permission.POST_NOTIFICATIONS,
                        REQUEST_CODE_NOTIFICATION,
                        object : PermissionCallback {
                            override fun onPermissionDenied() {
                                // Maps denial to 0 and grant to 1 in the callback's first
                                // argument.
                                getCallback(operate.toType())?.onResult(0, null)
                            }

                            override fun onPermissionGranted() {
                                getCallback(operate.toType())?.onResult(1, null)
                            }
                        },
                    )
                }
            }

            FcmCheck.NoticeSwitch -> {
                NotificationPermissionUtils.openNotificationSettings(activity)
            }

            FcmCheck.BatteryOptimized -> {
                openBatteryOptimizationSettings(activity)
            }

            FcmCheck.PushService -> {
                // Suspends until Firebase answers, then reports 1 for a non-empty token, else 0.
                val isSuccess = checkInBackground(operate, activity)
                getCallback(operate.toType())?.onResult(if (isSuccess) 1 else 0, null)
            }

            else -> {
            }
        }
    }

    /**
     * FCM检测的操作
     */
    fun performOperate(
        operateType: String,
        activity: Activity,
        sdkCallback: SDKCallback,
    ) {
        // Runs on the main dispatcher. When getFcmCheckFromString yields null for an unknown type
        // string, nothing is registered and sdkCallback is never called.
        MainScope().launch {
            FcmCheck.getFcmCheckFromString(operateType)?.let { operate ->
                registerCallback(operate, sdkCallback)
                runCheckAsync(operate, activity)
            }
        }
    }
}
