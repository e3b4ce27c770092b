/*
 * Parses text of "key: value" lines, with sections separated by blank lines, into a ParsedConfig.
 * Within each section, a line whose key is "processor" and whose value is all digits splits the
 * pairs. Pairs before the first such line join one flat processor list. Pairs after it form one
 * settings entry, with the processor lines removed.
 */
package com.valtelin.sdk.config

import com.valtelin.sdk.device.ParsedConfig

private const val PROCESSOR_KEY = "processor"

// Splits the text into blank-line separated sections of "key: value" pairs.
@Suppress("ReturnCount")
internal fun parse(contents: String): ParsedConfig {
    // Splits at the first colon only, so values may contain colons, and trims both sides; lines
    // without a colon give null and are dropped.
    fun parseLine(line: String): Pair<String, String>? {
        val pair = line.split(":", limit = 2)
        if (pair.size == 2) {
            val (k, v) = pair.map { it.dropWhile { c -> c.isWhitespace() }.dropLastWhile { c -> c.isWhitespace() } }
            return k to v
        }
        return null
    }

    // The blank lines added at both ends ensure the first and last sections also sit between two
    // blank lines.
    val parsedLines = listOf("") +
        contents
            .lines() +
        listOf("")
    // Indices of the second line in each pair of consecutive blank lines; removing them collapses
    // runs of blank lines into one.
    val blankIndex = parsedLines
        .mapIndexed { i, line -> line to i }
        .windowed(2, 1, false) { (previous, i) ->
            val (blank, _) = previous
            val (next, j) = i
            val isDoubleNewLine = blank.isBlank() && next.isBlank()
            if (isDoubleNewLine) j else null
        }
        .filterNotNull()
    val withoutBlank = parsedLines
        .filterIndexed { i, _ ->
            i !in blankIndex
        }
    val blankIndexAfterBlankRemoved = withoutBlank
        .mapIndexed { i, line ->
            if (line.isBlank()) i else null
        }
    val processorSections = blankIndexAfterBlankRemoved
        .filterNotNull()
        .windowed(2, 1, false) { (regionStart, regionEnd) ->
            withoutBlank.slice((regionStart + 1)..(regionEnd - 1))
        }
        .map { section ->
            section.mapNotNull { parseLine(it) }
        }.filter { it.isNotEmpty() }
    // E.g. "a: 1", blank, "processor: 0", "x: y" gives processors [a=1] and settings [[x=y]].
    val settings = processorSections.map { section -> section.fromProcessor() }.filter { it.isNotEmpty() }.map { section ->
        section.filter { !it.isProcessorIndex }
    }
    val processors = processorSections.map { section -> section.takeUntilProcessor() }.filter { it.isNotEmpty() }.flatten()
    return ParsedConfig(processors, settings)
}

private val Pair<String, String>.isProcessorIndex: Boolean
    get() {
        val (k, v) = this
        if (k == PROCESSOR_KEY) {
            // An empty value also matches, because all() is true for an empty string.
            return v.all { c -> c.isDigit() }
        }
        return false
    }

private fun List<Pair<String, String>>.takeUntilProcessor(): List<Pair<String, String>> {
    val prev = mutableListOf<Pair<String, String>>()
    for (pair in this) {
        if (pair.isProcessorIndex) {
            break
        }
        prev.add(pair)
    }
    return prev
}

private fun List<Pair<String, String>>.fromProcessor(): List<Pair<String, String>> {
    val prev = mutableListOf<Pair<String, String>>()
    var started = false
    for (pair in this) {
        if (!started) {
            val isProcessorIndex = pair.isProcessorIndex
            if (isProcessorIndex) {
                started = true
                prev.add(pair)
            }
        } else {
            prev.add(pair)
        }
    }
    return prev
}
