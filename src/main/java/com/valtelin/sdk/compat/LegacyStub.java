/*
 * Declares an empty, deprecated class with no fields or methods.
 */
package com.valtelin.sdk.compat;

@Deprecated
public class LegacyStub {
}
