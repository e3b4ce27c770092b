/*
 * OkHttp interceptor that logs each call's request, response or failure, tagging all lines with a
 * six-character id so they can be paired. intercept logs the request, proceeds, then logs the
 * response, or logs the failure and rethrows. Bodies are read from copies or peeked buffers, so
 * the real request and response stay usable. Only printable, non-stream, non-multipart text is
 * printed, and every line goes through logChunked.
 */
package com.valtelin.sdk.network.log

import android.text.TextUtils
import android.util.Log
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.util.CommonUtils
import java.io.EOFException
import java.nio.charset.Charset
import java.util.TreeSet
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern
import okhttp3.Connection
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.promisesBody
import okio.Buffer
import okio.GzipSource

class LogInterceptor : Interceptor {

    private val tag = "LAASGlobalOkHttp"
    private val maxChunkSize = 3000
    private val chunkMarker = "#\$@#"

    private val charset: Charset = Charset.forName("UTF-8")

    @Volatile
    private var ignoredKeys: Set<String> = emptySet()

    /**
     * The start time is part of the digest, so repeated calls to the same URL get different ids.
     */
    private fun buildRequestId(request: Request, startNs: Long): String {
        return SignUtil.digest(request.url.toString() + startNs).substring(0, 6)
    }

    /**
     * Blanks the value after every loginPwd= parameter, e.g. "a=1&loginPwd=xyz" becomes
     * "a=1&loginPwd=". Empty values are skipped, and replace clears every identical occurrence at
     * once.
     */
    private fun maskLoginPwd(bodyString: String): String {
        val pattern = Pattern.compile("loginPwd=([^&]*)")
        var result = bodyString
        val matcher: Matcher = pattern.matcher(bodyString)
        while (matcher.find()) {
            val group = matcher.group(1)
            if (TextUtils.isEmpty(group)) continue
            val original = "loginPwd=$group"
            val replacement = "loginPwd="
            result = result.replace(original, replacement)
        }
        return result
    }

    /**
     * Builds a new case-insensitive set and swaps the volatile reference, so a reader never sees a
     * set while it is being changed.
     */
    fun addIgnoredKey(name: String) {
        val newSet = TreeSet(String.CASE_INSENSITIVE_ORDER)
        newSet.addAll(ignoredKeys)
        newSet.add(name)
        ignoredKeys = newSet
    }

    override fun intercept(chain: okhttp3.Interceptor.Chain): Response {
        val request: Request = chain.request()
        val startNs = System.nanoTime()
        val requestId = buildRequestId(request, startNs)

        return try {
            val url = request.url.toString()
            // Calls whose URL contains webview_op/pull get no request or response line, but their
            // failures are still logged.
            if (!url.contains("webview_op/pull"))
                logRequest(request, requestId, chain.connection())

            val response = chain.proceed(request)
            if (!url.contains("webview_op/pull"))
                logResponse(
                    response,
                    requestId,
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
                )
            response
        } catch (e: Exception) {
            logFailure(request, requestId, chain.connection(), e)
            throw e
        }
    }

