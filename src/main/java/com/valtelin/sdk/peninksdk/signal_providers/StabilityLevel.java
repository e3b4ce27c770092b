package com.valtelin.sdk.peninksdk.signal_providers;

import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Defines the stability level of a fingerprint source, from the most stable to the least stable.
 */
public enum StabilityLevel {
   /**
    * Most stable level.
    */
   STABLE,
   /**
    * Medium stability level.
    */
   OPTIMAL,
   /**
    * Least stable level.
    */
   UNIQUE;

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   /**
    * Tests whether an instance of {@link StabilityLevel} is at least as stable as another.
    *
    *
    * @param StableisLeast level to test
    * @return true if this instance is at least as stable as {@code StableisLeast}, otherwise false
    */
   public final boolean atLeastAsStableAs$riversdk_peninksdk_lib_release(StabilityLevel StableisLeast) {
      // This is equivalent to this.ordinal() <= other.ordinal(). For example, OPTIMAL against
      // STABLE is false and OPTIMAL against UNIQUE is true. Reordering the constants breaks that
      // equivalence.
      boolean result;
      switch (this) {
         // STABLE never reads the argument, so a null argument returns true here. In the other
         // branches, switching on null throws NullPointerException.
         case STABLE:
            result = true;
            break;
         case OPTIMAL:
            switch (StableisLeast) {
               case STABLE:
                  result = false;
                  break;
               case OPTIMAL:
               case UNIQUE:
                  result = true;
                  break;
               // Reached only if a constant is added without extending this switch.
               default:
                  throw new NoWhenBranchMatchedException();
            }
            break;
         case UNIQUE:
            switch (StableisLeast) {
               case STABLE:
               case OPTIMAL:
                  result = false;
                  break;
               case UNIQUE:
                  result = true;
                  break;
               default:
                  throw new NoWhenBranchMatchedException();
            }
            break;
         default:
            throw new NoWhenBranchMatchedException();
      }

      return result;
   }

   public static EnumEntries<StabilityLevel> getEntries() {
      return $ENTRIES;
   }
}
