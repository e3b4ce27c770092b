/*
 * Turns a flag string into a Boolean: only exactly "1" gives true.
 */
package com.valtelin.sdk.userinfo

fun String.toBool(): Boolean {
    return this == "1"
}