    private fun logRequest(request: Request, requestId: String, connection: Connection?) {
        val body = request.body
        val sb = StringBuilder("RVRequest rid:")
            .append(requestId)
            .append(" url:")
            .append(request.url)
            .append(" params:")

        // Bodies whose content encoding is neither identity nor gzip are not printed; only the rid
        // and url line is logged.
        if (body != null && !hasOtherEncoding(request.headers)) {
            val isMultipart =
                request.header("Content-Type")?.contains("multipart/form-data") == true

            // multipart requests are not logged at all
            if (isMultipart) return

            val buffer = Buffer()
            // Serializes the body into a separate buffer, which leaves the request body itself for
            // the real call.
            body.writeTo(buffer)

            var charset = this.charset
            val contentType = body.contentType()
            val isStreamOrMultipart = isStreamOrMultipart(contentType)
            contentType?.let { charset = it.charset(this.charset)!! }

            if (isPrintableBody(buffer) && !isStreamOrMultipart) {
                var params = buffer.readString(charset)
                try {
                    params = maskLoginPwd(params)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                sb.append(params)
            }
        }

        logChunked(sb.toString())
    }

    private fun logResponse(response: Response, requestId: String, tookMs: Long): Response {
        val newResponse = response.newBuilder().build()
        val body = newResponse.body!!
        val contentLength = body.contentLength()

        val sb = StringBuilder("RVResponseOK rid:")
            .append(requestId)
            .append(" url:")
            .append(newResponse.request.url)
            .append(" params:")

        if (newResponse.promisesBody() && !hasOtherEncoding(newResponse.headers)) {
            val headers = newResponse.headers
            val source = body.source()
            // Loads the whole body into the source's buffer without consuming it, so the caller
            // can still read every byte afterwards.
            source.request(Long.MAX_VALUE)
            var buffer = source.buffer

            if ("gzip".equals(headers["Content-Encoding"], true)) {
                // Decompresses a clone, so the compressed bytes in the source buffer stay unread
                // for the caller; the gzip stream is closed on both paths.
                val gzippedSource = GzipSource(buffer.clone())
                try {
                    buffer = Buffer()
                    buffer.writeAll(gzippedSource)
                } catch (e: Throwable) {
                    gzippedSource.close()
                    throw e
                }
                gzippedSource.close()
            }

            var charset = this.charset
            val contentType = body.contentType()
            val isStreamOrMultipart = isStreamOrMultipart(contentType)
            contentType?.let { charset = it.charset(this.charset)!! }

            // A declared length of 0 skips the text, while -1 (unknown length) still prints. The
            // clone is read so the buffer keeps its bytes.
            if (isPrintableBody(buffer) && !isStreamOrMultipart && contentLength != 0L) {
                sb.append(buffer.clone().readString(charset))
            }
        }

        logChunked(sb.toString())
        return response
    }

    private fun logFailure(request: Request, requestId: String, connection: Connection?, e: Exception) {
        val sb = StringBuilder("RVResponseFailed rid:")
            .append(requestId)
            .append(" url:")
            .append(request.url.toString())
            .append(" msg:")
            .append(e.toString())
        logChunked(sb.toString())
    }

    /**
     * Samples at most 64 bytes and 16 code points; any control character that is not whitespace
     * marks the body as binary. A multi-byte character cut at the 64-byte limit raises
     * EOFException and also counts as binary.
     */
    fun isPrintableBody(buffer: Buffer): Boolean {
        return try {
            val prefix = Buffer()
            val byteCount = if (buffer.size < 64L) buffer.size else 64L
            buffer.copyTo(prefix, 0, byteCount)

            for (i in 0 until 16) {
                if (prefix.exhausted()) break
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            true
        } catch (_: EOFException) {
            false
        }
    }

    /**
     * Plain substring test on the media type text, so both application/octet-stream and a
     * multipart/form-data type with a boundary parameter match.
     */
    fun isStreamOrMultipart(mediaType: MediaType?): Boolean {
        return mediaType != null &&
                (mediaType.toString().contains("stream") ||
                        mediaType.toString().contains("multipart/form-data"))
    }

    /**
     * A missing header, identity and gzip are readable; any other value, such as br, is not.
     */
    private fun hasOtherEncoding(headers: Headers): Boolean {
        val enc = headers["Content-Encoding"]
        return enc != null &&
                !enc.equals("identity", true) &&
                !enc.equals("gzip", true)
    }

    /**
     * Messages shorter than 3000 characters are logged as they are. Longer ones are cut into
     * 3000-character pieces, each laid out as marker-text-index-total-sign-marker, with one sign
     * shared by all pieces. For 7000 characters: chunks = 2 and totalChunks = 3, so pieces 1/3 and
     * 2/3 are full and 3/3 holds 1000 characters. For 6000 characters, nothing is left over and no
     * third piece is sent.
     */
    private fun logChunked(msg: String) {
        val length = msg.length
        val chunks = length / maxChunkSize

        if (chunks > 0) {
            val totalChunks = if (length % maxChunkSize == 0) chunks else (chunks + 1)
            var start = 0
            // The timestamp in the digest gives identical messages logged at different times
            // different signs.
            val sign = SignUtil.digest(msg + CommonUtils.currentTimestamp()).substring(0, 6)

            for (i in 0 until chunks) {
                val end = start + maxChunkSize
                val msgWithMarker = "$chunkMarker-${msg.substring(start, end)}-${i + 1}-${totalChunks}-${sign}-$chunkMarker"
                LogHelper.net(Log.VERBOSE, tag, msgWithMarker)
                start = end
            }

            if (start < length) {
                val finalChunk = "-${msg.substring(start, length)}-${chunks + 1}-${totalChunks}-${sign}-$chunkMarker"
                LogHelper.net(Log.VERBOSE, tag, chunkMarker + finalChunk)
            }
        } else {
            LogHelper.net(Log.VERBOSE, tag, msg)
        }
    }
}
