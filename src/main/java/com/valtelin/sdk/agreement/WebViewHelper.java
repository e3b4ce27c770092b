/*
 * Builds URLs for the SDK's web pages and opens them in WebViewActivity or, through openBrowser,
 * outside it. A URL starts either from a WebType or from an ApiEndpoints page. buildUrlByType maps
 * a WebType to a UrlParams.ParamBuilder parameter map and turns that map into a string. An
 * ApiEndpoints page is put under "url" in a public-parameter Bundle and wrapped in a
 * RequestEntity. The open methods pass the URL to createWebIntent, which adds the JS bridge class,
 * the injected object name, the presenter class, the content view class and the URL, then the
 * caller's extras.
 */
package com.valtelin.sdk.agreement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.webveiew.WebViewActivity;
import com.valtelin.sdk.core.webveiew.model.WebviewOptions;
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil;
import com.valtelin.sdk.userinfo.UserInfoManager;
import com.valtelin.sdk.global.utils.GlobalResourceProvider;

import java.util.Map;

/**
 * WebView 页面 URL 的构建与打开。
 */
public final class WebViewHelper extends WebViewUtil {

    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance.
     */
    public static final WebViewHelper INSTANCE = new WebViewHelper();

    private WebViewHelper() {
        // 私有构造确保单例
    }

    /** SDK 自有 Activity 的 contentViewPath 从 UIAdapter 取 */
    private String getContentViewPath() {
        // Read from the UI adapter on each open rather than cached in this singleton.
        return GlobalResourceProvider.INSTANCE.getUiAdapter().getWebContentViewClassName();
    }

    public String getSdkVersion() {
        // Returns the ApiEndpoints service page value unchanged; no version string is computed
        // here.
        return com.valtelin.sdk.endpoints.ApiEndpoints.INSTANCE.getServiceVnPage();
    }

    public void openWebViewWithExtras(Activity activity, WebViewUtil.WebType type, Bundle urlBundle, Bundle extras) {
        // urlBundle is used only to build the URL and extras only as Intent extras, so the two
        // bundles can carry different keys.
        String baseUrl = buildUrlByType(activity, type, urlBundle);
        openWebViewWithParams(activity, baseUrl, extras);
    }

    public void openWebViewByType(Activity activity, WebViewUtil.WebType type, Bundle urlBundle) {
        String baseUrl = buildUrlByType(activity, type, urlBundle);
        // With null extras, createWebIntent keeps its default JS method class and adds no caller
        // extras.
        openWebViewWithParams(activity, baseUrl, null);
    }

    public void openWebViewWithPublicParams(Activity activity, String baseUrl) {
        // The URL passes through putPublicParams2URL here and again inside getDirLoginUrl, then
        // receives the login parameters.
        String withPubParams = UrlParams.ParamBuilder.putPublicParams2URL(baseUrl);
        String afterLoginUrl = getDirLoginUrl(withPubParams);
        openWebViewWithParams(activity, afterLoginUrl, null);
    }

    public String getUserCenterUrl() {
        String baseUrl = com.valtelin.sdk.endpoints.ApiEndpoints.INSTANCE.getPassportFindPwdPage();
        // The find-password page is the base handed to getUserCenterMap.
        return buildUrlFromStringMap(UrlParams.ParamBuilder.getUserCenterMap(baseUrl));
    }

    public String getPublicParamsUrl() {
        // getPublicParamsUrl, getWebPageUrl, getSkinUrl and getDmaUrl follow one pattern: a fresh
        // public-parameter Bundle, the target page under "url", then a RequestEntity built from
        // that Bundle.
        Bundle mapBundle = UrlParams.ParamBuilder.getPublicParams();
        mapBundle.putString("url", com.valtelin.sdk.endpoints.ApiEndpoints.INSTANCE.getServicePrivicyPrivicyPath());
        // skinBrand is added only for the two privacy-path pages, this one and getSkinUrl;
        // getWebPageUrl and getDmaUrl omit it.
        mapBundle.putString("skinBrand", UserInfoManager.INSTANCE.getSkinBrand());
        RequestEntity requestEntity = RequestEntity.obtain(mapBundle);
        return buildUrlFromRequest(requestEntity);
    }

    public String getWebPageUrl() {
        Bundle mapBundle = UrlParams.ParamBuilder.getPublicParams();
        mapBundle.putString("url", com.valtelin.sdk.endpoints.ApiEndpoints.INSTANCE.getPassportInstallServicePage());
        RequestEntity requestEntity = RequestEntity.obtain(mapBundle);
        return buildUrlFromRequest(requestEntity);
    }

