/*
 * Groups a user id, privacy rule configs and a trigger position into one value.
 */
package com.valtelin.sdk.privacyflow

import com.valtelin.sdk.global.privacy.model.ProtocolRuleConfig

data class PrivacyFlowEvent(
    val userId: String,
    val privacyList: List<ProtocolRuleConfig>,
    val triggerPosition: Int
)
