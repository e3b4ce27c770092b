/*
 * Connects the SDK's consent prompts to ConsentHandler. The first showConsentForm passes a
 * DialogCallback whose three methods forward one-to-one to the caller's ResupplyDialogListener, so
 * the listener hears exactly what ConsentHandler reports, with no filtering or change. The second
 * showConsentForm opens the privacy options instead and reports nothing back. All three public
 * calls go through the one handler this instance creates.
 */
package com.valtelin.sdk.consent

import android.app.Activity
import com.valtelin.sdk.callback.DialogCallback
import com.valtelin.sdk.callback.ResupplyDialogListener

/**
 * The AdMob (UMP) consent form for DMA consent, run through ConsentHandler. The form is used only
 * when the Mobile Ads library is in the app.
 */
class AdmobConsentHelper {

    /**
     * Created together with the helper and never replaced, so the availability check and both
     * forms use the same handler instance.
     */
    private val consentHandler = ConsentHandler()

    fun isConsentFormAvailable(): Boolean = consentHandler.isMobileAdsAvailable()

    /**
     * Requests consent and shows the form when one is required. The listener gets onConfirm(consent)
     * with the stored purpose-one consent, or onConfirm() when the form could not be loaded.
     */
    fun showConsentForm(activity: Activity, listener: ResupplyDialogListener) {
        // The anonymous callback captures the listener, and each override passes its call to the
        // listener method of the same name, including the result string as it is.
        consentHandler.requestConsent(activity, object : DialogCallback() {
            override fun onConfirm() {
                listener.onConfirm()
            }

            override fun onConfirm(result: String?) {
                listener.onConfirm(result)
            }

            override fun onCancel() {
                listener.onCancel()
            }
        })
    }

    /** Opens the privacy options form, where the user can change the consent given before. */
    fun showConsentForm(activity: Activity?) {
        // A null activity ends the call quietly: no form opens, and because this overload takes no
        // listener, nobody is told.
        activity ?: return
        consentHandler.showPrivacyOptions(activity)
    }
}