    public String getSkinUrl() {
        Bundle mapBundle = UrlParams.ParamBuilder.getPublicParams();
        mapBundle.putString("url", com.valtelin.sdk.endpoints.ApiEndpoints.INSTANCE.getServicePrivicyServicePath());
        mapBundle.putString("skinBrand", UserInfoManager.INSTANCE.getSkinBrand());
        RequestEntity requestEntity = RequestEntity.obtain(mapBundle);
        return buildUrlFromRequest(requestEntity);
    }

    public String getServerHost() {
        // Returns the ApiEndpoints privacy page value as it is.
        return com.valtelin.sdk.endpoints.ApiEndpoints.INSTANCE.getPrivicyVnPage();
    }

    public void openPurchaseView(Activity activity, PurchaseInfo purchaseInfo) {
        // Options for a transparent page with no toolbar but with a close button, set before they
        // are parcelled into args.
        WebviewOptions webviewOptions = new WebviewOptions();
        webviewOptions.setTransparent(true);
        webviewOptions.setHideToolbar(true);
        webviewOptions.setHideCloseButton(false);
        // The same Bundle serves twice: as data for the SELECT_RECHARGE parameter map and as
        // Intent extras, so purchase_info and WEBVIEW_OPTIONS also reach WebViewActivity; 4 is
        // only an initial capacity.
        final Bundle args = new Bundle(4);
        args.putSerializable("purchase_info", purchaseInfo);
        args.putParcelable("WEBVIEW_OPTIONS", webviewOptions);

        WebType webType = WebType.SELECT_RECHARGE;
        String urlStringMapString = buildUrlByType(activity, webType, args);
        // The recharge URL then receives public and login parameters before launch.
        String directUrl = getDirLoginUrl(urlStringMapString);
        String contentViewPath = getContentViewPath();
        startWebActivity(activity, directUrl, contentViewPath, args);
    }

    public void startWebActivity(Activity activity, String url, String contentViewPath, Bundle startActivityIntentExtras) {
        Intent webActivityIntent = createWebIntent(activity, url, contentViewPath, startActivityIntentExtras);
        activity.startActivity(webActivityIntent);
    }

    // 拼上公共参数后再拼上登录参数
    public String getDirLoginUrl(String baseUrl) {
        // Public parameters are appended first, and the resulting URL is what getDirLoginParamsMap
        // turns into a map before it becomes a string again.
        return buildUrlFromStringMap(UrlParams.ParamBuilder.getDirLoginParamsMap(UrlParams.ParamBuilder.putPublicParams2URL(baseUrl)));
    }

    public String appendPublicParams(String baseUrl) {
        return UrlParams.ParamBuilder.putPublicParams2URL(baseUrl);
    }

    public String buildUrlNoLogin(Context context, WebType type, Bundle data) {
        // Any type other than FAQ returns this empty string.
        String requestUrl = "";
        switch (type) {
            case FAQ: {
                Map<String, String> faqMapWithoutLogin = UrlParams.ParamBuilder.getFAQMapWithoutLogin();
                requestUrl = buildUrlFromStringMap(faqMapWithoutLogin);
                break;
            }
            default: break;
        }
        return requestUrl;
    }

    public String getDefaultDirLoginUrl() {
        // Starts from an empty base, so the result holds only what the public and login parameter
        // builders produce.
        return getDirLoginUrl("");
    }

    public String getDmaUrl() {
        Bundle mapBundle = UrlParams.ParamBuilder.getPublicParams();
        mapBundle.putString("url", com.valtelin.sdk.endpoints.ApiEndpoints.INSTANCE.getDmaPage());
        RequestEntity requestEntity = RequestEntity.obtain(mapBundle);
        return buildUrlFromRequest(requestEntity);
    }


    public String buildUrlWithParams(String baseUrl, Bundle params) {
        // Appends the Bundle's entries to a caller-supplied URL instead of building one from a
        // WebType; DeepLinkHandler uses it with a schemeURL entry.
        return UrlParams.ParamBuilder.putParams2URL(baseUrl, params);
    }

    public void openWebViewWithParams(Activity activity, String url, Bundle bundle) {
        String contentViewPath = getContentViewPath();
        startWebActivity(activity, url, contentViewPath, bundle);
    }

    public void openWebViewForResultByType(Activity activity, WebViewUtil.WebType type, Bundle urlBundle, int requestCode) {
        String baseUrl = buildUrlByType(activity, type, urlBundle);
        // Launches without extras, so the default JS method class is used; the result comes back
        // to the activity's onActivityResult under requestCode.
        openWebViewForResult(activity, baseUrl, requestCode);
    }

    public void openWebViewForResult(Activity activity, String baseUrl, int requestCode) {
        String contentViewPath = getContentViewPath();
        startWebActivityForResult(activity, baseUrl, contentViewPath, null, requestCode);
    }

