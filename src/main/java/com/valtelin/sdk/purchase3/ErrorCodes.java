/*
 * Groups integer result codes and message strings as constants: a success code, a run of codes
 * from 10000, and codes from 80002 upward split into 80000s and 81000s.
 */
package com.valtelin.sdk.purchase3;

/**
 * Error codes and messages of the SDK
 */
public final class ErrorCodes {

    /**
     * Success is 1, not 0, and every failure code here is 10000 or more. Changing a value needs
     * callers recompiled, because Java inlines static final constants.
     */
    public static final int successCode = 1;
    public static final String successMessage = "success";

    public static final int unknownError = 10000;
    public static final int sessionInvalid = 10001;
    public static final int consumeLimitExceeded = 10002;
    public static final int orderNotFound = 10003;
    public static final int orderPending = 10004;
    public static final int orderInvalid = 10005;
    public static final int orderCancelled = 10006;
    public static final int networkError = 10007;
    public static final int timeoutError = 10008;
    public static final int serverError = 10009;
    public static final int signatureInvalid = 10010;
    public static final int deviceUnsupported = 10011;
    /**
     * Message strings sit next to the codes they share a name with. They are plain constants and
     * are not tied to their codes by the language.
     */
    public static final int credentialNotSupported = 80002;
    public static final String credentialNotSupportedMessage = "Credential is not supported.";
    public static final int credentialTypeUnexpected = 80003;
    public static final String unknownErrorMessage = "Unknown internal error.";
    public static final String unexpectedCredentialTypeMessage = "Unexpected type of credential.";
    public static final int authFailure = 80004;
    public static final int purchaseFailure = 80005;
    public static final int paymentFailure = 80006;
    public static final int consumeFailure = 80006;
    public static final int billingUnavailable = 80007;
    public static final String activityCancelledMessage = "activity is cancelled by the user.";
    public static final int paramInvalid = 81000;
    public static final int accountMismatch = 81001;
    public static final int accountBanned = 81002;
    public static final int productUnavailable = 81003;
    public static final int versionUnknown = 81004;
    public static final int versionTooLow = 81005;
    public static final int regionRestricted = 81006;
    public static final int retryLater = 81007;
    /**
     * Sits apart from the 81000 to 81007 run, at 81100.
     */
    public static final int extraError = 81100;
}
