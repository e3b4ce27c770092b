/*
 * Each subclass carries one base bitrate in standard; compressConfig picks the subclass by level
 * and the base by resolution tier, then passes it to CompressPresetMapper.toPresetValue.
 */
package com.valtelin.sdk.compress

// 密封类定义
sealed class BitrateStandard {
    class VeryLow(val standard: Int) : BitrateStandard() {
        // 非常低码率
    }

    class Low(val standard: Int) : BitrateStandard() {
        // 低码率
    }

    class Normal(val standard: Int) : BitrateStandard() {
        // 普通码率
    }

    class High(val standard: Int) : BitrateStandard() {
        // 高码率
    }

    class VeryHigh(val standard: Int) : BitrateStandard() {
        // 非常高码率
    }
}
