package com.valtelin.sdk.core.review

/**
 * Look of the complaint dialog: drawable resource ids for the background, close button, submit
 * button and input border, and colour values for text, main (selected) colour, block background,
 * the error tip and the input hint.
 */
data class GameComplainStyleData(
    val backgroundRes: Int,
    val closeRes: Int,
    val submitButtonRes: Int,
    val inputBorderRes: Int,
    val textColor: Int,
    val mainColor: Int,
    val blockBackgroundColor: Int,
    val dangerColor: Int,
    val placeHolderColor: Int
)
