/*
 * A sealed hierarchy of five tiers, each holding an Int standard, so a when over the tiers can be
 * exhaustive.
 */
package com.valtelin.sdk.video.config

sealed class QualityStandard {
    class TierOne(val standard: Int) : QualityStandard()
    class TierTwo(val standard: Int) : QualityStandard()
    class TierThree(val standard: Int) : QualityStandard()
    class TierFour(val standard: Int) : QualityStandard()
    class TierFive(val standard: Int) : QualityStandard()
}
