package com.valtelin.sdk.core.score

/**
 * Texts of the score popup and of the feedback dialog, as the server sends them. Gson maps the
 * JSON keys to these names as written; a missing text is null.
 */
data class ShowInfo(
    val rate_game: String?,
    val tap_to_rate: String?,
    val thanks_feedback: String?,
    val leave_opinion: String?,
    val maybe_later: String?,
    val suggestion: String?,
    val thanks_positive: String?,
    val leave_review: String?,
    val go_now: String?,
    val feedback: String?,
    val input_suggest: String?,
    val submit_now: String?,
    val not_yet: String?,
)
