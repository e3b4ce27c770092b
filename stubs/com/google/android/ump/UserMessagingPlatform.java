// Stand-in for Google's User Messaging Platform (com.google.android.ump), which Maven Central does
// not serve. Plain stand-in: no consent is required in any region, so the info update always
// succeeds, no consent form is shown, and the privacy options form is not available.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {

    /** Error code the real platform reports when a form is not available. */
    public static final int FORM_UNAVAILABLE = 3;

    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener successListener,
                                             OnConsentInfoUpdateFailureListener failureListener) {
            // Unlike the real platform, which answers after a network request, this stub runs the
            // success listener at once, before this call returns, and never runs the failure
            // listener.
            if (successListener != null) {
                successListener.onConsentInfoUpdateSuccess();
            }
        }
    };

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    /** Consent is not required, so no form is shown and the listener hears no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        if (listener != null) {
            listener.onConsentFormDismissed(null);
        }
    }

    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener listener) {
        if (listener != null) {
            listener.onConsentFormDismissed(new FormError(FORM_UNAVAILABLE, "No privacy options form is available."));
        }
    }
}
