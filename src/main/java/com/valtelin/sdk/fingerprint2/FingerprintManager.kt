/*
 * Produces and caches a pair of device fingerprints: a client fingerprint from the PenInk SDK and
 * a server token returned by the fgr request. It also sends an RER report carrying a Firebase ID,
 * an integrity token and environment-risk (envr) values. getFingerprint runs resolveFingerprint,
 * then fetchFingerprintFromServer, then the caller's callback, and only after that the RER report
 * through reportFingerprint and launchReport. Each fingerprint field loads from FingerprintStorage
 * on first read, and each setter writes to both memory and storage. Detection of envr values is
 * shared through envRiskMutex and pendingDetect so that only one runs at a time, and bit 31 of
 * envr1 and envr2 becomes the verdicts read by getFpToken and getCachedToken.
 */
package com.valtelin.sdk.fingerprint2

import android.content.Context
import com.valtelin.sdk.crypto.ByteCodec
import com.valtelin.sdk.crypto.ParamSigner
import com.valtelin.sdk.crypto.SignUtils
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.tracking.AfidManager
import com.valtelin.sdk.callback.SimpleCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.fingerprint3.FingerprintStorage
import com.valtelin.sdk.http2.NetRequestManager
import com.valtelin.sdk.http2.NetRequestMessage
import com.valtelin.sdk.callback.FingerprintCallback
import com.valtelin.sdk.firebase.FirebaseIdFetcher
import com.valtelin.sdk.firebase.ResultCallback
import com.valtelin.sdk.integrity.IntegrityHelper
import com.valtelin.sdk.peninksdk.FingerprintSdk
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.prefs.PrefKeys
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

/**
 * A Kotlin object has one instance per process, so every field below is process-wide state shared
 * by the IO coroutines and the SDK callback threads.
 */
object FingerprintManager {
    private const val LOG_TAG = "SDKFingerprintMgr"
    /**
     * handleFgrResult compares this with data.code, and a match clears the local fingerprint
     * instead of storing a new token.
     */
    private const val SUCCESS_CODE = 200

    // 回归天数表
    private val REGEN_DAYS = intArrayOf(3, 5, 7, 15, 30)
    /**
     * Mode 0 is not in REGEN_DAYS, so needGenNewFp returns false for it once the empty and version
     * checks pass.
     */
    const val MODE_DISABLED = 0
    const val MODE_SKIP_REGEN = 1
    const val MODE_FORCE_REGEN = 2

    // --- envr 字段名 ---
    private const val ENVR1_KEY = "envr1"
    private const val ENVR2_KEY = "envr2"
    /**
     * Only these seven keys survive validation into the snapshot. The cache and the RER parameters
     * still carry every key that detect returned.
     */
    private val ENVR_KEYS = listOf("envr1", "envr2", "envr3", "envr4", "envr5", "envr6", "envr7")
    /**
     * Without a Unicode flag, Java's \d matches ASCII 0-9 only. "123" passes, while "-5", "1.0"
     * and " 7" fail.
     */
    private val DEC_REG = Regex("^\\d+$")
    // bit31 为 verdict 位：置位时回调 "1" 并清除该位，否则回调 "0"
    private const val ENV_VERDICT_BIT = 31
    private const val VERDICT_SET = "1"
    private const val VERDICT_CLEAR = "0"
    /**
     * Limits both the first caller's own detect and the wait of every caller that joins it.
     */
    private const val DETECT_TIMEOUT_MS = 10_000L

    // --- libPenInkSDK 加载状态 ---
    @Volatile private var nativeLoaded = false

    // --- envr detect 结果的内存缓存；null 表示本进程尚未成功 detect ---
    @Volatile private var envRiskCache: Map<String, String>? = null

    // --- 经校验的 envr 快照 ---
    private val envRiskSnapshot = HashMap<String, String>() // HashMap 非线程安全，由 snapshotLock 串行
    private val snapshotLock = Any()

    //   envRiskMutex：守护 envRiskCache + pendingDetect 的读-判断-修改三步，防止重复发起 detect
    //   pendingDetect：飞行中的 detect；非 null 即有一次 detect 在跑，后来者挂 await 复用同一结果
    private val envRiskMutex = Mutex()
    /**
     * The first caller creates this under envRiskMutex, and the finally block in awaitDetect
     * clears it under the same lock.
     */
    @Volatile private var pendingDetect: CompletableDeferred<Map<String, String>?>? = null

    /**
     * Rewritten on every detect by applyVerdictFlags, including back to null when envr1 is missing
     * or not decimal.
     */
    @Volatile private var fpToken: String? = null     // envr1 的 verdict（"1"/"0"/null）
    @Volatile private var cachedToken: String? = null // envr2 的 verdict（"1"/"0"/null）

    // --- 指纹相关缓存（惰性初始化：首次读取时从持久化加载） ---
    private var serverToken: String = ""
    private var clientFp: String = ""
    private var fpByPenInkVersion: String = ""
    /**
     * -1 is the "not loaded" marker. resetFingerprint stores 0 instead, which the getter treats as
     * loaded.
     */
    private var fpGeneratedTimestamp: Long = -1

