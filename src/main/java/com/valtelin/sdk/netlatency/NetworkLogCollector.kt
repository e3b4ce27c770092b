/*
 * Gathers PingManager log lines into a buffer while the rest of the interceptor chain runs, then
 * appends them to the chain's log. Listener registration and initialization run concurrently with
 * proceed(), and the buffer is cleared after each use.
 */
package com.valtelin.sdk.netlatency

import com.valtelin.sdk.diagnosis.Interceptor as Interceptor2
import kotlinx.coroutines.async

class NetworkLogCollector : Interceptor2, PingManager.PingLogListener {
    private val buffer = StringBuilder(256)

    override suspend fun intercept(chain: Interceptor2.Chain) {

        // 启动生成日志
        val deferred = chain.scope.async {
            PingManager.setLogListener(this@NetworkLogCollector)
            PingManager.initialize(chain.applicationContext)
        }

        // 继续执行链
        chain.proceed()

        // 等待生成日志任务完成
        deferred.await()

        // 添加日志
        chain.logInfo.append(buffer)

        // 清理缓存
        buffer.clear()
    }

    override fun onPingLog(log: String) {
        buffer.append(log).append("\n")
    }

}
