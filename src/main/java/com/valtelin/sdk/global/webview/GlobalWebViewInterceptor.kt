/*
 * Loads the list of static resources for WebView caching and turns it into cache configuration.
 * getStaticResourceList fetches the list from the WebView op-pull path and passes errors and
 * failures on unchanged; a successful JSON result goes to handleSuccessResult. That method parses
 * the JSON and makes the html entries absolute. Only when both the server switch and the local
 * setting allow preload does it open interception, register a tracking filter, store the html list
 * and sync resources.
 */
package com.valtelin.sdk.global.webview

import android.content.Context
import android.text.TextUtils
import com.valtelin.sdk.cache2.DefaultResourceCache
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.monitor.interceptor.TrackNetworkInterceptor
import com.valtelin.sdk.core.webveiew.manager.WebViewCacheInterceptor
import com.valtelin.sdk.core.webveiew.model.CacheEntryData
import com.valtelin.sdk.domain.HostDRManager
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.media.StaticResourceLoader
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.util.StringUtils
import org.json.JSONObject

class GlobalWebViewInterceptor constructor(config: WebViewCacheInterceptor.Builder?) : WebViewCacheInterceptor(config) {

    /**
     * Reports through the callback. Parse failures, an empty html list and a null result give
     * onError with code 0. Otherwise it calls onSuccess with code 1, whether preload is enabled or
     * not.
     */
    private fun handleSuccessResult(
        context: Context,
        data: JSONObject,
        callback: RequestCallback<CacheEntryData>
    ) {
        val cacheEntryData: CacheEntryData?
        try {
            cacheEntryData = GsonProvider.gson.fromJson(data.toString(), CacheEntryData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(0, e.toString())
            return
        }
        if (cacheEntryData != null) {
            val htmlList = cacheEntryData.htmls
            if (htmlList.isNullOrEmpty()) {
                LogHelper.e(TAG, "htmlList is null or empty!!!")
                callback.onError(0, "htmlList is null or empty!!!")
                return
            }

            val urls: MutableList<String> = ArrayList()
            for (url in htmlList) {
                val builder = StringBuilder(url)
                // Entries that don't start with "http" are treated as relative and get a domain
                // prefixed. The domain's last character is dropped first, so a 20-character domain
                // puts its first 19 characters before the path.
                if (!url.startsWith("http")) {
                    val domain =
                        HostDRManager.getInstance().getDomainByFunction(3)
                    builder.insert(0, domain.substring(0, domain.length - 1))
                }
                LogHelper.d(TAG, "modified html url=$builder")
                urls.add(builder.toString())
            }
            // The rewritten URLs replace the parsed list, so syncResources and the success
            // callback both see the absolute form.
            cacheEntryData.htmls = urls

            val isOpenPreloadFromServer =
                1 == cacheEntryData.newPreload // 后台开关，1 打开
            // Preload is skipped when the local openWebPreload setting is "0", even if the server
            // switch is on.
            val isShowClosePreloadOnWebviewSettings =
                "0" == SDKInformation.getInstance().getRiverSDKSettings(context)!!
                    .openWebPreload


            if (isOpenPreloadFromServer && !isShowClosePreloadOnWebviewSettings) {
                this.openIntercept()
                // The filter below captures this copy, so later changes to urls do not change what
                // it matches.
                val htmlUrlList: MutableList<String> = ArrayList(urls)
                val urlList =
                    cacheEntryData.lists?.map { it.url } ?: emptyList()
                RiverDataMonitor.getInstance()
                    .addTrackNetworkInterceptor(object : TrackNetworkInterceptor {
                        // Returns true when the request URL is a substring of any html URL or any
                        // resource-list URL. A null or empty URL is never matched.
                        override fun intercept(url: String?, hostHeader: String?): Boolean {
                            if (!TextUtils.isEmpty(url)) {
                                // 使用 any() 高效判断是否有任何 htmlUrl 包含当前 url
                                if (htmlUrlList.any { it.contains(url!!) }) {
                                    return true
                                }
                                // 同样使用 any() 判断是否有任何 item 的 url 包含当前 url
                                if (urlList.any { it.contains(url!!) }) {
                                    return true
                                }
                            }
                            return false
                        }
                    })

                // Done before onSuccess, so the html list is already set in the base interceptor
                // when the caller is notified.
                this.setHtmlList(urls)
                DefaultResourceCache.getInstance().syncResources(context, cacheEntryData)
                callback.onSuccess(1, cacheEntryData)
            } else {
                LogHelper.i(TAG, "the preload feature is cloesd.")
                callback.onSuccess(1, cacheEntryData)
            }
        } else {
            LogHelper.e(
                TAG,
                "cacheEntryData is null!! 'gson.fromJson(data.toString(), CacheEntryData.class)' invoke failed!!!!"
            )
            LogHelper.e(
                TAG,
                "cacheEntryData is null!! 'data = " + StringUtils.jsonToString(data)
            )
            callback.onError(0, "unknown error!!")
        }
    }

    /**
     * Uses the inherited mContext for both the request and the later parsing.
     */
    override fun getStaticResourceList(callback: RequestCallback<CacheEntryData>) {
        StaticResourceLoader.fetchResourceList(
            mContext,
            ApiEndpoints.INSTANCE.getWebviewOpPullPath(),
            object : RequestCallback<JSONObject> {
                override fun onError(code: Int, msg: String) {
                    callback.onError(code, msg)
                }

                override fun onFailure(code: Int, msg: String) {
                    callback.onFailure(code, msg)
                }

                override fun onSuccess(code: Int, data: JSONObject) {
                    handleSuccessResult(mContext, data, callback)
                }
            })
    }

}