    // --- 用户身份哈希（首次使用时计算） ---
    private var customUserIdHash: String = ""


    // region 用户身份哈希

    /** 获取已缓存的用户身份哈希；若尚未设置则同步计算并缓存 */
    private fun getOrComputeUserIdHash(): String {
        // Computed again only while empty, so an empty serial-based result is recomputed on every
        // call.
        if (StringUtils.isEmpty(customUserIdHash)) {
            val serialNumber = SDKInformation.getInstance().getSerialNumber()
            // The serial number goes through SignUtils.encode, then to UTF-8 bytes, then through
            // ByteCodec.encode.
            customUserIdHash = ByteCodec.encode(SignUtils.encode(serialNumber).toByteArray(kotlin.text.Charsets.UTF_8))
        }
        return customUserIdHash
    }

    // endregion

    // region envr 快照访问器

    /** 返回当前 envr 快照的副本。 */
    fun getEnvRiskSnapshot(): Map<String, String> {
        // The copy is made under the lock, so callers can iterate it while replaceEnvRiskSnapshot
        // runs on another thread.
        synchronized(snapshotLock) {
            return HashMap(envRiskSnapshot)
        }
    }

    private fun replaceEnvRiskSnapshot(next: Map<String, String>) {
        synchronized(snapshotLock) {
            // Clear and putAll happen under one lock, so a reader sees either the old entries or
            // the new ones, never a mix.
            envRiskSnapshot.clear()
            envRiskSnapshot.putAll(next)
        }
    }

    /** 服务端 token（fgr 响应）的惰性访问 */
    fun getServerToken(): String {
        // Lazy load: the first read pulls the stored token, and later reads use memory until
        // setServerToken changes it.
        if (serverToken.isEmpty()) {
            serverToken = FingerprintStorage.INSTANCE.getServerFingerprint(LAASGlobalApplicationProxy.getContext())
        }
        return serverToken
    }

    private fun setServerToken(token: String) {
        serverToken = token
        FingerprintStorage.INSTANCE.setServerFingerprint(LAASGlobalApplicationProxy.getContext(), token)
    }

    /** envr2 的 verdict */
    fun getCachedToken(): String? = cachedToken

    /** PenInk SDK 客户端 fingerprint（getCFP 响应）的惰性访问 */
    fun getClientFp(): String {
        if (clientFp.isEmpty()) {
            clientFp = FingerprintStorage.INSTANCE.getClientFingerprint(LAASGlobalApplicationProxy.getContext())
        }
        return clientFp
    }

    private fun setClientFp(fp: String) {
        clientFp = fp
        FingerprintStorage.INSTANCE.setClientFingerprint(LAASGlobalApplicationProxy.getContext(), fp)
    }

    /** 生成该 serverToken 时所用的 PenInkSDK 版本（惰性访问，用于判定 SDK 升级后是否重新生成） */
    private fun getFpByPenInkVersion(): String {
        if (fpByPenInkVersion.isEmpty()) {
            fpByPenInkVersion = FingerprintStorage.INSTANCE.getFpByPeninkVersion(LAASGlobalApplicationProxy.getContext())
        }
        return fpByPenInkVersion
    }

    private fun setFpByPenInkVersion(version: String) {
        fpByPenInkVersion = version
        FingerprintStorage.INSTANCE.setFpByPeninkVersion(LAASGlobalApplicationProxy.getContext(), version)
    }

    /** serverToken 的生成时间戳（惰性访问，-1 表示未初始化，参与周期回归 [REGEN_DAYS] 判定） */
    private fun getFpGeneratedTimestamp(): Long {
        if (fpGeneratedTimestamp == -1L) {
            fpGeneratedTimestamp = FingerprintStorage.INSTANCE.getServerFingerprintTimestamp(LAASGlobalApplicationProxy.getContext())
        }
        return fpGeneratedTimestamp
    }

    private fun setFpGeneratedTimestamp(timestamp: Long) {
        fpGeneratedTimestamp = timestamp
        FingerprintStorage.INSTANCE.setServerFingerprintTimestamp(LAASGlobalApplicationProxy.getContext(), timestamp)
    }

    /** envr1 的 verdict */
    fun getFpToken(): String? = fpToken

    /** 清空本地指纹相关缓存及其持久化 */
    private fun resetFingerprint() {
        // Clearing the version makes needGenNewFp return true on the next run. The timestamp
        // becomes 0, so any day-based mode also counts as expired.
        setFpByPenInkVersion("")
        setServerToken("")
        setClientFp("")
        setFpGeneratedTimestamp(0L)
    }

    // endregion

    // region libPenInkSDK 加载

    /** 一次性加载 PenInkSDK native 库。加载失败时只记录日志，不阻断后续流程。 */
    private fun loadNativeLibrary() {
        // The check is a plain read of a volatile flag. A failure leaves the flag false, so the
        // next call tries loadLibrary again.
        if (nativeLoaded) return
        try {
            // An UnsatisfiedLinkError is caught as Throwable below, so callers go on to call
            // FingerprintSdk even when the library did not load.
            System.loadLibrary("PenInkSDK")
            LogHelper.d(LOG_TAG, "PenInkSDK load success!")
            nativeLoaded = true
        } catch (t: Throwable) {
            LogHelper.e(LOG_TAG, "PenInkSDK load error: " + t)
        }
    }

