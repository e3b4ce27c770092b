/*
 * Empty deprecated class with no fields or methods.
 */
package com.valtelin.sdk.billing;

@Deprecated
public class ObsoleteBillingStub {
}
