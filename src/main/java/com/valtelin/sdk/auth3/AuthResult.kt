/*
 * Result of authentication: name, avatar, id and an optional token.
 */
package com.valtelin.sdk.auth3

data class AuthResult(
    val name: String?,
    val avatarUri: String?,
    val id: String?,
    val idToken: String?,
) {
    fun hasIdToken(): Boolean = !idToken.isNullOrEmpty()
}