    /** 非纯数字的值置为 null */
    private fun validateDigitValue(value: String?): String? = if (isDigitsOnly(value)) value else null

    /**
     * Null and "" return false before the regex runs. After the null check, value is smart-cast to
     * String.
     */
    private fun isDigitsOnly(value: String?): Boolean = !value.isNullOrEmpty() && value.matches(DEC_REG)

    /**
     * Keeps only ENVR_KEYS entries with decimal values. For example,
     * {"envr1":"12","envr3":"x","foo":"9"} becomes {"envr1":"12"}.
     */
    private fun validateEnvRiskMap(detected: Map<String, String>): Map<String, String> {
        val validated = ENVR_KEYS.mapNotNull { field ->
            validateDigitValue(detected[field])?.let { field to it }
        }.toMap()
        // 更新快照并标记已加载，见 [envRiskLoaded]
        replaceEnvRiskSnapshot(validated)
        // Marks the snapshot as loaded, so a later loadEnvRiskSnapshot does not overwrite these
        // newer values with the stored ones.
        envRiskLoaded = true
        return validated
    }

    private fun hydrateEnvRiskSnapshot(json: String) {
        // An empty stored string means nothing was persisted. It is skipped without trying to
        // parse JSON.
        if (json.isEmpty()) return

        try {
            // Malformed JSON throws here and is only logged, which leaves the current snapshot
            // unchanged.
            val decoded = JSONObject(json)
            val validated = ENVR_KEYS.mapNotNull { field ->
                val value = decoded.optString(field, "")
                validateDigitValue(value)?.let { field to it }
            }.toMap()
            // An all-invalid stored object does not wipe the snapshot.
            if (validated.isNotEmpty()) {
                replaceEnvRiskSnapshot(validated)
                LogHelper.i(LOG_TAG, "envr snapshot hydrated, fields=${validated.size}")
            }
        } catch (t: Throwable) {
            LogHelper.w(LOG_TAG, "envr snapshot parse fail: $t")
        }
    }

    private fun persistEnvRiskSnapshot(context: Context, published: Map<String, String>) {
        // An empty map is never written, so a stored snapshot is not erased by an empty result.
        if (published.isEmpty()) return
        try {
            val json = JSONObject()
            published.forEach { (k, v) -> json.put(k, v) }
            FingerprintStorage.INSTANCE.setEnvRiskSnapshot(context, json.toString())
        } catch (t: Throwable) {
            LogHelper.w(LOG_TAG, "envr snapshot persist fail: $t")
        }
    }

    // --- envr 快照加载标记：从存储恢复过或 detect 结果校验过后置位，避免重复读取存储 ---
    @Volatile private var envRiskLoaded = false
    private fun loadEnvRiskSnapshot(context: Context) {
        // Runs once per process: either here, or when validateEnvRiskMap sets the flag first.
        if (envRiskLoaded) return
        // When envr is not requested, stored values are ignored. The snapshot then fills only
        // through a later validated detect.
        if (!SDKInformation.getInstance().isRequestEnvRisk(context)) {
            envRiskLoaded = true    // 未开启 envr 请求 → 不读取存储
            return
        }
        // Reads storage before marking the flag, so a parse failure still marks the snapshot as
        // loaded and is not retried.
        hydrateEnvRiskSnapshot(FingerprintStorage.INSTANCE.getEnvRiskSnapshot(context))
        envRiskLoaded = true
    }

    /**
     * 至少一个 envr 字段为合法十进制时视为可用。
     */
    private fun isEnvRiskValid(detected: Map<String, String>): Boolean =
        ENVR_KEYS.any { isDigitsOnly(detected[it]) }

    // --- verdict@bit31 处理（envr1→fpToken、envr2→cachedToken，互相独立） ---
    // 非法值回调 null、原值不动；bit31 置位回调 "1" 并清除该位；否则回调 "0"、原值不动。
    private fun applyVerdictFlag(
        m: Map<String, String>,
        key: String,
        onVerdict: (String?) -> Unit
    ): Map<String, String> {
        // Each call handles one key only, so envr1 and envr2 each get their own verdict.
        val v = m[key]
        // A missing or non-decimal value yields a null verdict and leaves the map as it was.
        if (!isDigitsOnly(v)) {
            onVerdict(null)
            return m
        }
        // BigInteger handles values beyond the Long range. The null fallback only guards the
        // conversion after the digit check.
        val big = v?.toBigIntegerOrNull() ?: run { onVerdict(null); return m }
        return if (big.testBit(ENV_VERDICT_BIT)) {
            onVerdict(VERDICT_SET)
            // Map plus a pair returns a new map. The input map is not modified.
            m + (key to big.clearBit(ENV_VERDICT_BIT).toString())
        } else {
            onVerdict(VERDICT_CLEAR)
            m
        }
    }

