/*
 * Stand-in for LightCompressor's CompressionListener (com.abedelazizshe.lightcompressorlibrary),
 * which no Maven registry serves. Only the callbacks the SDK implements.
 */
package com.abedelazizshe.lightcompressorlibrary

interface CompressionListener {
    fun onStart(index: Int)

    fun onSuccess(index: Int, size: Long, path: String?)

    fun onFailure(index: Int, failureMessage: String)

    fun onProgress(index: Int, percent: Float)

    fun onCancelled(index: Int)
}
