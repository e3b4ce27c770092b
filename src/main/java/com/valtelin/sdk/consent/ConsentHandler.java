/*
 * Runs the Google User Messaging Platform consent flow for an activity and reports the result
 * through a DialogCallback. requestConsent first refreshes the consent information. It then loads
 * and shows the form only if the platform requires it, and finally reads the first purpose flag
 * stored in default shared preferences. Each failure path the code handles still calls the
 * listener once, with no argument. isMobileAdsAvailable and showPrivacyOptions stand alone and
 * share no state with the request.
 */
package com.valtelin.sdk.consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.util.StringUtils;

public class ConsentHandler {

    public static final String TAG = "DMAHandler";

    public static final String ADS_CLASS_NAME = "com.google.android.gms.ads.MobileAds";

    /**
     * Probes by reflection so the check works when the ads library is not on the classpath; a
     * missing class gives false and a debug log instead of an exception.
     */
    public boolean isMobileAdsAvailable() {
        boolean isMobileAdsExist;
        try {
            Class.forName(ADS_CLASS_NAME);
            isMobileAdsExist = true;
        } catch (ClassNotFoundException e) {
            isMobileAdsExist = false;
            LogHelper.d(TAG, ADS_CLASS_NAME + " not found");
        }
        return isMobileAdsExist;
    }

    public void requestConsent(Activity activity, final DialogCallback listener) {
        final Context context = activity.getApplicationContext();
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();

        // The form step runs inside the success lambda, so it only starts after the update has
        // finished. Both the form error path and the update error path fall back to the
        // no-argument onConfirm.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity,
                        formError -> {
                            if (formError != null) {
                                LogHelper.e(TAG, "ConsentForm load or show error:" + formError.getMessage());
                                listener.onConfirm();
                            } else {
                                // When no consent string is stored, getPurposeOneConsent returns
                                // null, and String.valueOf then passes the text "null" to the
                                // listener.
                                listener.onConfirm(String.valueOf(getPurposeOneConsent(context)));
                            }
                        }
                ),
                formError -> {
                    LogHelper.e(TAG, "ConsentInformation requestConsentInfoUpdate error:" + formError.getMessage());
                    listener.onConfirm();
                }
        );
    }

    public void showPrivacyOptions(Activity activity) {
        activity.getApplicationContext();
        UserMessagingPlatform.showPrivacyOptionsForm(
                activity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        LogHelper.d(TAG, "showPrivacyOptionsForm formError:" + formError);
                    }
                }
        );
    }

    /**
     * Reads the IAB TCF purpose consent string from default shared preferences and returns only
     * its first character, for example "1" from "11010". An empty or absent value returns null.
     */
    private String getPurposeOneConsent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        String purposeOneString = null;
        if (StringUtils.isNotEmpty(purposeConsents)) {
            purposeOneString = String.valueOf(purposeConsents.charAt(0));
            LogHelper.d(TAG, "setUMPDMAConsent purposeOneString:" + purposeOneString);
        }
        return purposeOneString;
    }
}
