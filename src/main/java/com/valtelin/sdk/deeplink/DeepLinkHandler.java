/*
 * Records how the app was opened from an inbound intent. The raw data URI is stored as the
 * deep-link URL, and a source flag is set from the first test that matches. An app-link target
 * wins (1), then a data URI containing "google" (2), then one containing "line" (3). If none
 * matches, no flag is written.
 */
package com.valtelin.sdk.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bolts.AppLinks;

import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.UserInformation;

public class DeepLinkHandler {

    private static final String LOG_TAG = "IntentRequest";

    public static void handleInboundIntent(Context context, Intent intent) {
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(context, intent);
        LogHelper.d(LOG_TAG, "handleInboundIntent targetUrl:" + StringUtils.toSafeString(targetUrl));
        if (intent != null) {
            Uri uriData = intent.getData();
            if (uriData != null) {
                UserInformation.getInstance().setDeepLinkURL(context, uriData.toString());
            }
            LogHelper.d(LOG_TAG, "handleInboundIntent uriData:" + StringUtils.toSafeString(uriData));
        }
        // deeplink 来源标记：1 app link，2 google，3 line
        if (targetUrl != null) {
            UserInformation.getInstance().setDeeplinkFlag(context, 1);
            return;
        }
        // Checked before the "line" test, so a URI containing both substrings gets flag 2.
        if (DeepLinkHandler.isGoogleIntent(intent)) {
            UserInformation.getInstance().setDeeplinkFlag(context, 2);
            return;
        }
        if (DeepLinkHandler.isLineIntent(intent)) {
            UserInformation.getInstance().setDeeplinkFlag(context, 3);
        }
    }

    private static boolean isLineIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        // A plain case-sensitive substring test on the whole URI, so a link whose path merely
        // holds "online" also counts.
        if (uri.toString().contains("line")) {
            return true;
        }
        return false;
    }

    private static boolean isGoogleIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        if (uri.toString().contains("google")) {
            return true;
        }
        return false;
    }

}
