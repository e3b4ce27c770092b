/*
 * Serializable description of a request target: the URL, its host, a host for direct IP access and
 * an IP flag.
 */
package com.valtelin.sdk.core.net

import java.io.Serializable

data class URLInfo(
    val url: String,
    val host: String,
    val ipDirectHost: String,
    val isIP: Boolean = false
) : Serializable {

    companion object {

        private const val serialVersionUID: Long = 13313532312313
    }

    /**
     * Compares only url and host, so two infos differing in ipDirectHost or isIP are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other == null || javaClass != other.javaClass)
            return false

        val otherInfo = other as URLInfo?

        if (url != otherInfo!!.url)
            return false
        return if (host != otherInfo.host) false else true

    }

    /**
     * Hashes the same two fields used by equals, keeping the two consistent.
     */
    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + host.hashCode()
        return result
    }
}
