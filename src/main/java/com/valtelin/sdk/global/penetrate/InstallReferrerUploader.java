/*
 * Reads one install-referrer row from an external content provider and hands it to
 * PenetrateThirdManager for reporting, repeating on each call until a report succeeds.
 * uploadInstallReferrer first checks a boolean flag stored through PrefUtils. It then picks the
 * first of two provider authorities that resolves on the device and queries a URI built from that
 * authority and an app-id string resource. The first row's three columns are packed into a JSON
 * string and reported with an UploadCallback. Only that callback's onSuccess sets the flag, so
 * errors, failures, missing providers and empty results all leave it false.
 */
package com.valtelin.sdk.global.penetrate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.util.PrefUtils;

import org.json.JSONObject;

public final class InstallReferrerUploader {

    public static final String LOG_TAG = "MIRManager";
    private static final String FACEBOOK_PROVIDER_AUTHORITY = "com.facebook.katana.provider.InstallReferrerProvider";
    private static final String INSTAGRAM_PROVIDER_AUTHORITY = "com.instagram.contentprovider.InstallReferrerProvider";
    private static final String COLUMN_ACTUAL_TIMESTAMP = "actual_timestamp";
    private static final String COLUMN_INSTALL_REFERRER = "install_referrer";
    private static final String COLUMN_IS_CT = "is_ct";
    /**
     * Key of the success flag; the read and the write both use it with the same store name, and
     * they must stay in step.
     */
    private static final String UPLOAD_FLAG_KEY = "MetaMirUploadSucFlag";
    /**
     * Single shared instance; UploadCallback writes the flag through it.
     */
    public static final InstallReferrerUploader INSTANCE = new InstallReferrerUploader();

    private InstallReferrerUploader() {}

    public final void uploadInstallReferrer(Context context) {

        // Upload only once; the flag is saved after a successful upload
        if (isUploadSucceeded(context)) return;

        // Declared outside the try so the finally block can close it on every path, including
        // early returns and exceptions.
        Cursor cursor = null;

        try {
            String[] projection = {
                    COLUMN_INSTALL_REFERRER,
                    COLUMN_IS_CT,
                    COLUMN_ACTUAL_TIMESTAMP
            };

            Uri contentUri;

            if (resolveProvider(context, FACEBOOK_PROVIDER_AUTHORITY) != null) {
                contentUri = Uri.parse("content://" + FACEBOOK_PROVIDER_AUTHORITY + "/"
                        + ResourceUtils.getString(context, "facebook_app_id"));
            } else if (resolveProvider(context, INSTAGRAM_PROVIDER_AUTHORITY) != null) {
                contentUri = Uri.parse("content://" + INSTAGRAM_PROVIDER_AUTHORITY + "/"
                        + ResourceUtils.getString(context, "facebook_app_id"));
            } else {
                LogHelper.e(LOG_TAG, "not find ReferrerProvider ");
                // Leaving here sets no flag, so the next call looks for a provider again.
                return;
            }

            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);

            // Only the first row is read. A null cursor or a result with no rows is logged, and
            // nothing is reported.
            if (cursor != null && cursor.moveToFirst()) {

                int referrerColumn = cursor.getColumnIndex(COLUMN_INSTALL_REFERRER);
                int timestampColumn = cursor.getColumnIndex(COLUMN_ACTUAL_TIMESTAMP);
                int isCtColumn = cursor.getColumnIndex(COLUMN_IS_CT);

                String installReferrer = cursor.getString(referrerColumn);
                long actualTimestamp = cursor.getLong(timestampColumn);
                int isCt = cursor.getInt(isCtColumn);

                // The JSON keys reuse the column names, e.g.
                // {"is_ct":1,"actual_timestamp":12345,"install_referrer":"abc"}.
                JSONObject dataObject = new JSONObject();
                dataObject.put(COLUMN_IS_CT, isCt);
                dataObject.put(COLUMN_ACTUAL_TIMESTAMP, actualTimestamp);
                dataObject.put(COLUMN_INSTALL_REFERRER, installReferrer);

                // The outcome comes back through UploadCallback, not through this method.
                uploadReferrerData(context, dataObject.toString());

                LogHelper.d(LOG_TAG, "installReferrer:"+installReferrer +",actualTimestamp:"+actualTimestamp +",isCT:"+isCt);
            } else {
                LogHelper.e(LOG_TAG, "data is null or empty");
            }
        } catch (Exception e) {
            LogHelper.e(LOG_TAG, "MIRManager error:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private ProviderInfo resolveProvider(Context context, String authority) {
        ProviderInfo providerInfo;

        // On API 33 and above the ComponentInfoFlags overload is used. Both branches pass no flags
        // and return null when no provider has that authority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            providerInfo = context.getPackageManager()
                    .resolveContentProvider(authority, PackageManager.ComponentInfoFlags.of(0));
        } else {
            providerInfo = context.getPackageManager()
                    .resolveContentProvider(authority, 0);
        }
        return providerInfo;
    }

    private void uploadReferrerData(Context context, String data) {
        PenetrateThirdManager.INSTANCE.reportStatistic(context, PenetrateThirdManager.PenetrateType.FB, data, new UploadCallback(context));
    }

    private boolean isUploadSucceeded(Context context) {
        return PrefUtils.getBoolean(context, "LAASGLOBAL_PENETRATE_THIRD_SP_STORAGE", UPLOAD_FLAG_KEY, false);
    }

    private void saveUploadFlag(Context context, boolean isSuc) {
        PrefUtils.putBoolean(context, "LAASGLOBAL_PENETRATE_THIRD_SP_STORAGE", UPLOAD_FLAG_KEY, isSuc);
    }

    /**
     * Static bridge that lets UploadCallback reach the private flag writer.
     */
    public static final void setUploadFlag(InstallReferrerUploader receiver, Context context, boolean isSuc) {
        receiver.saveUploadFlag(context, isSuc);
    }

    public static final class UploadCallback implements ResultCallback2<JSONObject> {

        /**
         * Keeps the Context from the upload call until a result arrives, so the flag can be
         * written.
         */
        final Context context;

        UploadCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onSuccess(int code, JSONObject result) {
            setUploadFlag(INSTANCE, this.context, true);
        }

        @Override
        public void onError(int code, String errorMsg) {

        }

        @Override
        public void onFailure(int code, String errorMsg) {

        }
    }
}
