/*
 * Holds Facebook app ID, client token and login-type setting.
 */
package com.valtelin.sdk.cloudsettings

data class FacebookSettings(
    public var fbAppId: String?,
    public var clientToken: String?,
    public var fbLoginType: Int,
)
