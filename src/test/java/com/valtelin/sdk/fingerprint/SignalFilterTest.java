/*
 * Checks SignalFilter's version and stability filters and VersionedFingerprint's joining, using
 * five fixed TextSignal values that differ in added version, removed version and stability level.
 * Each result is mapped to names and compared as an ordered list, so the tests also pin that the
 * filters keep the order of ALL. The last test plugs filterByVersion into an anonymous version 2
 * fingerprint, so the joined string shows both filters applied together.
 */
package com.valtelin.sdk.fingerprint;

import static org.junit.Assert.assertEquals;

import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Which device signals go into a versioned fingerprint, and how they are joined. */
public class SignalFilterTest {

    /**
     * A String signal whose value is its own name, since the name is passed to super twice. A
     * fingerprint built from these signals therefore reads as the kept names joined in order.
     */
    private static class TextSignal extends FingerprintSignal<String> {
        TextSignal(String name, int added, Integer removed, StabilityLevel stability) {
            super(name, name, added, removed, stability);
        }
        @Override public Map<String, Object> toMap() { return Collections.singletonMap(getName(), getValue()); }
        @Override public String toString() { return getName(); }
    }

    private static final TextSignal MODEL = new TextSignal("model", 1, null, StabilityLevel.STABLE);
    private static final TextSignal RAM = new TextSignal("ram", 2, null, StabilityLevel.OPTIMAL);
    /**
     * Added in 1 and removed in 3, so it passes for versions 1 and 2 but not for 3: the removed
     * version itself already excludes it.
     */
    private static final TextSignal OLD = new TextSignal("old", 1, 3, StabilityLevel.STABLE);
    private static final TextSignal NET = new TextSignal("net", 1, null, StabilityLevel.UNIQUE);
    /**
     * Added version 0: the version filter drops it for every version tried, 0 included, while the
     * stability filters keep it as STABLE.
     */
    private static final TextSignal NEVER = new TextSignal("never", 0, null, StabilityLevel.STABLE);
    private static final List<TextSignal> ALL = Arrays.asList(MODEL, RAM, OLD, NET, NEVER);

    private static List<String> names(List<? extends FingerprintSignal<?>> signals) {
        List<String> names = new ArrayList<>();
        for (FingerprintSignal<?> s : signals) {
            names.add(s.getName());
        }
        return names;
    }

    @Test
    public void versionKeepsSignalsAddedByThenAndNotYetRemoved() {
        assertEquals(List.of("model", "old", "net"), names(SignalFilter.filterByVersion(ALL, 1)));
        assertEquals(List.of("model", "ram", "old", "net"), names(SignalFilter.filterByVersion(ALL, 2)));
        assertEquals(List.of("model", "ram", "net"), names(SignalFilter.filterByVersion(ALL, 3)));
        assertEquals(List.of(), names(SignalFilter.filterByVersion(ALL, 0)));
    }

    @Test
    public void stabilityLevelsAreCumulativeAndTheFingerprintJoinsWhatIsKept() {
        // Traced: STABLE keeps model, old and never, OPTIMAL adds ram, and UNIQUE keeps all five
        // with net. Each level keeps the lower levels' signals too.
        assertEquals(List.of("model", "old", "never"), names(SignalFilter.filterByStabilityLevel(ALL, StabilityLevel.STABLE)));
        assertEquals(List.of("model", "ram", "old", "never"), names(SignalFilter.filterByStabilityLevel(ALL, StabilityLevel.OPTIMAL)));
        assertEquals(5, SignalFilter.filterByStabilityLevel(ALL, StabilityLevel.UNIQUE).size());

        VersionedFingerprint<SignalGroup> fingerprint = new VersionedFingerprint<SignalGroup>(2) {
            @Override public SignalGroup getSource() { return null; }
            @Override public String computeFingerprint(StabilityLevel level) {
                return buildFingerprint(SignalFilter.filterByVersion(ALL, getVersion()), level);
            }
        };
        // Mask 1 makes the level argument take its default. From model, ram, old and net only net
        // is dropped, so here the default keeps what OPTIMAL keeps.
        assertEquals("modelramold", VersionedFingerprint.computeFingerprint$default(fingerprint, StabilityLevel.UNIQUE, 1, null));
        assertEquals("modelold", fingerprint.computeFingerprint(StabilityLevel.STABLE));
        assertEquals("modelramoldnet", fingerprint.computeFingerprint(StabilityLevel.UNIQUE));
    }
}
