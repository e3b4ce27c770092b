/*
 * Wraps Firebase analytics, messaging and remote config behind one lazily created singleton. Token
 * lookup and remote-config fetch first pass through checkFirebaseAppStatus, which creates the
 * default FirebaseApp if none exists. The other calls reach Firebase directly. Asynchronous
 * outcomes go to caller callbacks: InstanceIdCallback gets a string on success, or FAILED with a
 * localized message loaded by resource name. ConfigFetchListener gets the activated
 * FirebaseRemoteConfig.
 */
package com.valtelin.sdk.core.firebase.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.valtelin.sdk.appinstance.InstanceIdCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;

import java.util.EnumMap;

public class FirebaseWrapper {
    private static final String TAG = "FirebaseWrapper";
    /**
     * Result codes handed to callbacks; FAILED is the code passed to onFailed on every failure
     * path in this class.
     */
    public static final Integer SUCCESS = 1;
    public static final Integer CANCEL = -1;
    public static final Integer FAILED = 0;


    private FirebaseWrapper() {
    }

    /**
     * Volatile so that the double-checked locking in getInstance never exposes a partly
     * constructed object to another thread.
     */
    private volatile static FirebaseWrapper instance;

    // Initializes the default FirebaseApp on demand if it does not exist yet.
    private boolean checkFirebaseAppStatus(Context context) {
        // A null context returns false without touching Firebase, so callers skip their Firebase
        // work.
        if (context != null) {
            try {
                FirebaseApp.getInstance();
            } catch (IllegalStateException e) {
                // FirebaseApp.getInstance throws IllegalStateException when no default app exists.
                // The app is then created, and a second getInstance confirms it; any exception
                // there yields false.
                try {
                    init(context);
                    FirebaseApp.getInstance();
                    return true;
                } catch (Exception e1) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The first null check avoids locking once the instance exists. The second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static FirebaseWrapper getInstance() {
        if (instance == null) {
            synchronized (FirebaseWrapper.class) {
                if (instance == null) {
                    instance = new FirebaseWrapper();
                }
            }
        }
        return instance;
    }

    public void firebaseImpression(String ad_platform, String ad_network, String ad_format, String ad_unit,
            Double currency_value) {
        FirebaseAnalytics mFirebaseAnalytics;
        // Precondition: the default FirebaseApp must already exist, because
        // FirebaseApp.getInstance throws IllegalStateException otherwise and no on-demand init is
        // attempted here.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().getApplicationContext());

        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", ad_platform);
        bundle.putString("ad_source", ad_network);
        bundle.putString("ad_format", ad_format);
        bundle.putString("ad_unit_name", ad_unit);
        // Currency is fixed to USD. currency_value is unboxed by putDouble, so a null value throws
        // NullPointerException.
        bundle.putString("currency", "USD");
        bundle.putDouble("value", currency_value);
        mFirebaseAnalytics.logEvent("ad_impression", bundle);
    }

    public void getInstanceId(final Context context, final InstanceIdCallback<String> callback) {
        // When the FirebaseApp cannot be obtained, neither onSuccess nor onFailed is called.
        if (checkFirebaseAppStatus(context)) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            String message = null;

                            // A failed or cancelled task reports FAILED with a localized message;
                            // otherwise the registration token string goes to onSuccess.
                            if (!task.isSuccessful()) {
                                message = ResourceUtils.getString(context, "r1_firebase_get_token_failed");
                                callback.onFailed(FAILED, message);
                                return;
                            }

                            String token = task.getResult();
                            callback.onSuccess(token);
                        }
                    });
        }
    }

    public FirebaseApp init(Context context) {
        return FirebaseApp.initializeApp(context);
    }

    public void initAndUpdateRemoteConfigCallback(Activity activity, final ConfigFetchListener listener) {
        // Minimum fetch interval is 60 * 60 = 3600 seconds, so a fetch within an hour of the last
        // one serves cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 60)
                .build();

        if (checkFirebaseAppStatus(activity)) {
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // The listener runs only on success; a failed fetch, or a null
                            // listener, produces no callback.
                            if (listener != null && task.isSuccessful()) {
                                listener.onComplete(remoteConfig);
                            }
                        }
                    });
        }
    }

    public interface ConfigFetchListener {

        void onComplete(FirebaseRemoteConfig remoteConfig);
    }

    public void setFirebaseConsentMode(Context context, String dmaStatus) {
        // Passes for "1", "0" and "10"; any other value such as "2" changes nothing. A null
        // dmaStatus throws NullPointerException from contains.
        if ("10".contains(dmaStatus)) {
            LogHelper.d(TAG, "setFirebaseConsentMode dmaStatus = " + dmaStatus);
            ConsentStatus status = ConsentStatus.GRANTED;
            // "0" maps to DENIED; "1" and "10" both stay GRANTED.
            if ("0".equals(dmaStatus)) {
                status = ConsentStatus.DENIED;
            }

            // All four consent types receive the same status, so analytics and ad consent cannot
            // be set separately here.
            EnumMap<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
            consent.put(ConsentType.ANALYTICS_STORAGE, status);
            consent.put(ConsentType.AD_STORAGE, status);
            consent.put(ConsentType.AD_USER_DATA, status);
            consent.put(ConsentType.AD_PERSONALIZATION, status);

            FirebaseAnalytics.getInstance(context).setConsent(consent);
        }
    }

    public void subscribeToTopic(final Context context, String topic, final InstanceIdCallback<String> callback) {
        // The try only catches exceptions thrown while starting the call; asynchronous failures
        // arrive through the task instead.
        try {
            FirebaseMessaging.getInstance()
                    .subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The success message is loaded first and replaced by the failure
                            // message only when the task did not succeed.
                            String message = ResourceUtils.getString(context, "r1_firebase_subscribe_topic_success");

                            if (task.isSuccessful()) {
                                callback.onSuccess(message);
                            } else {
                                message = ResourceUtils.getString(context, "r1_firebase_subscribe_topic_failed");
                                callback.onFailed(FAILED, message);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(FAILED, e.getMessage().toString());
        }
    }

    /**
     * Mirrors subscribeToTopic, with the unsubscribe success and failure strings.
     */
    public void unsubscribeFromTopic(final Context context, String topic, final InstanceIdCallback<String> callback) {
        try {
            FirebaseMessaging.getInstance()
                    .unsubscribeFromTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            String message = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_success");

                            if (task.isSuccessful()) {
                                callback.onSuccess(message);
                            } else {
                                message = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_failed");
                                callback.onFailed(FAILED, message);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(FAILED, e.getMessage().toString());
        }
    }
}
