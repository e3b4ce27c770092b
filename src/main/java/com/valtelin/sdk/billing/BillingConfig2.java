/*
 * Immutable holder of the user's billing country code as the purchase flow reads it, with no check
 * on its form.
 */
package com.valtelin.sdk.billing;

/**
 * The store's billing configuration as the purchase flow sees it: the user's billing country.
 */
public class BillingConfig2 {

    private final String countryCode;

    public BillingConfig2(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String toString() {
        return "BillingConfig2{countryCode='" + countryCode + "'}";
    }
}