    /**
     * The map returned by the envr1 pass feeds the envr2 pass, so the result has bit 31 cleared on
     * both keys where it was set.
     */
    private fun applyVerdictFlags(detected: Map<String, String>): Map<String, String> =
        applyVerdictFlag(applyVerdictFlag(detected, ENVR1_KEY) { fpToken = it }, ENVR2_KEY) { cachedToken = it }

    // endregion

    // region 参数填充

    /** 填充完整上报参数并签名 — 用于 fgr 上报 */
    private fun fillFullParams(params: MutableMap<String, String>): MutableMap<String, String> {
        // Mutates the passed map and returns that same instance.
        params["publishPlatForm"] = SDKInformation.getInstance().getDataBundle().getStringData(PrefKeys.PUBLISH_PLATFORM)
        params["channelId"] = SDKInformation.getInstance().getDataBundle().getStringData(PrefKeys.PUBLISH_PLATFORM)
        params["apps"] = AfidManager.getInstance().getAppList().orEmpty()
        params["dmaType"] = UserInformation.getInstance().getDMAStatus()
        params["customUserId"] = SDKInformation.getInstance().getSerialNumber()
        params["sdkVersion"] = SDKInformation.getInstance().getPlatformVersionCode()
        params["sdkVersionName"] = SDKInformation.getInstance().getPlatformVersionName()
        params["ptCode"] = SDKInformation.getInstance().getDataMap().getStringData("PTCODE")
        params["gameId"] = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID")
        params["gameCode"] = SDKInformation.getInstance().getDataMap().getStringData("GAMECODE")
        params["devicePlate"] = SDKInformation.getInstance().getDeviceBrand()
        params["isFirst"] = UserInformation.getInstance().getFirstRunFlag().toString()
        params["Isdblink"] = UserInformation.getInstance().getDeeplinkFlag().toString()
        params["deepLinkURL"] = UserInformation.getInstance().getDeepLinkURL()
        params["appLanguage"] = UserInformation.getInstance().getAppLanguage()
        params["peninkSdkVersion"] = FingerprintSdk.INSTANCE.version
        params["serverToken"] = getServerToken()
        params["clientFp"] = getClientFp()
        val key = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY")
        // Set before signing, so it is part of the signed fields.
        params["fullParamsSign"] = "1"
        // The signature is computed over every field set above, including fullParamsSign, and
        // added last. Any field added after this line is not covered by it.
        params["sign"] = SignUtils.encode(ParamSigner.sign(params, key))
        return params
    }

    /** 填充部分上报参数并签名 — 用于 RER 上报 */
    private fun fillPartialParams(params: MutableMap<String, String>): MutableMap<String, String> {
        // Carries fewer identity fields than fillFullParams but uses the same tokens and the same
        // signing step.
        params["gameId"] = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID")
        params["gameCode"] = SDKInformation.getInstance().getDataMap().getStringData("GAMECODE")
        params["peninkSdkVersion"] = FingerprintSdk.INSTANCE.version
        params["serverToken"] = getServerToken()
        params["clientFp"] = getClientFp()
        val key = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY")
        params["fullParamsSign"] = "1"
        params["sign"] = SignUtils.encode(ParamSigner.sign(params, key))
        return params
    }

    // endregion

    // region 指纹决策工具

    /**
     * 判定当前 fp 是否需要重新生成，决定本次是否重走远端上报
     *
     * 失效条件：
     * - oldFp / 历史 PenInkSDK 版本为空（从未生成过）→ 重新生成
     * - PenInkSDK 版本某一段高于历史版本，或版本解析失败 → 重新生成
     * - reportMode = [MODE_SKIP_REGEN]   → 直接复用
     * - reportMode = [MODE_FORCE_REGEN]  → 强制重新生成
     * - reportMode ∈ [REGEN_DAYS]        → 按天数周期回归（与 fpGeneratedTimestamp 比较）
     */
    private fun needGenNewFp(oldFp: String?, reportMode: Int): Boolean {
        // Checked before any version parsing. A never-generated fingerprint always regenerates,
        // whatever the report mode.
        if (oldFp.isNullOrEmpty() || getFpByPenInkVersion().isEmpty()) {
            LogHelper.w(LOG_TAG, "needGenNewFp oldFp or fpByPenInkVersion is empty!")
            return true
        }

        try {
            // check PenInkSDK upgrade
            val currPenInkSDKVersion = FingerprintSdk.INSTANCE.version
            // Compares dotted versions index by index. For example, stored "1.2.3" against current
            // "1.3.0" finds 2 < 3 at index 1 and returns true.
            val currPenInkNums = currPenInkSDKVersion.split(".")
            val oldPenInkNums = getFpByPenInkVersion().split(".")
            for ((index, oldPenInkNum) in oldPenInkNums.withIndex()) {
                // A part that is not an integer, or a current version with fewer parts than the
                // stored one, throws here and is caught below as "regenerate".
                if (oldPenInkNum.toInt() < currPenInkNums[index].toInt()) {
                    LogHelper.w(LOG_TAG, "needGenNewFp currPenInkSDKVersion = $currPenInkSDKVersion fpByPenInkVersion = ${getFpByPenInkVersion()}")
                    return true
                }
            }
        } catch (e: Exception) {
            LogHelper.e(LOG_TAG, "needGenNewFp error = ${e.message}")
            return true
        }

        // The mode checks apply only after the empty and version checks have not already returned
        // true.
        if (reportMode == MODE_SKIP_REGEN) return false
        if (reportMode == MODE_FORCE_REGEN) return true

        if (REGEN_DAYS.contains(reportMode)) {
            val currFpGeneratedTimestamp = System.currentTimeMillis()
            // The 24L makes the arithmetic Long. For mode 7, the limit is 604,800,000 ms, and a
            // reset timestamp of 0 always exceeds it.
            if (currFpGeneratedTimestamp - getFpGeneratedTimestamp() > reportMode * 24L * 60 * 60 * 1000) {
                LogHelper.w(LOG_TAG, "needGenNewFp fpGeneratedTimestamp = ${getFpGeneratedTimestamp()} currentTime = $currFpGeneratedTimestamp")
                return true
            }
        }

        // Modes outside the listed ones, such as 0 or 10, keep the existing fingerprint.
        return false
    }

