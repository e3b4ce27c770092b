package com.valtelin.sdk.core.score

/**
 * Look of the score popup and the feedback dialog, as the server sends it: theme ("light" or
 * dark), background and button types ("color" or "image") with their colour or image URL, text
 * colours, font sizes and weights ("bold"). A missing value is null.
 */
data class UiConfig(
    val theme: String?,
    val popupBgType: String?,
    val popupBgColor: String?,
    val popupBgImage: String?,
    val popupTitleColor: String?,
    val popupTitleFont: String?,
    val popupTitleWeight: String?,
    val popupContentColor: String?,
    val popupContentFont: String?,
    val popupContentWeight: String?,
    val popupDefaultBtnBgType: String?,
    val popupDefaultBtnBgColor: String?,
    val popupDefaultBtnBgImage: String?,
    val popupDefaultBtnColor: String?,
    val popupDefaultBtnFont: String?,
    val popupDefaultBtnWeight: String?,
    val popupPrimaryBtnBgType: String?,
    val popupPrimaryBtnBgColor: String?,
    val popupPrimaryBtnBgImage: String?,
    val popupPrimaryBtnColor: String?,
    val popupPrimaryBtnFont: String?,
    val popupPrimaryBtnWeight: String?,
    val scoredStarImage: String?,
    val noScoredStarImage: String?,
)
