package com.valtelin.sdk.signals;

import com.valtelin.sdk.peninksdk.Fingerprinter;
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel;

/**
 * Describes one device signal by title, description, value and version metadata. Removal is
 * reported separately through isRemoved rather than through the metadata.
 */
public abstract class DeviceSignalSpec<T> {
    /**
     * Version info to be used in version based filtering.
     */
    public abstract VersionInfo getInfo();

    /**
     * The title of the signal.
     */
    public abstract String getTitle();

    public abstract String getDescription();


    public abstract T getValue();

    /**
     *  Indicates whether the signal has been removed.
     */
    public boolean isRemoved() {
        // Not derived from getInfo(): a spec whose removedInVersion is set still reports false
        // unless a subclass overrides this.
        return false;
    }

    public static final class VersionInfo {
        private final Fingerprinter.Version addedInVersion;
        /**
         * May be null; equals and hashCode handle null here. addedInVersion and stabilityLevel
         * must be non-null, because hashCode calls hashCode on them directly and would throw.
         */
        private final Fingerprinter.Version removedInVersion;
        private final StabilityLevel stabilityLevel;

        /**
         * Provides metadata about signal availability across Fingerprinter versions,
         *
         * @param addedInVersion The first specific [Fingerprinter.Version] where the signal was introduced.
         *                       This specifies when exactly this signal became available within the Fingerprinter.
         * @param removedInVersion The first [Fingerprinter.Version] where the signal was removed.
         * @param stabilityLevel The [StabilityLevel] that reflects the reliability of the signal.
         *                       This describes how reliably the signal can be obtained.
         */
        public VersionInfo(Fingerprinter.Version addedInVersion, Fingerprinter.Version removedInVersion, StabilityLevel stabilityLevel) {
            this.addedInVersion = addedInVersion;
            this.removedInVersion = removedInVersion;
            this.stabilityLevel = stabilityLevel;
        }

        public Fingerprinter.Version getAddedInVersion() {
            return addedInVersion;
        }

        public Fingerprinter.Version getRemovedInVersion() {
            return removedInVersion;
        }

        public StabilityLevel getStabilityLevel() {
            return stabilityLevel;
        }

        /**
         * Calls [copy], keeping this instance's value for each argument whose mask bit is set.
         */
        public static VersionInfo copy$default(VersionInfo info, Fingerprinter.Version addedInVersion, Fingerprinter.Version removedInVersion,
                StabilityLevel stabilityLevel, int mask, Object unused) {
            // Mask bits pick which values to keep from info: 1 keeps addedInVersion, 2 keeps
            // removedInVersion, 4 keeps stabilityLevel. For example mask 5 replaces only
            // removedInVersion. The last argument is ignored.
            return info.copy((mask & 1) != 0 ? info.addedInVersion : addedInVersion, (mask & 2) != 0 ? info.removedInVersion : removedInVersion,
                    (mask & 4) != 0 ? info.stabilityLevel : stabilityLevel);
        }

        public final VersionInfo copy(Fingerprinter.Version addedInVersion, Fingerprinter.Version removedInVersion, StabilityLevel stabilityLevel) {
            return new VersionInfo(addedInVersion, removedInVersion, stabilityLevel);
        }

        public final Fingerprinter.Version component1() {
            return addedInVersion;
        }

        public final Fingerprinter.Version component2() {
            return removedInVersion;
        }

        public final StabilityLevel component3() {
            return stabilityLevel;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof VersionInfo)) {
                return false;
            }
            VersionInfo info = (VersionInfo) other;
            // Fields are compared with != rather than equals, so they match only when they are the
            // same instance, as with enum constants.
            if (addedInVersion != info.addedInVersion) {
                return false;
            }
            if (removedInVersion != info.removedInVersion) {
                return false;
            }
            return stabilityLevel == info.stabilityLevel;
        }

        @Override
        public int hashCode() {
            // Result is ((added * 31) + removed) * 31 + level, where removed counts as 0 when
            // removedInVersion is null.
            int result = addedInVersion.hashCode() * 31;
            Fingerprinter.Version removed = removedInVersion;
            return (result + (removed == null ? 0 : removed.hashCode())) * 31 + stabilityLevel.hashCode();
        }

        @Override
        public String toString() {
            return "Info(addedInVersion=" + addedInVersion + ", removedInVersion=" + removedInVersion + ", stabilityLevel=" + stabilityLevel
                    + ")";
        }
    }
}
