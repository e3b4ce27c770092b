/*
 * Builds web page URLs from query parameter maps and the public parameters supplied by
 * GlobalWebParamsWrapper, and opens them in WebViewActivity or an external browser. Each open path
 * first builds a URL, either directly or through buildUrlForType for a WebType, and then goes
 * through buildWebViewIntent, which sets the JS bridge class, the injected object name, the
 * presenter class, the content view path and the URL on the intent. Payment pages take an extra
 * route through openEnrichmentPage, which adds the purchase info, optional page config and a fixed
 * set of WebviewOptions. The class holds no mutable state of its own and is used through the
 * shared instance.
 */
package com.valtelin.sdk.globalwebparams;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.hosts.BrandUrlResolver;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.DisPlayUtil;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.webveiew.WebViewActivity;
import com.valtelin.sdk.core.webveiew.model.WebviewOptions;
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil;
import com.valtelin.sdk.global.purchase.manager.sync.EnrichmentPageConfig;
import com.valtelin.sdk.userinfo.UserInfoManager;
import com.valtelin.sdk.util.ResourceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public final class WebViewLauncher extends WebViewUtil {
    /**
     * Shared instance; the private constructor below keeps it the only one.
     */
    public static final WebViewLauncher instance = new WebViewLauncher();

    private WebViewLauncher() {
    }

    /**
     * Returns the UI adapter's web content view class name, and every open path in this class
     * passes it to buildWebViewIntent as contentViewPath.
     */
    private final String getLoginToken() {
        return ResourceProvider.INSTANCE.getUIAdapter().getWebContentViewClassName();
    }

    @NotNull
    public final String getChannelId() {
        return ApiEndpoints.INSTANCE.getServiceVnPage();
    }

    public final void openWebView(Activity context, WebType type, Bundle params, String callbackTag) {
        Bundle option = null;
        if (params != null) {
            // Copying keeps the callback tag below out of the caller's bundle; a null params gets
            // a fresh empty bundle instead.
            option = new Bundle(params);
        }
        if (option == null) {
            option = new Bundle();
        }

        if (callbackTag != null) {
            option.putString("WEBVIEW_CALLBACK_TAG", callbackTag);
        }
        // The URL is built from the caller's original params, not from the copy, so the callback
        // tag only reaches the intent extras and never the query.
        openUrl(context, buildUrlForType(context, type, params), option);
    }

    /**
     * Unlike openWebView, the extras are passed through unchanged and no callback tag is added.
     */
    public final void openWebViewWithExtras(@NotNull Activity context, @NotNull WebType type, @Nullable Bundle params, @NotNull Bundle intentExtras) {
        openUrl(context, buildUrlForType(context, type, params), intentExtras);
    }

    /**
     * 充值页面
     */
    public final void openRecharge(Activity context, PurchaseInfo purchaseInfo, String callbackTag) {
        // purchase_info goes into a one-entry bundle that is used only to build the URL;
        // openEnrichmentPage puts the same object into the intent extras again, and no page config
        // is passed.
        WebType type = WebType.RECHARGE;
        Bundle params = new Bundle(1);
        params.putSerializable("purchase_info", purchaseInfo);
        String url = buildUrlForType(context, type, params);

        openEnrichmentPage(context,url ,purchaseInfo ,callbackTag,null);
    }
    /**
     * 充值页面
     */
    public final void openSelectRecharge(Activity context, PurchaseInfo purchaseInfo, String callbackTag) {
        WebType type = WebType.SELECT_RECHARGE;
        Bundle params = new Bundle(1);
        params.putSerializable("purchase_info", purchaseInfo);
        String url = buildUrlForType(context, type, params);

        openEnrichmentPage(context, url, purchaseInfo, callbackTag, null);
    }

    public final String buildSimpleUrl() {
        // The public parameters bundle is filled in with the target page under the "url" key, and
        // RequestEntity turns it into the final request URL.
        Bundle paramsMap = GlobalWebParamsWrapper.INSTANCE.getPublicParams();
        paramsMap.putString("url", ApiEndpoints.INSTANCE.getPassportInstallServicePage());
        return WebViewUtil.buildRequestUrl(RequestEntity.obtain(paramsMap));
    }

    @NotNull
    public final String getServiceUrl() {
        return ApiEndpoints.INSTANCE.getPrivicyVnPage();
    }

    public final String buildHomeUrl() {
        Bundle bundle = GlobalWebParamsWrapper.INSTANCE.getPublicParams();
        bundle.putString("url", ApiEndpoints.INSTANCE.getServicePrivicyPrivicyPath());
        //渠道id
        bundle.putString("skinBrand", UserInfoManager.INSTANCE.getChannelId());

        return WebViewUtil.buildRequestUrl(RequestEntity.obtain(bundle));
    }

    public final String buildAccountUrl() {
        Bundle bundle = GlobalWebParamsWrapper.INSTANCE.getPublicParams();
        bundle.putString("url", ApiEndpoints.INSTANCE.getServicePrivicyServicePath());
        //渠道id
        bundle.putString("skinBrand", UserInfoManager.INSTANCE.getChannelId());

        return WebViewUtil.buildRequestUrl(RequestEntity.obtain(bundle));
    }

    public final String buildFeedbackUrl() {
        Bundle params = GlobalWebParamsWrapper.INSTANCE.getPublicParams();
        params.putString("url", ApiEndpoints.INSTANCE.getDmaPage());
        return WebViewUtil.buildRequestUrl(RequestEntity.obtain(params));
    }

    /**
     * 个人中心/用户信息
     *
     * @return
     */
    public final String getUserCenterUrl() {
        //用户中心页面
        Map<String, String> params = GlobalWebParamsWrapper.INSTANCE.getUserCenterMap(
                ApiEndpoints.INSTANCE.getPassportFindPwdPage()
        );

        return WebViewUtil.buildParamsUrl(params);
    }

    /**
     * The public parameters are appended to the given URL first, and that combined URL is then
     * wrapped in the direct-login parameter map; getDirLoginUrl below skips the first step.
     */
    public final String buildDirLoginUrl(@NotNull String url) {
       GlobalWebParamsWrapper.INSTANCE wrapper = GlobalWebParamsWrapper.INSTANCE;
        return WebViewUtil.buildParamsUrl(wrapper.getDirLoginParamsMap(wrapper.putPublicParams2URL(url)));
    }

    @NotNull
    public final String getDirLoginUrl(@NotNull String url) {
        return WebViewUtil.buildParamsUrl(GlobalWebParamsWrapper.INSTANCE.getDirLoginParamsMap(url));
    }

    @NotNull
    public final String getDefaultDirLoginUrl() {
        // Starts from an empty URL, so the result depends only on the public and direct-login
        // parameters.
        return buildDirLoginUrl("");
    }

    @NotNull
    public final String addPublicParams(@NotNull String url) {
        return GlobalWebParamsWrapper.INSTANCE.putPublicParams2URL(url);
    }

    /**
     * Adds the public params, which carry the login uid, sign and timestamp, to the link.
     */
    @NotNull
    public final String appendLoginStatus(@NotNull String url) {
        return GlobalWebParamsWrapper.INSTANCE.putPublicParams2URL(url);
    }

    @NotNull
    public final String addParams(@NotNull String url, @Nullable Bundle params) {
        // The extra parameters come from a Bundle rather than from the public set.
        return GlobalWebParamsWrapper.INSTANCE.putParams2URL(url, params);
    }

    /**
     * 用于跳转普通网页，可以支持外部传参数和类型
     *
     * @param context   上下文
     * @param webType   网页类型，用于构造url
     * @param keyParams 自定义参数
     */
    public final void openWebViewTypeForResult(Activity context, WebType webType, Bundle keyParams, int requestCode) {
        // Builds the same URL as openWebViewType but starts the activity for a result, so the
        // caller gets requestCode back in onActivityResult.
        String url = buildUrlForType(context, webType, keyParams);
        openUrlForResult(context, url, requestCode);
    }


    public final boolean isLinkOutMode(@Nullable EnrichmentPageConfig config) {
        // True only for a non-null config whose link-out mode equals 2; null or any other mode
        // keeps the in-app WebView path.
        return config != null && config.getLinkOutMode() == 2;
    }

    public final boolean openEnrichmentByBrowser(@NotNull Activity context, @NotNull String forwardUrl) {
        // It returns false for an empty URL before anything is built or started.
        if (forwardUrl.length() == 0) {
            LogHelper.w(WebViewUtil.TAG, "openEnrichmentByBrowser forwardUrl is empty");
            return false;
        }
        try {
            String dirAuthUrl = getDirLoginUrl(forwardUrl);
            // The direct-login URL is passed through BrandUrlResolver, and a null or empty result
            // is treated as a failure rather than opened.
            String brandedUrl = BrandUrlResolver.getInstance().resolveUrl(dirAuthUrl);
            if (brandedUrl == null || brandedUrl.length() == 0) {
                LogHelper.w(WebViewUtil.TAG, "openEnrichmentByBrowser brandedUrl is empty");
                return false;
            }
            // This uses an implicit ACTION_VIEW intent, so the page opens in whatever app handles
            // the URI and not in WebViewActivity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(brandedUrl));
            context.startActivity(intent);
            LogHelper.i(WebViewUtil.TAG, "openEnrichmentByBrowser open success");
            return true;
        } catch (Exception e) {
            LogHelper.w(WebViewUtil.TAG, "openEnrichmentByBrowser failed: " + e.getMessage());
            return false;
        }
    }


    public final void openEnrichmentPage(Activity context, String url, PurchaseInfo purchaseInfo, String callbackTag,
                                   EnrichmentPageConfig enrichmentPageConfig ) {
        // The page is shown transparent, without a toolbar, with its close button and a dot
        // loading view.
        WebviewOptions mWebViewOption = new WebviewOptions();
        mWebViewOption.setTransparent(true);
        mWebViewOption.setHideToolbar(true);
        mWebViewOption.setHideCloseButton(false);
        mWebViewOption.setShowDotLoadingView(true);
        // The inner close button position is given as two values converted through
        // DisPlayUtil.toDp from 20 and 12.
        mWebViewOption.setInnerCloseButtonParams(DisPlayUtil.toDp(context, 20), DisPlayUtil.toDp(context, 12));
        Bundle params = new Bundle(4);
        params.putSerializable("purchase_info", purchaseInfo);
        // pageConfig is added only when a config is given, so the web page sees it only in that
        // case.
        if (enrichmentPageConfig != null) {
            params.putSerializable("pageConfig", enrichmentPageConfig);
        }
        params.putParcelable("WEBVIEW_OPTIONS", mWebViewOption);
        if (callbackTag != null) {
            params.putString("WEBVIEW_CALLBACK_TAG", callbackTag);
        }
        // The given URL is wrapped with the direct-login parameters here, so callers pass the
        // plain type URL.
        startWebViewActivity(context, getDirLoginUrl(url), getLoginToken(), params);
    }

    public final void openUrlWithPublicParams(@NotNull Activity context, @NotNull String url) {
        // buildDirLoginUrl adds the public parameters again on top of those already put into url
        // on this line.
        openUrl(context, buildDirLoginUrl(GlobalWebParamsWrapper.INSTANCE.putPublicParams2URL(url)), (Bundle) null);
    }

    public final void openUrl(@NotNull Activity context, @NotNull String url, @Nullable Bundle intentExtras) {
        startWebViewActivity(context, url, getLoginToken(), intentExtras);
    }

    public final void openUrlForResult(@NotNull Activity context, @NotNull String url, int requestCode) {
        // No extras are passed on this path, so the default JS method class is used.
        startWebViewForResult(context, url, getLoginToken(), null, requestCode);
    }

    public final void startWebViewActivity(@NotNull Activity context, @NotNull String url, @NotNull String contentViewPath, @Nullable Bundle intentExtras) {
        Intent intent = this.buildWebViewIntent(context, url, contentViewPath, intentExtras);
        context.startActivity(intent);
    }

    public final void startWebViewForResult(@NotNull Activity context, @NotNull String url, @NotNull String contentViewPath, @Nullable Bundle intentExtras, int requestCode) {
        LogHelper.i(WebViewUtil.TAG, "openWebViewForResult requestCode = " + requestCode);
        Intent intent = this.buildWebViewIntent(context, url, contentViewPath, intentExtras);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the explicit WebViewActivity intent that every in-app open path in this class goes
     * through.
     */
    public final Intent buildWebViewIntent(Activity context, String url, String contentViewPath, Bundle intentExtras) {
        Intent intent = new Intent(context, WebViewActivity.class);
        String jsMethodClassPath = "com.valtelin.sdk.global.popup.GlobalPermanentPopupJSMethod";
        if (intentExtras != null) {
            // A JS_METHOD_CLASS_PATH given in the extras replaces the default bridge class; if it
            // is missing, the default stays.
            String tempJsMethodClassPath = intentExtras.getString("JS_METHOD_CLASS_PATH", "com.valtelin.sdk.global.popup.GlobalPermanentPopupJSMethod");
            if (tempJsMethodClassPath != null) {
                jsMethodClassPath = tempJsMethodClassPath;
            }
        }
        intent.putExtra("JS_METHOD_CLASS_PATH", jsMethodClassPath);
        // The fixed extras tell WebViewActivity which object name to inject into the page, which
        // presenter class to use, which content view to inflate and which URL to load.
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.valtelin.sdk.global.webview.presenter.WVActivityPresenter");
        intent.putExtra("CONTENT_VIEW_PATH", contentViewPath);
        intent.putExtra("URL", url);
        if (intentExtras != null) {
            // The caller's extras are added last, so any key they share with the extras above,
            // including URL or CONTENT_VIEW_PATH, replaces the value set here.
            intent.putExtras(intentExtras);
        }
        return intent;
    }

    public final void openWebViewType(@NotNull Activity context, @NotNull WebType type, @Nullable Bundle params) {
        // This calls the inherited static two-argument WebViewUtil.openUrl, not this class's
        // openUrl, so buildWebViewIntent and its extras are not used here.
        WebViewUtil.openUrl(context, buildUrlForType(context, type, params));
    }

    /**
     * 根据类型创建url，无需登录
     *
     * @return url
     */
    public final String buildFaqUrlOnly(Context context, WebType webType, Bundle keyParams) {
        String url = "";
        // Only FAQ is handled, using the parameter map that needs no login; every other type
        // returns the empty string.
        switch (webType) {
            case FAQ:
                Map<String, String> paramsMap = GlobalWebParamsWrapper.INSTANCE.getFAQMapWithoutLogin();
                url = WebViewUtil.buildParamsUrl(paramsMap);
                break;
        }
        return url;
    }

    /**
     * 根据类型创建url
     *
     * @param webType   类型
     * @return url
     */
    public final String buildWebUrl(Context context, WebType webType, Bundle keyParams) {
        return buildUrlForType(context, webType, keyParams);
    }

    public final String buildUrlForType(Context context, WebType webType, Bundle keyParams) {
        String url = "";
        // Each case asks GlobalWebParamsWrapper for that page's parameter map and turns it into a
        // URL; RECHARGE, SELECT_RECHARGE, NOTIFICATION_FUNCTION and FLOATVIEW_MENU also pass the
        // caller's keyParams on, for example the purchase_info set by openRecharge.
        switch (webType) {
            case FAQ:
                Map<String, String> paramsMap = GlobalWebParamsWrapper.INSTANCE.getFAQMap();
                url = WebViewUtil.buildParamsUrl(paramsMap);
                break;
            case RECHARGE:
                Map<String, String> purchaseParamsMap = GlobalWebParamsWrapper.INSTANCE.getRechargeParams(context, keyParams);
                url = WebViewUtil.buildParamsUrl(purchaseParamsMap);
                break;
                case SELECT_RECHARGE:
                Map<String, String> selectPurchaseParamsMap = GlobalWebParamsWrapper.INSTANCE.getSelectRechargeParams(context, keyParams);
                url = WebViewUtil.buildParamsUrl(selectPurchaseParamsMap);
                break;
            case ACCOUNT:
                // ACCOUNT builds the user center map from the UI adapter's default locale, while
                // getUserCenterUrl passes the passport find-pwd page to the same method.
                Map<String, String> userInfoParams = GlobalWebParamsWrapper.INSTANCE.getUserCenterMap(ResourceProvider.INSTANCE.getUIAdapter().getDefaultLocale());
                url = WebViewUtil.buildParamsUrl(userInfoParams);
                break;
            case NOTIFICATION_FUNCTION:
                Map<String, String> notificationParams = GlobalWebParamsWrapper.INSTANCE.getNotificationFunctionMap(context, keyParams);
                url = WebViewUtil.buildParamsUrl(notificationParams);
                break;
            case FLOATVIEW_MENU:
                Map<String, String> floatViewMenuMap = GlobalWebParamsWrapper.INSTANCE.getFloatViewMenuMap(context, keyParams);
                url = WebViewUtil.buildParamsUrl(floatViewMenuMap);
                break;
            case WRITE_USER_INFO:
                Map<String, String> writeInfoMap = GlobalWebParamsWrapper.INSTANCE.getWriterUserInfoMap(context);
                url = WebViewUtil.buildParamsUrl(writeInfoMap);
                break;
        }
        // A WebType with no case here, such as one added later, yields "", and the open methods
        // would then load an empty URL.
        return url;
    }


}
