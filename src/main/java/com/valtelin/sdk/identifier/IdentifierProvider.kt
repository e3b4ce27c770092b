/*
 * Sealed base for identifiers, each exposing a string id and a typed raw value.
 */
package com.valtelin.sdk.identifier

sealed class IdentifierProvider<T> {
    abstract val id: String
    abstract val rawValue: T
}
