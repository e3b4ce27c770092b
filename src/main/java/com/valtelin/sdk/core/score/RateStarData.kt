package com.valtelin.sdk.core.score

/**
 * One star of the score popup's rating row; isRate marks it as selected (filled).
 */
data class RateStarData(var isRate: Boolean)
