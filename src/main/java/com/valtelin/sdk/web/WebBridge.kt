package com.valtelin.sdk.web

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import org.json.JSONObject

/**
 * 宿主 WebView 与 SDK 之间的桥接契约。
 *
 * 1. [processMessage]：处理从 JS 侧透传而来的消息字符串。
 * 2. [webLogin]：透传 JS 发起的登录请求。
 * 3. [webBind]：透传 JS 发起的绑定请求。
 */
interface WebBridge {

    /**
     * 处理透传过来的消息。
     *
     * @param message 消息字符串。
     * @return 处理结果字符串。
     */
    fun processMessage(message: String): String

    /**
     * 透传登录请求。
     *
     * @param activity 宿主当前 Activity 实例。
     * @param key 前端传入的键。
     * @param id 前端传入的标识。
     * @param value 附加参数。
     * @param callback 结果回调，默认不做处理。
     */
    fun webLogin(
        activity: Activity,
        key: String,
        id: String,
        value: Bundle,
        callback: (JSONObject) -> Unit = {}
    )

    /**
     * 透传绑定请求。
     *
     * @param activity 宿主当前 Activity 实例。
     * @param key 前端传入的键。
     * @param id 前端传入的标识。
     * @param value 附加参数。
     * @param callback 结果回调，默认不做处理。
     */
    fun webBind(
        activity: Activity,
        key: String,
        id: String,
        value: Bundle,
        callback: (JSONObject) -> Unit = {}
    )

    /**
     * 转发 Activity 的结果回调。
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
}
