/*
 * Holds a billing response code and its message. fromResponseCode maps the known codes to shared
 * instances in BillingStatusCodes and sends every other code to the unknown-error instance, while
 * create builds a fresh instance with any code and message. For example, getMessageForCode(12)
 * gives "NETWORK_ERROR" and getMessageForCode(9) gives "UNKNOWN_ERROR".
 */
package com.valtelin.sdk.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class BillingStatus {

    /**
     * Defaults to 0, the OK code, when built without setResponseCode.
     */
    private int responseCode;

    private String message;

    @NonNull
    public static String getMessageForCode(int responseCode) {
        return fromResponseCode(responseCode).getMessage();
    }

    @NonNull
    public static BillingStatusBuilder builder() {
        return new BillingStatusBuilder();
    }

    /**
     * Compares only the code, so a status with code 0 and any message counts as OK.
     */
    public boolean isOk() {
        return this.responseCode == BillingStatusCodes.OK_RESULT.getResponseCode();
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    @NonNull
    public static BillingStatus fromResponseCode(int responseCode) {
        // Codes 9 to 11, -100 itself, and all others not listed fall to default and come back as
        // code -100.
        switch (responseCode) {
            case -3:
                return BillingStatusCodes.TIMEOUT_RESULT;
            case -2:
                return BillingStatusCodes.FEATURE_NOT_SUPPORTED_RESULT;
            case -1:
                return BillingStatusCodes.SERVICE_DISCONNECTED_RESULT;
            case 0:
                return BillingStatusCodes.OK_RESULT;
            case 1:
                return BillingStatusCodes.USER_CANCELED_RESULT;
            case 2:
                return BillingStatusCodes.NETWORK_DOWN_RESULT;
            case 3:
                return BillingStatusCodes.BILLING_UNAVAILABLE_RESULT;
            case 4:
                return BillingStatusCodes.ITEM_UNAVAILABLE_RESULT;
            case 5:
                return BillingStatusCodes.DEVELOPER_ERROR_RESULT;
            case 6:
                return BillingStatusCodes.ERROR_RESULT;
            case 7:
                return BillingStatusCodes.ITEM_ALREADY_OWNED_RESULT;
            case 8:
                return BillingStatusCodes.ITEM_NOT_OWNED_RESULT;
            case 12:
                return BillingStatusCodes.NETWORK_ERROR_RESULT;
            default:
                return BillingStatusCodes.UNKNOWN_ERROR_RESULT;
        }
    }

    @NonNull
    public static BillingStatus create(int responseCode,
                                       @Nullable String message) {
        // No normalising here: unknown codes are kept as given, and the message may be null.
        return BillingStatus.builder().setResponseCode(responseCode)
            .setMessage(message).build();
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    /**
     * The constructor is private, so builders come only from builder(); each build makes a new
     * BillingStatus, and a builder can be reused.
     */
    public static class BillingStatusBuilder {

        private int responseCode;

        private String message;

        @NonNull
        public BillingStatus build() {
            BillingStatus status = new BillingStatus();
            status.responseCode = responseCode;
            status.message = message;
            return status;
        }

        @NonNull
        public BillingStatusBuilder setMessage(@Nullable String message) {
            this.message = message;
            return this;
        }

        @NonNull
        public BillingStatusBuilder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        private BillingStatusBuilder() {
        }
    }
}
