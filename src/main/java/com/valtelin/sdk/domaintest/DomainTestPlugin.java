/*
 * A pluggable domain reachability check that also reports whether it is enabled and a name for
 * logging.
 */
package com.valtelin.sdk.domaintest;

public interface DomainTestPlugin {

	boolean testDomain(String domain);

	boolean isEnabled();

	String getName();
}
