package com.valtelin.sdk.check;

import com.valtelin.sdk.peninksdk.Fingerprinter;
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority;

/**
 * An abstraction for a detected signal.
 *
 * @param <T> - the type of the detected signal.
 */
public abstract class DetectedSignal<T> {

    /**
     * Fetches information regarding the Versions of a detection signal.
     *
     * @return an object containing the added and removed Versions.
     *
     * @see Info
     */
    public abstract Info getInfo();

    /**
     * The name of the detected signal.
     */
    public abstract String getName();

    /**
     * Fetches the value of the Detected Signal.
     *
     * @return the value of the detected signal.
     */
    public abstract T getValue();

    /**
     * The priority of the detected signal.
     *
     * @return the signal priority.
     */
    public abstract SignalPriority getPriority();


    /**
     * An object with info regarding the signal.
     */
    public static final class Info {

        /**
         * Versions are enum constants, so equals compares them with ==.
         */
        private final Fingerprinter.Version addedInVersion;
        private final Fingerprinter.Version removedInVersion;

        public Info(Fingerprinter.Version addedInVersion, Fingerprinter.Version removedInVersion) {

            this.addedInVersion = addedInVersion;
            this.removedInVersion = removedInVersion;
        }

        public Info(Fingerprinter.Version addedInVersion) {
            this(addedInVersion, null);
        }

        public final Fingerprinter.Version getAddedInVersion() {
            return this.addedInVersion;
        }

        public final Fingerprinter.Version getRemovedInVersion() {
            return this.removedInVersion;
        }

        public final Fingerprinter.Version component1() {
            return this.addedInVersion;
        }

        public final Fingerprinter.Version component2() {
            return this.removedInVersion;
        }

        public final Info copy(Fingerprinter.Version addedInVersion, Fingerprinter.Version removedInVersion) {
            return new Info(addedInVersion, removedInVersion);
        }

        /**
         * Bit 1 keeps the old added version and bit 2 keeps the old removed version; with mask 3
         * the copy equals the source, and with mask 2 only addedInVersion is replaced by the
         * argument.
         */
        public static Info copy$default(Info info, Fingerprinter.Version addedInVersion, Fingerprinter.Version removedInVersion,
                                        int mask, Object marker) {
            if ((mask & 1) != 0) {
                addedInVersion = info.addedInVersion;
            }

            if ((mask & 2) != 0) {
                removedInVersion = info.removedInVersion;
            }

            return info.copy(addedInVersion, removedInVersion);
        }

        @Override
        public String toString() {
            return "Info(addedInVersion=" + this.addedInVersion + ", removedInVersion=" + this.removedInVersion + ")";
        }

        @Override
        public int hashCode() {
            // addedInVersion must be non-null here, while a null removedInVersion counts as 0,
            // giving 31 * hash(added) + hash(removed).
            int result = this.addedInVersion.hashCode();
            return result * 31 + (this.removedInVersion == null ? 0 : this.removedInVersion.hashCode());
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof Info) {
                    Info that = (Info) other;
                    // Identity comparison is enough because Fingerprinter.Version is an enum.
                    return this.addedInVersion == that.addedInVersion && this.removedInVersion == that.removedInVersion;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }
}
