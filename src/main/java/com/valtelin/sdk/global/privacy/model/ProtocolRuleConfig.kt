/*
 * Holds two integer fields and the protocolUrl string as one immutable value, with equality, copy
 * and toString generated from all three.
 */
package com.valtelin.sdk.global.privacy.model

data class ProtocolRuleConfig(
    val isEU: Int,
    val isAgreed: Int,
    val protocolUrl: String
)
