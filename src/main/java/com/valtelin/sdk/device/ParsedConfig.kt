/*
 * Pairs sit in lists, not maps, so a repeated key keeps every value; default() gives both lists
 * empty.
 */
package com.valtelin.sdk.device

/**
 * /proc/cpuinfo split into the pairs before the processor sections and one pair list per
 * processor section.
 */
data class ParsedConfig(
    val commonProps: List<Pair<String, String>>,
    val perProcessorProps: List<List<Pair<String, String>>>
) {
    companion object {
        fun default(): ParsedConfig = ParsedConfig(emptyList(), emptyList())
    }
}
