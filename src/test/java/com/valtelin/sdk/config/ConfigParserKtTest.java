/*
 * Feeds /proc/cpuinfo style text to ConfigParserKtKt.parse and checks how it is split into common
 * key/value pairs and one list of pairs per processor section.
 */
package com.valtelin.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtelin.sdk.device.ParsedConfig;

import java.util.Arrays;
import java.util.Collections;

import kotlin.Pair;

import org.junit.Test;

/** Parsing of /proc/cpuinfo style text into common pairs and per-processor sections. */
public class ConfigParserKtTest {

    @Test
    public void splitsProcessorSectionsFromCommonPairs() {
        // Traced: "processor\t: 0" opens section one and is not itself kept, and "model name" and
        // "BogoMIPS" go into it with trimmed keys. The blank lines close that section, "processor:
        // 1" opens section two, and the line without a colon is dropped. After the next blank
        // line, Hardware and Serial become common, and Serial keeps "00:11", so only the first
        // colon splits.
        String text = "processor\t: 0\n"
            + "model name : A53\n"
            + "BogoMIPS: 38.40\n"
            + "\n\n\n"
            + "processor: 1\n"
            + "no colon here\n"
            + "model name: A76\n"
            + "\n"
            + "Hardware : Qualcomm\n"
            + "Serial : 00:11\n";

        ParsedConfig parsed = ConfigParserKtKt.parse(text);

        assertEquals(Arrays.asList(
                new Pair<>("Hardware", "Qualcomm"),
                new Pair<>("Serial", "00:11")),
            parsed.getCommonProps());
        assertEquals(Arrays.asList(
                Arrays.asList(new Pair<>("model name", "A53"), new Pair<>("BogoMIPS", "38.40")),
                Collections.singletonList(new Pair<>("model name", "A76"))),
            parsed.getPerProcessorProps());
    }

    @Test
    public void pairsBeforeTheProcessorLineAreCommonAndEmptyTextGivesNothing() {
        // A pair before any processor line is common, and the end of the text closes the last
        // section without needing a blank line.
        ParsedConfig parsed = ConfigParserKtKt.parse("vendor: x\nprocessor: 0\nflags: fp\n");
        assertEquals(Collections.singletonList(new Pair<>("vendor", "x")), parsed.getCommonProps());
        assertEquals(Collections.singletonList(Collections.singletonList(new Pair<>("flags", "fp"))),
            parsed.getPerProcessorProps());

        // Empty text gives two empty lists, not one empty section.
        ParsedConfig empty = ConfigParserKtKt.parse("");
        assertTrue(empty.getCommonProps().isEmpty());
        assertTrue(empty.getPerProcessorProps().isEmpty());
    }
}
