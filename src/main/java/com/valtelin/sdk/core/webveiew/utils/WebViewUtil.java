/*
 * Static helpers that build web page URLs and launch pages. Several builders append key=value
 * query pairs from a Map or Bundle onto a base URL. They URL-encode only the values, as UTF-8, and
 * choose '?' or '&' depending on whether the base already has a query. The "From" builders take
 * the base URL out of the "url" entry and use the remaining entries as parameters, while the
 * "append" builders take the base URL as an argument. openWebView starts the SDK's WebViewActivity
 * with the URL as an extra, openBrowser hands a host-resolved URL to an external browser, and
 * getFilePath maps a URL to a file name in the FileUrlCache directory.
 */
package com.valtelin.sdk.core.webveiew.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.webveiew.WebViewActivity;
import com.valtelin.sdk.domain.HostDRManager;
import com.valtelin.sdk.cache3.FileUrlCache;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public abstract class WebViewUtil {

    public static final String TAG = "WebViewUtil";

    public enum WebType {
        /**
         * custom webView
         */
        CUSTOM,
        /**
         * frequently asked questions（FAQ）
         */
        FAQ,
        /**
         * recharge page
         */
        RECHARGE,
        /**
         * Recharge selection page
         */
        SELECT_RECHARGE,
        /**
         * account management
         */
        ACCOUNT,
        UPDATE,
        AUTOCHAT,
        /**
         * find password
         */
        FIND_PWD,
        CHATVIP,
        /**
         * announcement
         */
        ANNOUNCEMENT,
        USERCENTER_BIND,
        /**
         * Floating window menu webview
         */
        FLOATVIEW_MENU,
        /**
         * Notification function
         */
        NOTIFICATION_FUNCTION,
        SERVICE,
        /**
         * privacy clause
         */
        PRIVACY,
        /**
         * BBS
         */
        BBS,
        /**
         * Fill in user information
         */
        WRITE_USER_INFO
    }

    public static final String RESULTS_TAG = "results";

    public static final String SUBMIT_TAG = "submit";

    /**
     * Get the default version number
     *
     * @return The default version number
     */
    public static String getDefaultVersion() {
        return "1";
    }

    /**
     * Append dynamic parameters
     *
     * @param url    link address
     * @param params Dynamic parameters(key&value)
     * @return Splicing dynamic parameters
     */
    public static String appendMapParams(String url, Map<String, Object> params) {
        // An empty url yields "" even when parameters are present; with null or empty parameters
        // the url comes back unchanged.
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        // Is there a need to append parameters
        if (params == null || params.isEmpty()) {
            return url;
        }

        // Start splicing the parameters
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        // A url that already has a query gets its new pairs after '&'; e.g. "a/p?x=1" with {k="v
        // w"} becomes "a/p?x=1&k=v+w", since URLEncoder turns the space into '+'.
        if (!url.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }

        Set<Map.Entry<String, Object>> entrys = params.entrySet();
        for (Map.Entry<String, Object> entry : entrys) {
            try {
                // Keys are appended as given and only values are encoded; a null value becomes
                // "k=", and an encoding failure drops only that pair.
                sb.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue().toString(), "UTF-8")).append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Removes the '&' left after the last pair.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /** Same as buildUrlFromStringMap, under the names the web-params callers use. */
    public static String buildUrl(Map<String, String> map) {
        return buildUrlFromStringMap(map);
    }

    public static String buildParamsUrl(Map<String, String> map) {
        return buildUrlFromStringMap(map);
    }

    public static String buildRequestUrl(Map<String, String> map) {
        return buildUrlFromStringMap(map);
    }

    public static String buildUrlFromRequest(Map<String, String> map) {
        return buildUrlFromStringMap(map);
    }

    /**
     * Removes the "url" entry from the caller's map so every other entry becomes a parameter; a
     * second call on the same map therefore finds no "url" key and returns "".
     */
    public static String buildUrlFromStringMap(Map<String, String> map) {
        if (map == null || map.isEmpty() || !map.containsKey("url")) {
            return "";
        }

        // A null "url" value stays in the map, but the empty url then makes the method return "".
        String url = map.get("url") == null ? "" : map.remove("url");
        String http_ending = "";
        // The fragment is cut at the first '#' and re-attached after the parameters, so "h/p#top"
        // with {k=1} becomes "h/p?k=1#top".
        if (url.contains("#")) {
            int position = url.indexOf("#");
            http_ending = url.substring(position);
            url = url.substring(0, position);
        }

        if (StringUtils.isEmpty(url)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (!url.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }

        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            try {
                sb.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sb.deleteCharAt(sb.length() - 1);

        return sb.append(http_ending).toString();
    }

    /**
     * Works like buildUrlFromStringMap for Object values, which are encoded through toString,
     * except that the url is not split at '#'. Any fragment therefore stays in front of the
     * appended parameters.
     */
    public static String buildUrlFromObjectMap(Map<String, Object> map) {
        if (map == null || map.isEmpty() || !map.containsKey("url")) {
            return "";
        }

        String url = map.get("url") == null ? "" : map.remove("url").toString();
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (!url.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }

        Set<Map.Entry<String, Object>> entries = map.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            try {
                sb.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue().toString(), "UTF-8")).append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Open the internal web page
     *
     * @param activity be called activity
     * @param url      link address
     */
    public static void openWebView(Activity activity, String url) {
        LogHelper.i(TAG, "openWebView activity=" + activity + " url = " + url);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return;
        }
        // These extra keys match the ones IContentView reads from its DataBundle; the empty JS
        // class path and inject name mean initJSData creates no new bridge object for this page.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("JS_METHOD_CLASS_PATH", "");
        intent.putExtra("INJECT_OBJECT_NAME", "");
        intent.putExtra("URL", url);
        activity.startActivity(intent);
    }

    public static final String CONTACT_TAG = "contact";

    public static final String FAQ_TAG = "FAQ";

    /**
     * Determine whether the link address is blank
     *
     * @param url link address
     * @return Is it a blank address
     */
    public static boolean isBlankUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return true;
        }
        // The url is trimmed before comparing, so " about:blank " still counts as blank.
        url = url.trim();
        // Blank means about:blank, or a data:text/html URL with nothing after the comma or with an
        // empty html/body document, with or without an empty head.
        return "about:blank".equals(url) || (url.startsWith("data:text/html") && (url.contains("<html><body></body></html>") || url.contains("<html><head></head><body></body></html>") || "data:text/html,".equals(url)));

    }

    /**
     * append bundle param
     *
     * @param url    url path
     * @param params cache param
     * @return result:url path
     */
    public static String appendBundleParams(String url, Bundle params) {
        // Same rules as appendMapParams, but each Bundle value is fetched by key and encoded
        // through toString.
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        // Is there a need to append parameters
        if (params == null || params.isEmpty()) {
            return url;
        }

        // Start splicing the parameters
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (!url.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }

        Set<String> keys = params.keySet();
        Object value;
        for (String key : keys) {
            value = params.get(key);
            try {
                sb.append(key).append("=").append(value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8")).append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Works like buildUrlFromStringMap but reads a Bundle. The "url" entry is removed from the
     * caller's Bundle, even when its value is null, before the rest become parameters, and a '#'
     * fragment is moved after them.
     */
    public static String buildUrlFromBundle(Bundle params) {
        if (params == null || params.isEmpty() || !params.containsKey("url")) {
            return "";
        }

        String url = params.get("url") == null ? "" : params.get("url").toString();
        params.remove("url");
        String http_ending = "";
        if (url.contains("#")) {
            int position = url.indexOf("#");
            http_ending = url.substring(position);
            url = url.substring(0, position);
        }

        if (StringUtils.isEmpty(url)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (!url.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }

        Set<String> keys = params.keySet();
        Object value;
        for (String key : keys) {
            value = params.get(key);
            try {
                sb.append(key).append("=").append(value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8")).append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sb.deleteCharAt(sb.length() - 1);

        return sb.append(http_ending).toString();
    }

    /**
     * Place all elements in the Map into the Bundle
     *
     * @param params map params
     * @param bundle target bundle, created when null
     */
    public static Bundle putAllToBundle(Map<String, String> params, Bundle bundle) {
        // The bundle is only touched when there is something to copy, so null or empty params
        // return the given bundle as is, possibly null. Keys already present in the bundle are
        // overwritten.
        if (params != null && !params.isEmpty()) {
            Set<String> keys;
            if (bundle == null) {
                bundle = new Bundle();
            }
            keys = params.keySet();
            for (String key : keys) {
                bundle.putString(key, params.get(key));
            }
        }
        return bundle;
    }

    /** Same as openWebView. */
    public static void openUrl(Activity activity, String url) {
        openWebView(activity, url);
    }

    /** Same as openBrowser. */
    public static void openInBrowser(Activity activity, String url) {
        openBrowser(activity, url);
    }

    /**
     * Open the native browser but not WebActivity
     *
     * @param activity be called activity
     * @param url      be opened link address
     */
    public static void openBrowser(Activity activity, String url) {
        LogHelper.i(TAG, "openBrowser activity=" + activity + " url = " + url);
        try {
            // The URL passes through HostDRManager before launching, and the emptiness check
            // applies to the resolved value. A null activity or an empty result launches nothing.
            url = HostDRManager.getInstance().resolveUrl(url);
            if (StringUtils.isNotEmpty(url) && activity != null) {
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {

            // Only ActivityNotFoundException, meaning no app handles the view intent, is caught;
            // it is printed and the call returns normally.
            e.printStackTrace();

        }

    }

    /**
     * Get the address of the file corresponding to the URL
     *
     * @param url The address of the file on the web
     * @return file path
     */
    public static String getFilePath(String url) {
        // An empty url gives null rather than a path.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The file name is everything after the last '/', or the whole url when it has none; query
        // text is kept, so "h/x/a.png?v=2" maps to "<cacheDir>/a.png?v=2".
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        return FileUrlCache.getInstance().getCacheDir() + File.separator + fileName;
    }
}
