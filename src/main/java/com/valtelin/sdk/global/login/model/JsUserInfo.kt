/*
 * The six user fields are fixed at construction. The consent type and mode stay null until their
 * setters are called, and then they can be changed again.
 */
package com.valtelin.sdk.global.login.model

/**
 * The logged-in user as sent to the web page. The consent type and mode are added only for the
 * privacy rule that asks for them.
 */
class JsUserInfo(
    val roleId: String?,
    val serverId: String?,
    val serverName: String?,
    val roleName: String?,
    val userId: String?,
    val loginAccount: String?,
) {
    private var consentType: String? = null
    private var consentMode: String? = null

    fun setConsentType(consentType: String?) {
        this.consentType = consentType
    }

    fun setConsentMode(consentMode: String?) {
        this.consentMode = consentMode
    }

    override fun toString(): String {
        // roleId, serverName and loginAccount are left out of this text.
        return "JsUserInfo(serverId=$serverId, roleName=$roleName, userId=$userId, consentType=$consentType, consentMode=$consentMode)"
    }
}
