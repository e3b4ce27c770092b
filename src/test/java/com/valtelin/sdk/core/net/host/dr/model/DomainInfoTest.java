/*
 * Exercises DomainInfo, one host in the fallback list. A failure counter decides whether it is
 * available, and the host string decides whether it is valid. Its role flags come from the
 * priority level, and it has equality. incrementFailedTimes counts failures and resetFailedTimes
 * clears them. Equality ignores priority, the number argument and the failure count, and looks
 * only at host and scheme.
 */
package com.valtelin.sdk.core.net.host.dr.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

/** Host fallback: a domain drops out after repeated failures and is known by scheme plus host. */
public class DomainInfoTest {

    @Test
    public void fourthFailureMakesADomainUnavailableUntilReset() {
        DomainInfo domain = new DomainInfo(DomainConstants.PriorityLevel.MAIN, 0, "api.example.com");
        // The loop stops one short of DomainConstants.MAX_FAILED_TIMES, so every count below the
        // limit still leaves the domain available. The next call, which reaches the limit, makes
        // it unavailable.
        for (int i = 0; i < DomainConstants.MAX_FAILED_TIMES - 1; i++) {
            domain.incrementFailedTimes();
            assertTrue(domain.isAvailable());
        }
        domain.incrementFailedTimes();
        assertFalse(domain.isAvailable());
        domain.resetFailedTimes();
        assertEquals(0, domain.getFailedTimes());
        assertTrue(domain.isAvailable());

        assertFalse(new DomainInfo(DomainConstants.PriorityLevel.MAIN, 0, "").isAvailable());
        assertFalse(new DomainInfo().isValid());
    }

    @Test
    public void roleComesFromPriorityAndIdentityFromSchemeAndDomain() {
        assertTrue(new DomainInfo(DomainConstants.PriorityLevel.MAIN, 0, "a.example.com").isMainDomain());
        assertTrue(new DomainInfo(DomainConstants.PriorityLevel.BRAND, 0, "b.example.com").isBrandDomain());
        assertFalse(new DomainInfo(DomainConstants.PriorityLevel.BRAND, 0, "").isBrandDomain());
        assertFalse(new DomainInfo(DomainConstants.PriorityLevel.HIGH, 0, "a.example.com").isMainDomain());

        DomainInfo main = new DomainInfo(DomainConstants.PriorityLevel.MAIN, 2, "a.example.com");
        DomainInfo sameHost = new DomainInfo(DomainConstants.PriorityLevel.LOW, 10, "a.example.com");
        sameHost.incrementFailedTimes();
        assertEquals(main, sameHost);
        assertNotEquals(main, new DomainInfo(DomainConstants.PriorityLevel.MAIN, 2, "a.example.com", "http://"));
        // Adding two equal domains keeps only the first, which needs hashCode to agree with equals
        // even though priority and failure count differ.
        Set<DomainInfo> set = new LinkedHashSet<>();
        set.add(main);
        set.add(sameHost);
        assertEquals(1, set.size());
    }
}
