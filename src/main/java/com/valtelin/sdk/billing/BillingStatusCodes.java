/*
 * Defines the integer billing response codes and one prebuilt BillingStatus for each, with a fixed
 * message. BillingStatus.fromResponseCode returns these shared instances and isOk compares against
 * OK_RESULT. The result instances repeat the literal numbers instead of referring to the int
 * constants, so a changed code must be changed in both places and in the fromResponseCode switch.
 */
package com.valtelin.sdk.billing;

public final class BillingStatusCodes {

    public static final int TIMEOUT = -3;
    public static final int FEATURE_NOT_SUPPORTED = -2;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int NETWORK_DOWN = 2;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ERROR = 6;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;
    public static final int NETWORK_ERROR = 12;
    /**
     * -100 has no case of its own in BillingStatus.fromResponseCode; it is reached only through
     * the default branch.
     */
    public static final int UNKNOWN_ERROR = -100;

    /**
     * Package-private; outside callers reach these instances through
     * BillingStatus.fromResponseCode or getMessageForCode.
     */
    static final BillingStatus TIMEOUT_RESULT = BillingStatus.builder().setResponseCode(-3)
        .setMessage("Timeout communicating with service.").build();

    static final BillingStatus FEATURE_NOT_SUPPORTED_RESULT = BillingStatus.builder().setResponseCode(-2)
        .setMessage("Client does not support the feature.").build();

    static final BillingStatus SERVICE_DISCONNECTED_RESULT = BillingStatus.builder().setResponseCode(-1)
        .setMessage("Service connection is disconnected.").build();

    static final BillingStatus OK_RESULT = BillingStatus.builder().setResponseCode(0)
        .setMessage("OK").build();

    static final BillingStatus USER_CANCELED_RESULT = BillingStatus.builder().setResponseCode(1)
        .setMessage("USER_CANCELED").build();

    static final BillingStatus NETWORK_DOWN_RESULT = BillingStatus.builder().setResponseCode(2)
        .setMessage("Network connection is down.").build();

    static final BillingStatus BILLING_UNAVAILABLE_RESULT = BillingStatus.builder().setResponseCode(3)
        .setMessage("Billing service unavailable on device.").build();

    static final BillingStatus ITEM_UNAVAILABLE_RESULT = BillingStatus.builder().setResponseCode(4)
        .setMessage("Item is unavailable for purchase.").build();

    static final BillingStatus DEVELOPER_ERROR_RESULT = BillingStatus.builder().setResponseCode(5)
        .setMessage("DEVELOPER_ERROR").build();

    static final BillingStatus ERROR_RESULT = BillingStatus.builder().setResponseCode(6)
        .setMessage("ERROR").build();

    static final BillingStatus ITEM_ALREADY_OWNED_RESULT = BillingStatus.builder().setResponseCode(7)
        .setMessage("ITEM_ALREADY_OWNED").build();

    static final BillingStatus ITEM_NOT_OWNED_RESULT = BillingStatus.builder().setResponseCode(8)
        .setMessage("ITEM_NOT_OWNED").build();

    static final BillingStatus NETWORK_ERROR_RESULT = BillingStatus.builder().setResponseCode(12)
        .setMessage("NETWORK_ERROR").build();

    static final BillingStatus UNKNOWN_ERROR_RESULT = BillingStatus.builder().setResponseCode(-100)
        .setMessage("UNKNOWN_ERROR").build();

    /**
     * Package-private constructor; the class holds only static members.
     */
    BillingStatusCodes() {
        super();
    }
}
