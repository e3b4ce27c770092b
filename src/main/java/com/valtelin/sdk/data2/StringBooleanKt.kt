/*
 * Converts a flag string to Boolean: only exactly "1" yields true.
 */
package com.valtelin.sdk.data2

fun String.toBool(): Boolean {
    return this == "1"
}