    public void startWebActivityForResult(Activity activity, String url, String contentViewPath, Bundle startActivityIntentExtras, int requestCode) {
        // Logged so the request code can be matched against what later arrives in
        // onActivityResult.
        LogHelper.i(WebViewUtil.TAG, "openWebViewForResult requestCode = " + requestCode);
        Intent webActivityIntent = createWebIntent(activity, url, contentViewPath, startActivityIntentExtras);
        activity.startActivityForResult(webActivityIntent, requestCode);
    }

    public Intent createWebIntent(Activity activity, String url, String contentViewPath, Bundle startActivityIntentExtras) {
        Intent webActivityIntent = new Intent(activity, WebViewActivity.class);
        // Default bridge class; a caller's Bundle can replace it with its own
        // "JS_METHOD_CLASS_PATH" string.
        String jsMethodClassPath = "com.valtelin.sdk.global.popup.GlobalPermanentPopupJSMethod";
        if (startActivityIntentExtras != null) {
            // Bundle.getString with a default returns that default when the key is absent or
            // mapped to null, so extras without the key keep the default class.
            String fromExtras = startActivityIntentExtras.getString("JS_METHOD_CLASS_PATH", jsMethodClassPath);
            if (fromExtras != null) {
                jsMethodClassPath = fromExtras;
            }
        }
        webActivityIntent.putExtra("JS_METHOD_CLASS_PATH", jsMethodClassPath);
        webActivityIntent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
        webActivityIntent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.valtelin.sdk.global.webview.presenter.WVActivityPresenter");
        webActivityIntent.putExtra("CONTENT_VIEW_PATH", contentViewPath);
        webActivityIntent.putExtra("URL", url);
        // Copied last, so a caller key equal to one set above, for example "URL" or
        // "CONTENT_VIEW_PATH", overwrites that value in the Intent.
        if (startActivityIntentExtras != null) {
            webActivityIntent.putExtras(startActivityIntentExtras);
        }
        return webActivityIntent;
    }

    public void openBrowserByType(Activity activity, WebViewUtil.WebType type, Bundle urlBundle) {
        String baseUrl = buildUrlByType(activity, type, urlBundle);
        // Builds the URL exactly as for the web view, then hands it to openBrowser instead of
        // WebViewActivity.
        openBrowser(activity, baseUrl);
    }

    /**
     * 根据类型构建 URL
     */
    public String buildUrlByType(Context context, WebViewUtil.WebType type, Bundle data) {
        // Returned unchanged for a WebType without a case below, so the caller gets an empty
        // string rather than null.
        String requestUrl = "";

        switch (type) {
            case RECHARGE:
                // RECHARGE, SELECT_RECHARGE, NOTIFICATION_FUNCTION and FLOATVIEW_MENU pass both
                // context and data to their builders; WRITE_USER_INFO passes only context, and
                // ACCOUNT and FAQ pass neither.
                Map<String, String> rechargeParamMap = UrlParams.ParamBuilder.getRechargeParams(context, data);
                requestUrl = buildUrlFromStringMap(rechargeParamMap);
                break;
            case SELECT_RECHARGE:
                Map<String, String> selectRechargeMap = UrlParams.ParamBuilder.getSelectRechargeParams(context, data);
                requestUrl = buildUrlFromStringMap(selectRechargeMap);
                break;
            case ACCOUNT:
                // getUserCenterUrl passes the find-password page to this builder, but this case
                // passes the UI adapter's default locale.
                Map<String, String> sigMap = UrlParams.ParamBuilder.getUserCenterMap(GlobalResourceProvider.INSTANCE.getUiAdapter().getDefaultLocale());
                requestUrl = buildUrlFromStringMap(sigMap);
                break;
            case FAQ:
                Map<String, String> faqMap = UrlParams.ParamBuilder.getFAQMap();
                requestUrl = buildUrlFromStringMap(faqMap);
                break;
            case NOTIFICATION_FUNCTION:
                Map<String, String> notificationFunctionUrltMap = UrlParams.ParamBuilder.getNotificationFunctionMap(context, data);
                requestUrl = buildUrlFromStringMap(notificationFunctionUrltMap);
                break;
            case FLOATVIEW_MENU:
                Map<String, String> floatViewMenuUrltMap = UrlParams.ParamBuilder.getFloatViewMenuMap(context, data);
                requestUrl = buildUrlFromStringMap(floatViewMenuUrltMap);
                break;
            case WRITE_USER_INFO:
                Map<String, String> writeUserInfoMap = UrlParams.ParamBuilder.getWriterUserInfoMap(context);
                requestUrl = buildUrlFromStringMap(writeUserInfoMap);
                break;
            default:
                break;
        }

        return requestUrl;
    }
}
