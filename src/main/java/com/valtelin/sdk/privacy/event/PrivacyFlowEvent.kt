/*
 * Bundles a user id, a mutable list of privacy rule configs and a trigger position into one value.
 */
package com.valtelin.sdk.privacy.event

import com.valtelin.sdk.global.privacy.model.ProtocolRuleConfig

data class PrivacyFlowEvent(
    val userId: String,
    val privacyList: MutableList<ProtocolRuleConfig>,
    val triggerPosition: Int
)
