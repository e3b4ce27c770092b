package com.valtelin.sdk.netlatency

import com.valtelin.sdk.common.log.LogHelper
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

/**
 * Runs the system ping command against one host and hands its whole output to the listener.
 *
 * @param listener receives the output, or null when the command could not run
 * @param count    echo requests sent per ping
 * @param interval seconds between two requests
 */
class PingTask @JvmOverloads constructor(
    private val listener: NetPingListener,
    private val count: Int,
    private val interval: Float = 0.2F
) {

    interface NetPingListener {
        fun OnNetPingFinished(log: String?)
    }

    /**
     * @param host  host name or address
     * @param ipv6  use ping6
     * @param async run on a new thread instead of the caller's
     */
    fun ping(host: String, ipv6: Boolean, async: Boolean) {
        if (async) {
            Thread({ listener.OnNetPingFinished(execPing(host, ipv6)) }, "PingTask").start()
        } else {
            listener.OnNetPingFinished(execPing(host, ipv6))
        }
    }

    private fun execPing(host: String, ipv6: Boolean): String? {
        if (host.isEmpty()) {
            return null
        }
        val command = listOf(
            if (ipv6) "ping6" else "ping",
            "-c", count.toString(),
            "-i", String.format(Locale.US, "%.1f", interval),
            "-W", TIMEOUT_SECONDS.toString(),
            host
        )
        var process: Process? = null
        return try {
            process = ProcessBuilder(command).redirectErrorStream(true).start()
            val output = StringBuilder()
            BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                var line = reader.readLine()
                while (line != null) {
                    output.append(line).append("\n")
                    line = reader.readLine()
                }
            }
            process.waitFor()
            output.toString()
        } catch (e: Exception) {
            LogHelper.e(TAG, "ping $host failed: ${e.message}")
            null
        } finally {
            process?.destroy()
        }
    }

    companion object {
        private const val TAG = "PingTask"
        private const val TIMEOUT_SECONDS = 2
    }
}
