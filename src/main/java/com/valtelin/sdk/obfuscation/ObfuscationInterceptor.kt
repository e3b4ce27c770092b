package com.valtelin.sdk.obfuscation

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.net.encrypt.utils.NetEncryptUtils
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.network.encrypt.EncryptionRules
import com.valtelin.sdk.network.encrypt.SignedUrlFilter
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.Random
import java.util.UUID

/**
 * Keeps no fields, so each intercept call works only on its own locals and a fresh Random.
 */
class ObfuscationInterceptor() : Interceptor {
    companion object {
        private const val LOG_TAG = "ObfuscationInterceptor"
        /**
         * Every generated name begins with this prefix. Standard names add a bucket digit 1, 2 or
         * 3; copied pairs add the original key with its first character uppercased.
         */
        private const val PARAM_PREFIX = "0bf"
        /**
         * A form field with exactly this name makes intercept send the body without padding.
         */
        const val FULL_PARAMS_SIGN_KEY = "fullParamsSign"
        /**
         * Together with MAX_EXTRA_PARAMS, this bounds the padding count at 6 to 15 in both
         * generators.
         */
        private const val MIN_STANDARD_PARAMS = 6
        private const val MAX_EXTRA_PARAMS = 15
        /**
         * This is the share of short-valued original pairs that generateFullParams copies under
         * new names, rounded down: 10 pairs give 3, and 3 pairs give 0.
         */
        private const val KEEP_RATIO = 0.3f
        /**
         * Original values longer than this are never copied.
         */
        private const val MAX_VALUE_LENGTH = 50
        /**
         * generateRandomAlphanumeric spans MIN_RANDOM_LENGTH to RANDOM_HEX_LENGTH, so 8 to 32
         * characters; half of RANDOM_HEX_LENGTH, 16, is the UUID cut in generateShortUuid.
         */
        private const val MIN_RANDOM_LENGTH = 8
        private const val RANDOM_HEX_LENGTH = 32

        /**
         * Holds 68 distinct names: 24 in bucket 1, 24 in bucket 2 and 20 in bucket 3. Each pick
         * shuffles this list and takes from the front, so one request never gets the same standard
         * name twice.
         */
        private val STANDARD_PARAM_NAMES = arrayOf(
            // ===== 运行配置类 =====
            PARAM_PREFIX + "1" + "CacheSize",
            PARAM_PREFIX + "1" + "SessionTimeout",
            PARAM_PREFIX + "1" + "ClientConfig",
            PARAM_PREFIX + "1" + "DeviceConfig",
            PARAM_PREFIX + "1" + "AppSettings",
            PARAM_PREFIX + "1" + "BuildConfig",
            PARAM_PREFIX + "1" + "PlatformConfig",
            PARAM_PREFIX + "1" + "RequestConfig",
            PARAM_PREFIX + "1" + "TimeoutMs",
            PARAM_PREFIX + "1" + "UserSettings",
            PARAM_PREFIX + "1" + "LocaleConfig",
            PARAM_PREFIX + "1" + "TimezoneConfig",
            PARAM_PREFIX + "1" + "NetworkConfig",
            PARAM_PREFIX + "1" + "SecurityConfig",
            PARAM_PREFIX + "1" + "DisplayConfig",
            PARAM_PREFIX + "1" + "AudioConfig",
            PARAM_PREFIX + "1" + "VideoConfig",
            PARAM_PREFIX + "1" + "MemoryConfig",
            PARAM_PREFIX + "1" + "StorageConfig",
            PARAM_PREFIX + "1" + "ThreadConfig",
            PARAM_PREFIX + "1" + "PoolSize",
            PARAM_PREFIX + "1" + "BufferSize",
            PARAM_PREFIX + "1" + "RetryCount",
            PARAM_PREFIX + "1" + "MaxConnections",
            // ===== 性能监控类 =====
            PARAM_PREFIX + "2" + "PerformanceId",
            PARAM_PREFIX + "2" + "MetricData",
            PARAM_PREFIX + "2" + "MonitorInfo",
            PARAM_PREFIX + "2" + "BenchmarkId",
            PARAM_PREFIX + "2" + "StatsCacheKey",
            PARAM_PREFIX + "2" + "PerfTracker",
            PARAM_PREFIX + "2" + "MonitorData",
            PARAM_PREFIX + "2" + "MetricTracker",
            PARAM_PREFIX + "2" + "StatsCollector",
            PARAM_PREFIX + "2" + "PerfMonitor",
            PARAM_PREFIX + "2" + "MetricCollector",
            PARAM_PREFIX + "2" + "BenchmarkData",
            PARAM_PREFIX + "2" + "CpuUsage",
            PARAM_PREFIX + "2" + "MemoryUsage",
            PARAM_PREFIX + "2" + "NetworkLatency",
            PARAM_PREFIX + "2" + "DiskIo",
            PARAM_PREFIX + "2" + "GpuLoad",
            PARAM_PREFIX + "2" + "FpsCounter",
            PARAM_PREFIX + "2" + "LoadTime",
            PARAM_PREFIX + "2" + "ResponseTime",
            PARAM_PREFIX + "2" + "ThroughputMbps",
            PARAM_PREFIX + "2" + "ConcurrentUsers",
            PARAM_PREFIX + "2" + "ErrorRate",
            PARAM_PREFIX + "2" + "SuccessRate",
            // ===== 开发调试类 =====
            PARAM_PREFIX + "3" + "DebugId",
            PARAM_PREFIX + "3" + "LogLevel",
            PARAM_PREFIX + "3" + "DiagnosticInfo",
            PARAM_PREFIX + "3" + "AnalyticsId",
            PARAM_PREFIX + "3" + "DebugSession",
            PARAM_PREFIX + "3" + "LogTracker",
            PARAM_PREFIX + "3" + "DiagnosticData",
            PARAM_PREFIX + "3" + "AnalyticsData",
            PARAM_PREFIX + "3" + "TraceLevel",
            PARAM_PREFIX + "3" + "VerboseMode",
            PARAM_PREFIX + "3" + "ProfilerEnabled",
            PARAM_PREFIX + "3" + "BreakpointId",
            PARAM_PREFIX + "3" + "CallStack",
            PARAM_PREFIX + "3" + "ExceptionTrace",
            PARAM_PREFIX + "3" + "MemoryDump",
            PARAM_PREFIX + "3" + "ThreadDump",
            PARAM_PREFIX + "3" + "HeapSnapshot",
            PARAM_PREFIX + "3" + "CrashReport",
            PARAM_PREFIX + "3" + "ErrorCode",
            PARAM_PREFIX + "3" + "StatusCode"
        )
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response  {
        var request = chain.request()
        val context = LAASGlobalApplicationProxy.getContext()

        // The setting is read again for each request, and any failure there counts as disabled.
        if (!ObfuscationConfig.isObfuscationEnabled(context)) {
            LogHelper.d(LOG_TAG, "obfuscation disabled by config")
            return chain.proceed(request)
        }

        val method = request.method
        // Only POST bodies are touched; every other method passes through as is.
        if (method != "POST") {
            return chain.proceed(request)
        }
        val body = request.body
        // Multipart, JSON and any other body type go on unchanged through the final proceed.
        if (body is FormBody) {
            try {
                // Pairs are copied in body order using OkHttp's decoded names and values, and
                // FormBody.Builder encodes them again when they are re-added.
                val originalParams: MutableList<Pair<String, String>> = ArrayList<Pair<String, String>>()
                val originalSize = body.size
                var hasFullParamsSign = false
                for (i in 0..<originalSize) {
                    val name = body.name(i)
                    originalParams.add(Pair(name, body.value(i)))
                    if (name == FULL_PARAMS_SIGN_KEY) {
                        hasFullParamsSign = true
                    }
                }
                val url = request.url.toString()
                val method = request.method
                val params = NetEncryptUtils.requestBodyToMap(request.body)
                // The body map decides whether padding is skipped; the header-based isV2Encrypted
                // below only chooses which generator runs.
                val isSignedUrl = SignedUrlFilter.shouldSign(url, method, params)
                val isV2Encrypted = EncryptionRules.shouldEncrypt(url, method,request.headers.toMap())
                // 如果已经存在fullParamsSign或为签名地址，直接放行
                if (hasFullParamsSign || isSignedUrl) {
                    LogHelper.d(LOG_TAG, "full params sign or V2 Encrypted request，skip: " + request.url)
                    // Even the skip path rebuilds the body from the same pairs, so what is sent is
                    // a fresh FormBody with the same content.
                    val builder = FormBody.Builder()
                    for (pair in originalParams) {
                        builder.add(pair.first, pair.second)
                    }
                    request = request.newBuilder()
                        .post(builder.build())
                        .build()
                    return chain.proceed(request)
                }
                // 根据请求类型生成不同的随机参数
                val generatedParams = if (isV2Encrypted) {
                    // V2 加密请求：生成标准参数
                    generateStandardParams(request)
                } else {
                    // 普通请求：保留部分参数 + 生成随机参数
                    generateFullParams(request, originalParams)
                }
                // 构建请求体，添加所有参数
                val newBodyBuilder = FormBody.Builder()
                // 先添加原有参数
                for (pair in originalParams) {
                    // Originals go first and are never removed or renamed, so the server still
                    // receives every real field; generated pairs only follow them.
                    newBodyBuilder.add(pair.first, pair.second)
                }
                // 再添加随机生成的参数
                for (pair in generatedParams) {
                    newBodyBuilder.add(pair.first, pair.second)
                }
                request = request.newBuilder()
                    .post(newBodyBuilder.build())
                    .build()
                LogHelper.d(LOG_TAG, "add params to request: " + request.url + ", count: " + generatedParams.size)
            } catch (e: IOException) {
                // The skip branch's send failed; passed on, so the POST is not sent a second time.
                throw e
            } catch (e: Exception) {
                // On any other failure the request is sent unchanged, without any generated pairs.
                LogHelper.e(LOG_TAG, "add params failed: " + e.message)
            }
            // This is reached after padding and after a non-IO failure. In the failure case,
            // request holds whichever body was last assigned, which is the original one if the
            // failure came before the rebuild.
            return chain.proceed(request)
        }
        return chain.proceed(request)
    }

    /**
     * 生成标准参数
     * - 只生成标准参数
     * - 参数名匹配业务场景（运行配置、性能、调试等）
     * - 参数数量 6-15 个
     * - 不保留原始业务参数
     */
    private fun generateStandardParams(request: Request): List<Pair<String, String>> {
        val random = Random()
        val timestamp = System.currentTimeMillis()
        val url = request.url.toString()
        // nextInt(10) gives 0 to 9, so count is 6 to 15, always below the 68 available names. Each
        // name is filled by generateValueForParam using the same url and timestamp.
        val count =
            MIN_STANDARD_PARAMS + random.nextInt(10)
        val result: MutableList<Pair<String, String>> =
            ArrayList<Pair<String, String>>()
        // The original pairs are not read here; intercept still sends them in front.
        val selectedParams = STANDARD_PARAM_NAMES.toList().shuffled()
        for (paramName in selectedParams.take(count)) {
            result.add(Pair(paramName, generateValueForParam(paramName,  url, timestamp, random)))
        }
        LogHelper.d(LOG_TAG, "generate " + result.size + " standard params.")
        return result
    }

    /**
     * 生成补充参数（用于普通请求）
     * - 过滤 value 过长的参数
     * - 保留部分原始参数（按比例）
     * - 生成标准参数
     */
    private fun generateFullParams(
        request: Request,
        originalParams: MutableList<Pair<String, String>>
    ): List<Pair<String, String>> {
        // Worked example: 12 original pairs, 2 of them with values over 50 chars, leave 10
        // filtered pairs. keepCount is (10 × 0.3).toInt() = 3. If totalFinalCount draws 8, then
        // actualKeepCount = 3 and standardCount = 5, so 8 pairs are returned. With 40 filtered
        // pairs, keepCount is 12; a draw of 6 caps actualKeepCount at 6, and standardCount becomes
        // 0, which is why the standard block checks standardCount > 0.
        val random = Random()
        val timestamp = System.currentTimeMillis()
        val url = request.url.toString()

        // 1. 过滤掉 value 过长的参数
        val filteredParams = originalParams.filter { it.second.length <= MAX_VALUE_LENGTH }

        // 2. 计算保留参数数量（按过滤后参数的一定比例）
        val keepCount = (filteredParams.size * KEEP_RATIO).toInt()

        // 确定最终总数量（至少6个，最多15个）
        val totalFinalCount = MIN_STANDARD_PARAMS + random.nextInt(MAX_EXTRA_PARAMS - MIN_STANDARD_PARAMS + 1)

        // 标准参数数量 = 总数 - 保留参数数量
        val standardCount = totalFinalCount - minOf(keepCount, minOf(totalFinalCount, filteredParams.size))

        // 保留参数的实际数量（不超过总数量和过滤后参数数量）
        val actualKeepCount = minOf(keepCount, minOf(totalFinalCount, filteredParams.size))

        val result: MutableList<Pair<String, String>> = ArrayList()

        // 3. 生成标准参数
        if (standardCount > 0) {
            // In the result, standard names come first and copied pairs after.
            val selectedParams = STANDARD_PARAM_NAMES.toList().shuffled().take(standardCount)
            for (paramName in selectedParams) {
                result.add(Pair(paramName, generateValueForParam(paramName, url, timestamp, random)))
            }
        }

        // 4. 保留过滤后的参数（加 0bf 前缀混淆）
        if (actualKeepCount > 0 && filteredParams.isNotEmpty()) {
            // Copies are drawn at random from the filtered pairs, while the originals stay in the
            // body unchanged, so a copied value is sent twice. Duplicate original keys can yield
            // duplicate copied names.
            val keptParams = filteredParams.shuffled().take(actualKeepCount)
            for ((key, value) in keptParams) {
                // Each copy keeps its value and is named PARAM_PREFIX plus the key with its first
                // character uppercased, so userId becomes PARAM_PREFIX + "UserId". These names
                // carry no bucket digit and do not go through generateValueForParam.
                result.add(Pair(PARAM_PREFIX + key.replaceFirstChar { it.uppercase() }, value))
            }
        }

        // The log labels copied pairs as fake and counts dropped long values as filtered.
        LogHelper.d(LOG_TAG, "generate ${result.size} full params " +
                "(standard:$standardCount, fake:$actualKeepCount, " +
                "filtered:${originalParams.size - filteredParams.size})")
        return result
    }

    /**
     * Dispatch is on PARAM_PREFIX plus the bucket digit; a name with no known digit gets a random
     * alphanumeric value.
     */
    private fun generateValueForParam(paramName: String, url: String, timestamp: Long, random: Random): String {
        return when {
            paramName.startsWith(PARAM_PREFIX + "1") -> generateBucket1Value(paramName, url, timestamp, random)
            paramName.startsWith(PARAM_PREFIX + "2") -> generateBucket2Value(paramName, url, timestamp, random)
            paramName.startsWith(PARAM_PREFIX + "3") -> generateBucket3Value(paramName, url, timestamp, random)
            else -> generateRandomAlphanumeric(random)
        }
    }

    private fun generateRandomAlphanumeric(random: Random): String {
        val allChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        // 生成合理长度的参数值（8-32字符）
        val length = MIN_RANDOM_LENGTH + random.nextInt(RANDOM_HEX_LENGTH - MIN_RANDOM_LENGTH + 1)
        // The length is 8 + nextInt(25), so 8 to 32 characters, each drawn from the 62 letters and
        // digits.
        return (1..length)
            .map { allChars[random.nextInt(allChars.length)] }
            .joinToString("")
    }

    private fun generateShortUuid(random: Random): String {
        // Keeps the first 16 of the 32 hex digits of a random UUID.
        return UUID.randomUUID().toString().replace("-", "").substring(0, RANDOM_HEX_LENGTH / 2)
    }

    // ===== 运行配置类的 Value 生成 =====
    private fun generateBucket1Value(paramName: String, url: String, timestamp: Long, random: Random): String {
        // Suffixes are tested with endsWith in this order. Bucket 1 names without a listed suffix,
        // such as MemoryConfig or RetryCount, get a random alphanumeric string.
        return when {
            paramName.endsWith("TimeoutMs") -> generateTimestampJitter(timestamp, random)
            // 1024 plus 0 to 7167 gives 1024 to 8191.
            paramName.endsWith("CacheSize") -> (1024 + random.nextInt(7168)).toString()
            paramName.endsWith("ClientConfig") -> generateClientVersion(random)
            paramName.endsWith("DeviceConfig") -> generateShortUuid(random)
            // 300 plus 0 to 3299 gives 300 to 3599.
            paramName.endsWith("SessionTimeout") -> (300 + random.nextInt(3300)).toString()
            paramName.endsWith("RequestConfig") -> generateRequestId(url, timestamp, random)
            else -> generateRandomAlphanumeric(random)
        }
    }

    private fun generateClientVersion(random: Random): String {
        val versions = arrayOf("1.2.3", "2.4.6", "3.1.0", "4.0.1", "5.2.8")
        val version = versions[random.nextInt(versions.size)]
        // An example result is client_3.1.0_417; the suffix runs 0 to 998.
        return "client_${version}_${random.nextInt(999)}"
    }

    private fun generateTimestampJitter(timestamp: Long, random: Random): String {
        // 在原始时间戳基础上微调 ±150秒
        val jitter = random.nextInt(300000) - 150000
        // nextInt(300000) - 150000 gives -150000 to 149999 ms, so the result is a millisecond
        // timestamp within about 150 seconds of the request time.
        return (timestamp + jitter).toString()
    }

    private fun generateRequestId(url: String, timestamp: Long, random: Random): String {
        val input = "req_${url}_${timestamp}_${random.nextInt(99999)}"
        // Mixing the url, the request timestamp and a 0 to 99998 draw makes calls on the same
        // request differ; only the first 12 characters of the hash are sent.
        return SignUtil.hash(input).substring(0, 12)
    }

    // ===== 性能监控类的 Value 生成 =====
    private fun generateBucket2Value(paramName: String, url: String, timestamp: Long, random: Random): String {
        // Only the six suffixes below get shaped values; other bucket 2 names, such as CpuUsage or
        // BenchmarkData, fall back to random alphanumerics.
        return when {
            // 监控 ID 类
            paramName.endsWith("PerformanceId") -> generateTraceId(random)
            paramName.endsWith("MonitorInfo") -> generateTraceHash(url, timestamp, random)
            paramName.endsWith("BenchmarkId") -> generateTraceId(random)

            // 监控器类
            paramName.endsWith("PerfTracker") -> generatePerfMetricValue(random)
            paramName.endsWith("MetricTracker") -> generatePerfMetricValue(random)

            // 数据类
            paramName.endsWith("MetricData") -> generateTraceHash(url, timestamp, random)

            else -> generateRandomAlphanumeric(random)
        }
    }

    private fun generateTraceId(random: Random): String {
        // Produces trace_ followed by 16 hex digits from a fresh UUID.
        return "trace_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16)
    }

    private fun generatePerfMetricValue(random: Random): String {
        val metrics = arrayOf("fps", "cpu", "mem", "net", "gpu")
        // The numeric part runs 1 to 99, giving values such as cpu42.
        val value = random.nextInt(99) + 1
        return "${metrics[random.nextInt(metrics.size)]}${value}"
    }

    private fun generateTraceHash(url: String, timestamp: Long, random: Random): String {
        // Hashes the url's hashCode rather than the url text, together with the timestamp and a 0
        // to 99998 draw, and keeps 16 characters of the hash.
        val input = "trace_${url.hashCode()}_${timestamp}_${random.nextInt(99999)}"
        return SignUtil.hash(input).substring(0, 16)
    }

    // ===== 开发调试类的 Value 生成 =====
    private fun generateBucket3Value(paramName: String, url: String, timestamp: Long, random: Random): String {
        // TraceLevel does not end with LogLevel, so it gets a random string like the other
        // unlisted bucket 3 names.
        return when {
            // 调试 ID 类
            paramName.endsWith("DebugId") -> generateTraceId(random)
            paramName.endsWith("AnalyticsId") -> generateTraceId(random)

            // 日志类
            paramName.endsWith("LogLevel") -> {
                val levels = arrayOf("INFO", "DEBUG", "WARN", "ERROR")
                levels[random.nextInt(levels.size)]
            }
            paramName.endsWith("DiagnosticInfo") -> generateGameScenario(random)

            // 分析数据类
            paramName.endsWith("AnalyticsData") -> generateGameScenario(random)

            else -> generateRandomAlphanumeric(random)
        }
    }

    private fun generateGameScenario(random: Random): String {
        val scenarios = arrayOf("action", "rpg", "strategy", "casual", "puzzle")
        val scenario = scenarios[random.nextInt(scenarios.size)]
        // The session part runs 0 to 9998, giving values such as rpg_1234.
        val sessionId = random.nextInt(9999)
        return "${scenario}_${sessionId}"
    }
}
