/*
 * Holds Twitter consumer key, secret and two integer flags.
 */
package com.valtelin.sdk.cloudsettings

data class TwitterSettings(
    public var consumerKey: String?,
    public var consumerSecret: String?,
    public var isTwitterShareBySystem: Int,
    public var twLoginType: Int,
)
