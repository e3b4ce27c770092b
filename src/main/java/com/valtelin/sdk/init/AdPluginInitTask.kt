/*
 * Starts the ad attribution plugin with a signed parameter bundle, then initialises AfidManager
 * and registers two AnalyticsDispatcher callbacks. The first callback logs each conversion result
 * and stores it through ConversionCache. The second is GlobalDeeplinkPopupMgr. launchAdPlugin runs
 * before AfidManager.init, and both callbacks are added after those two calls.
 */
package com.valtelin.sdk.init

import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.tracking.AfidManager
import com.valtelin.sdk.tracking.AnalyticsDispatcher
import com.valtelin.sdk.hosts.BrandUrlResolver
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.model.DataMap
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.crypto.SignUtils
import com.valtelin.sdk.global.GlobalSDKApi
import com.valtelin.sdk.global.popup.deeplink_popup.GlobalDeeplinkPopupMgr
import com.valtelin.sdk.json.ActivityUtils

/**
 * 广告归因插件初始化任务。
 *
 * 初始化广告归因和转化追踪相关功能：
 * 1. 启动广告插件（gameId、timeStamp、gameCode、sign、url）
 * 2. 初始化 [com.valtelin.sdk.attribution.AfidManager]
 * 3. 向 [com.valtelin.sdk.attribution.AnalyticsDispatcher] 注册转化回调，结果缓存到
 *    [com.valtelin.sdk.conversion.ConversionCache]
 * 4. 注册深链弹窗回调 [GlobalDeeplinkPopupMgr]
 */
class AdPluginInitTask(context: Context, sdkApi: GlobalSDKApi) : BaseTask(TAG, context, sdkApi) {

    override fun execute() {
        launchAdPlugin(context, SDKInformation.getInstance().getDataMap())
        AfidManager.getInstance().init(context)

        // 注册归因转化回调
        AnalyticsDispatcher.getInstance().addCallback(object :
            ResultCallback2<Map<String, String>?> {
            override fun onSuccess(status: Int, result: Map<String, String>?) {
                LogHelper.i(TAG, "RiverConversionCallback:$result")
                // 添加转化数据缓存起来
                com.valtelin.sdk.conversion.ConversionCache.getInstance().save(context, result)
            }

            override fun onError(code: Int, msg: String?) {}
            override fun onFailure(status: Int, errMsg: String) {}
        })
        // 深链弹窗
        AnalyticsDispatcher.getInstance().addCallback(GlobalDeeplinkPopupMgr)

    }

    /**
     * Reads the product id, game code and secret key from the SDK data map and signs their
     * concatenation with the server time. Only the signature, never the secret key itself, goes
     * into the bundle. For example, gameId "12", gameCode "ab", timeStamp "1000" and secretKey "k"
     * give SignUtils.sign("12ab1000k").
     */
    private fun launchAdPlugin(context: Context, jsonObject: DataMap) {

        // The same timeStamp value is used both in the signed string and in the bundle, so the two
        // always agree.
        val timeStamp = ActivityUtils.getTimeFromServer()

        val secretKey = jsonObject.getStringData("SECRETKEY")
        val gameId = jsonObject.getStringData("PRODUCTID")
        val gameCode = jsonObject.getStringData("GAMECODE")
        val sign = SignUtils.sign(gameId + gameCode + timeStamp + secretKey)
        val bundle = Bundle(8)
        bundle.putString("gameId", gameId)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("gameCode", gameCode)
        bundle.putString("sign", sign)
        bundle.putString("url", ApiEndpoints.INSTANCE.installInfo)
        // These hosts are for the "install_info" entry, which matches the installInfo URL already
        // in the bundle. The data map, bundle and hosts all go to AfidManager.launch.
        val hosts = BrandUrlResolver.getInstance().getHosts(
            1, "install_info", true
        )
        AfidManager.getInstance().launch(context, jsonObject, bundle, hosts)
    }

    companion object {
        const val TAG = "ADPluginInitTask"
    }

}
