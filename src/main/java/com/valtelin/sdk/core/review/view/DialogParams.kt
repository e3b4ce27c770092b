package com.valtelin.sdk.core.review.view

import com.valtelin.sdk.core.review.ReviewContent

/**
 * What the review dialog shows: the review config item, its texts, and the event that triggered
 * it (reported with every button click).
 */
class DialogParams(
    val content: ReviewContent,
    val showInfo: ReviewContent.ShowInfoBean,
    val eventName: String?,
    val eventValue: String?
)