    // endregion

    // region launchReport — 携带 Firebase ID、Integrity token 与 envr 的 RER 上报

    /** 在 IO 协程中采集 Firebase ID、Integrity token 与 envr 后上报 RER；异常只记录日志
     *  @param context   上报上下文
     *  @param url       RER 上报地址
     *  @param ext       额外上报字段；为 null 时新建
     */
    fun launchReport(context: Context, url: String, ext: MutableMap<String, Any>?) {
        // Returns at once. All work runs on an IO coroutine, and any exception inside is only
        // logged.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Assigning the field caches the hash for later calls to getOrComputeUserIdHash.
                customUserIdHash = getOrComputeUserIdHash()
                // Runs in sequence: the Firebase ID first, then the integrity token, with the user
                // hash as nonce.
                val firebaseId = fetchFirebaseId(context)
                val integrityToken = fetchIntegrityToken(context, customUserIdHash)
                // A non-null ext is filled in place, so the caller's map receives these entries.
                val params: MutableMap<String, Any> = ext ?: mutableMapOf()
                params["firebaseInstanceId"] = firebaseId
                params["nonce"] = customUserIdHash
                params["integrityToken"] = integrityToken
                // Uses the default publishValidatedSnapshot=false, so neither the snapshot nor
                // storage changes here. A null result simply adds no envr fields.
                val detected = awaitDetect(context)
                // Copies every detected key, including keys outside ENVR_KEYS, with bit 31 already
                // cleared on envr1 and envr2.
                detected?.let { map -> map.forEach { (k, v) -> params[k] = v } }
                sendRequest(context, url, fillPartialParams(RequestEntity.obtain(params)))
            } catch (e: Throwable) {
                LogHelper.e(LOG_TAG, "Exception-RER-message:${e.message}")
            }
        }
    }

    /** 发送 RER 上报请求 */
    private fun sendRequest(context: Context, url: String, params: MutableMap<String, String>) {
        val manager = NetRequestManager.getInstance()
        val message = NetRequestMessage.obtain()
        message.setContext(context)
        message.setRequestMethod(4)
        message.setUrl(url)
        message.setRequestParams(params)
        message.setCallback(RerReportCallback())
        // Enqueued asynchronously. The outcome is only logged by RerReportCallback and never
        // reaches the caller.
        manager.enqueueRequest(message)
    }

    /** 协程封装：挂起等待 FirebaseIdFetcher.fetch 的结果 */
    private suspend fun fetchFirebaseId(context: Context): String = suspendCoroutine { cont ->
        FirebaseIdFetcher.fetch(context, FirebaseIdCallback(cont))
    }

    /** 协程封装：挂起等待 IntegrityHelper.getIntegrityToken 的结果 */
    private suspend fun fetchIntegrityToken(context: Context, nonce: String): String = suspendCoroutine { cont ->
        IntegrityHelper.getIntegrityToken(context, nonce, IntegrityTokenCallback(cont))
    }

    /**
     * 加载 native 库并向 PenInkSDK 请求 envr 信息；失败时返回 null。
     */
    private suspend fun requestEnvRisk(context: Context): Map<String, String>? = suspendCancellableCoroutine { cont ->
        loadNativeLibrary()
        // Uses StabilityLevel.UNIQUE. EnvRiskCallback resumes the continuation, and a timeout in
        // awaitDetect cancels it.
        FingerprintSdk.INSTANCE.requestFingerprintInfo(context, Fingerprinter.Version.V_101, StabilityLevel.UNIQUE, EnvRiskCallback(cont))
    }

    /**
     * 取 envr 结果，由 [envRiskMutex] 守护：
     * - 已有缓存 → 直接返回缓存（需要时校验并持久化快照）；
     * - 首个调用者新建 [pendingDetect] 并执行 detect（含 [DETECT_TIMEOUT_MS] 超时），
     *   结果可用时写入缓存，否则保留旧缓存并返回 null；
     * - 其余调用者等待同一个 [pendingDetect] 的结果。
     */
    private suspend fun awaitDetect(context: Context, publishValidatedSnapshot: Boolean = false): Map<String, String>? {
        // These locals carry the decision out of the locked block, so slow work such as detect and
        // storage writes runs without holding envRiskMutex.
        var cached: Map<String, String>? = null
        var cachedPublished: Map<String, String>? = null
        var target: CompletableDeferred<Map<String, String>?>? = null
        var isFirst = false
        // The read, decide and modify steps on envRiskCache and pendingDetect happen under one
        // lock, so two callers cannot both become the first.
        envRiskMutex.withLock {
            val cache = envRiskCache
            if (cache != null) {
                cached = cache
                // Validating a cached map also sets envRiskLoaded and replaces the snapshot.
                if (publishValidatedSnapshot) cachedPublished = validateEnvRiskMap(cache)
            } else {
                val existing = pendingDetect
                if (existing != null) {
                    target = existing
                } else {
                    val created = CompletableDeferred<Map<String, String>?>()
                    pendingDetect = created
                    target = created
                    isFirst = true
                }
            }
        }
        val hit = cached
        if (hit != null) {
            // Persisting is storage I/O, so it runs after the lock is released.
            cachedPublished?.let { persistEnvRiskSnapshot(context, it) }
            return hit   // 命中缓存：不建 detect
        }
        val publishTarget = target ?: return null
        if (isFirst) {
            // 首次调用者：在锁外执行 detect
            var detected: Map<String, String>? = null
            var processed: Map<String, String>? = null
            var usable = false
            try {
                // Returns null on timeout and cancels requestEnvRisk, so a late SDK answer is
                // dropped.
                detected = withTimeoutOrNull(DETECT_TIMEOUT_MS) {
                    loadNativeLibrary()
                    requestEnvRisk(context)
                }
                processed = detected?.let { applyVerdictFlags(it) }
                // A map counts as usable only when at least one of the seven keys is decimal.
                usable = processed != null && isEnvRiskValid(processed)
            } catch (t: Throwable) {
                LogHelper.e(LOG_TAG, "awaitDetect detect error: $t")
            } finally {
                // The finally also runs on an exception or cancellation. Without it, pendingDetect
                // would stay set and joining callers would wait out their full timeout.
                val result = if (usable) processed else null
                val published = envRiskMutex.withLock {
                    var toPublish: Map<String, String>? = null
                    // 仅有至少一个合法 envr 字段时才替换 envRiskCache，否则保留原值
                    if (result != null) {
                        // envRiskCache is changed only on success. On failure it stays null, as it
                        // was when this detect started, so the next awaitDetect starts a fresh
                        // detect.
                        envRiskCache = result
                        if (publishValidatedSnapshot) toPublish = validateEnvRiskMap(result)
                    } else {
                        LogHelper.w(LOG_TAG, "awaitDetect detect fail, keep last envr. fields=${detected?.size}")
                    }
                    // Clearing and completing both happen under the lock, so every caller that
                    // picked up this deferred receives its result.
                    pendingDetect = null
                    if (!publishTarget.isCompleted) publishTarget.complete(result)
                    toPublish
                }
                published?.let { persistEnvRiskSnapshot(context, it) }
            }
            // The first caller returns its own result rather than reading the cache again.
            return if (usable) processed else null
        }
        // 复用者：等首次 detect 的共享结果
        val publishedEnvRisk = withTimeoutOrNull(DETECT_TIMEOUT_MS) { publishTarget.await() }
        if (!publishValidatedSnapshot || publishedEnvRisk == null) return publishedEnvRisk
        // validateEnvRiskMap writes the snapshot and envRiskLoaded, so it runs under the mutex
        // here too.
        val validated = envRiskMutex.withLock { validateEnvRiskMap(publishedEnvRisk) }
        persistEnvRiskSnapshot(context, validated)
        return publishedEnvRisk
    }

    /** 恢复已持久化的 envr 快照，并在 IO 协程中发起一次 detect */
    fun preloadEnvRisk(context: Context) {
        // Falls back to the given context only when applicationContext is null. The coroutine
        // below then keeps the application context.
        val appContext = context.applicationContext ?: context
        // The stored snapshot is restored synchronously, so getEnvRiskSnapshot has values before
        // the detect finishes.
        loadEnvRiskSnapshot(appContext)
        GlobalScope.launch(Dispatchers.IO) {
            // Passes true so that the cached or fresh result is validated into the snapshot and
            // persisted.
            awaitDetect(appContext, true)
        }
    }

    /**
     * 阻塞等待在飞的 detect 完成，最多 [timeoutMs] 毫秒；无在飞 detect 时立即返回。
     */
    @Throws(InterruptedException::class)
    fun awaitDetectBlocking(timeoutMs: Long) {
        // Zero or a negative value returns at once without blocking.
        if (timeoutMs <= 0L) return
        // Blocks the calling thread until the wait below ends.
        runBlocking<Unit> {
            // Reads pendingDetect under the mutex. When no detect is running, it returns at once
            // even if no detect has ever run.
            val deferred = envRiskMutex.withLock { pendingDetect } ?: return@runBlocking
            // The result is discarded. Callers read it afterwards through getFpToken,
            // getCachedToken or getEnvRiskSnapshot.
            withTimeoutOrNull(timeoutMs) { deferred.await() }
        }
    }

    /** PenInkSDK envr 请求回调 */
    private class EnvRiskCallback(
        private val cont: CancellableContinuation<Map<String, String>?>
    ) : FingerprintCallback<Map<String, String>> {
        /**
         * A failure resumes with null, which awaitDetect treats as not usable.
         */
        override fun onFailure(msg: String?) {
            LogHelper.w(LOG_TAG, "der fail msg = $msg")
            if (cont.isActive) cont.resume(null)
        }
        /**
         * The isActive check skips resuming after the awaitDetect timeout has already cancelled
         * the continuation.
         */
        override fun onSuccess(map: Map<String, String>?) {
            LogHelper.i(LOG_TAG, "der success")
            if (cont.isActive) cont.resume(map)
            else LogHelper.w(LOG_TAG, "der success but continuation inactive, drop")
        }
    }

    /** Firebase Installations ID 回调（单次性，封装为 suspendCoroutine 续接） */
    private class FirebaseIdCallback(
        private val cont: Continuation<String>
    ) : ResultCallback<String> {
        /**
         * Failure resumes with "", so launchReport continues and sends an empty
         * firebaseInstanceId.
         */
        override fun onFailed(code: Int, msg: String) {
            LogHelper.w(LOG_TAG, "getfi error msg:$msg code:$code")
            // A plain Continuation must be resumed exactly once, so this callback must be invoked
            // only once per fetch.
            cont.resume("")
        }
        override fun onSuccess(result: String?) {
            if (result.isNullOrEmpty()) {
                LogHelper.w(LOG_TAG, "getfi firebase return mull result!")
                cont.resume("")
            } else {
                LogHelper.i(LOG_TAG, "getfi id:$result")
                cont.resume(result)
            }
        }
    }

    /** Play Integrity token 回调（单次性，封装为 suspendCoroutine 续接） */
    private class IntegrityTokenCallback(
        private val cont: Continuation<String>
    ) : ResultCallback<String> {
        override fun onFailed(code: Int, msg: String) {
            // On failure, the error message is resumed as the token value and is then sent as
            // integrityToken.
            cont.resume(msg)
        }
        override fun onSuccess(result: String?) {
            if (result.isNullOrEmpty()) {
                LogHelper.w(LOG_TAG, "getIToken return null result!")
                cont.resume("")
            } else {
                LogHelper.i(LOG_TAG, "getIToken token received")
                cont.resume(result)
            }
        }
    }

    // endregion

    /** RER 上报网络回调 */
    private class RerReportCallback : SimpleCallback<JSONObject> {
        override fun callbackError(msg: String) {
            LogHelper.w(LOG_TAG, "rer net error msg = $msg")
        }
        override fun callbackSuccess(json: JSONObject?) {
            // When json is null, optInt yields null, which is not 1, so a null body is logged as a
            // failure.
            if (json?.optInt("result") == 1) {
                LogHelper.i(LOG_TAG, "rer report success!")
            } else {
                LogHelper.w(LOG_TAG, "rer report fail msg = ${json?.optString("msg")}")
            }
        }
    }



    // region reportFingerprint — 携带 dmaType 的 RER 上报入口

    /** 复用 [launchReport] 上报：携带 `dmaType` 字段 */
    private fun reportFingerprint(context: Context, url: String) {
        // Starts from a map that already holds dmaType. launchReport then adds its own fields to
        // it.
        launchReport(context, url, mutableMapOf("dmaType" to UserInformation.getInstance().getDMAStatus()))
    }

    // endregion

    // region fgr 指纹上报（reportMode 决定是否重复生成）

    fun getFingerprint(
        context: Context,
        fpUrl: String,
        envRiskUrl: String,
        reportMode: Int,
        succeedCallback: (String) -> Unit
    ) {
        // The library load is also attempted in each later step, and none of them fails when it is
        // missing.
        loadNativeLibrary()
        // Steps run strictly in order: the client fingerprint first, then the server token inside
        // its callback.
        resolveFingerprint(context, reportMode) { fp ->
            fetchFingerprintFromServer(context, reportMode, fpUrl) { serverFp ->
                succeedCallback(serverFp)
                // Runs only after succeedCallback. When the fgr path never calls back, no RER
                // report is sent for that call.
                reportFingerprint(context, envRiskUrl)
            }
        }
    }

    /**
     * 解析客户端 PenInkSDK fingerprint：
     * - 无需重新生成 → 直接复用缓存
     * - 否则调 PenInkSDK requestFingerprint 并缓存结果
     */
    private fun resolveFingerprint(context: Context, reportMode: Int, succeedCallback: (String) -> Unit) {
        loadNativeLibrary()
        // The client fingerprint uses the same stored version and timestamp as the server token,
        // so both usually make the same decision.
        if (!needGenNewFp(getClientFp(), reportMode)) {
            succeedCallback(getClientFp())
            return
        }
        // Uses StabilityLevel.STABLE. ClientFpCallback passes "" onward on failure, so the chain
        // still reaches the server step.
        FingerprintSdk.INSTANCE.requestFingerprint(context, Fingerprinter.Version.V_101, StabilityLevel.STABLE, ClientFpCallback(succeedCallback))
    }

    /**
     * 解析服务端 token：无需重新生成时复用本地 token 并直接回调；
     * 否则向 PenInkSDK 请求上报信息后走 fgr 上报
     */
    private fun fetchFingerprintFromServer(
        context: Context,
        reportMode: Int,
        fgrUrl: String,
        succeedCallback: (String) -> Unit
    ) {
        loadNativeLibrary()
        // Reusing the stored token skips requestReportInfo and any network call, and calls back
        // synchronously.
        if (!needGenNewFp(getServerToken(), reportMode)) {
            succeedCallback(getServerToken())
            return
        }
        // The map returned by requestReportInfo becomes the base of the fgr parameters.
        FingerprintSdk.INSTANCE.requestReportInfo(context, Fingerprinter.Version.V_101, StabilityLevel.UNIQUE, FpriCallback(context, fgrUrl, succeedCallback))
    }

    /** 发送 fgr 上报请求 */
    private fun sendFgrRequest(
        context: Context,
        url: String,
        params: MutableMap<String, String>,
        succeedCallback: (String) -> Unit
    ) {
        val manager = NetRequestManager.getInstance()
        val message = NetRequestMessage.obtain()
        message.setContext(context)
        message.setRequestMethod(4)
        message.setUrl(url)
        message.setRequestParams(params)
        message.setCallback(FgrCallback(succeedCallback))
        // Enqueued asynchronously. FgrCallback decides whether succeedCallback is ever invoked.
        manager.enqueueRequest(message)
    }

    /** 处理 fgr 响应：code 为 [SUCCESS_CODE] 时清空本地指纹，否则保存 serverToken 并回调 */
    private fun handleFgrResult(data: JSONObject?, succeedCallback: (String) -> Unit) {
        // Reached only when the outer result was 1. Data code 200 resets everything and skips the
        // callback, so the next run regenerates because the version is empty.
        if (data != null && data.optInt("code") == SUCCESS_CODE) {
            LogHelper.w(LOG_TAG, "fgr reset fp!")
            resetFingerprint()
        } else {
            // Null data, or data without the field, stores "" as the token.
            setServerToken(data?.optString("serverToken") ?: "")
            // Records the version and time so later needGenNewFp calls can detect an SDK upgrade
            // or an expired day count.
            setFpByPenInkVersion(FingerprintSdk.INSTANCE.version)
            setFpGeneratedTimestamp(System.currentTimeMillis())
            succeedCallback(getServerToken())
        }
    }

    /** 客户端 fingerprint 回调：失败时回调空串 */
    private class ClientFpCallback(
        private val succeedCallback: (String) -> Unit
    ) : FingerprintCallback<String> {
        /**
         * Failure passes "" as the fingerprint and leaves the stored client fingerprint untouched.
         */
        override fun onFailure(msg: String?) {
            LogHelper.w(LOG_TAG, "getCFP fail msg = $msg")
            succeedCallback("")
        }
        /**
         * Persists before the callback, so the next step already sees the new value through
         * getClientFp.
         */
        override fun onSuccess(result: String) {
            setClientFp(result)
            succeedCallback(result)
        }
    }

    /** 上报信息回调：成功后填充完整参数走 fgr 上报，失败时清空本地指纹 */
    private class FpriCallback(
        private val context: Context,
        private val url: String,
        private val succeedCallback: (String) -> Unit
    ) : FingerprintCallback<Map<String, String>> {
        /**
         * Failure clears all local fingerprint state and never calls succeedCallback, which ends
         * the getFingerprint chain.
         */
        override fun onFailure(msg: String?) {
            resetFingerprint()
            LogHelper.w(LOG_TAG, "getFPRI fail msg = $msg")
        }
        override fun onSuccess(result: Map<String, String>) {
            // toMutableMap copies the SDK result, and fillFullParams then adds the identity fields
            // and the signature to that copy.
            sendFgrRequest(context, url, fillFullParams(result.toMutableMap()), succeedCallback)
        }
    }

    /** fgr 上报网络回调 */
    private class FgrCallback(
        private val succeedCallback: (String) -> Unit
    ) : SimpleCallback<JSONObject> {
        /**
         * A network error is only logged, so the caller's callback is never invoked for this
         * attempt.
         */
        override fun callbackError(msg: String) {
            LogHelper.w(LOG_TAG, "fgr net error msg = $msg")
        }
        override fun callbackSuccess(json: JSONObject?) {
            // Only result == 1 reaches handleFgrResult. Any other body ends the chain without a
            // callback.
            if (json != null && json.optInt("result") == 1) {
                LogHelper.i(LOG_TAG, "fgr success!")
                handleFgrResult(json.optJSONObject("data"), succeedCallback)
            } else {
                LogHelper.w(LOG_TAG, "fgr fail msg = ${json?.optString("msg")}")
            }
        }
    }

    // endregion
}
