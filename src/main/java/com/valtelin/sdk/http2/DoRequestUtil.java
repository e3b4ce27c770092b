package com.valtelin.sdk.http2;

import android.content.Context;

import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * HTTP请求工具类
 * 提供同步和异步的GET/POST请求接口，以及文件上传和下载功能
 *
 * <p>使用说明：
 * <pre>
 * // 同步GET请求
 * HttpResponse response = DoRequestUtil.getInstance().getRequestSync("url", params);
 *
 * // 异步GET请求
 * DoRequestUtil.getInstance().getRequest(context, "url", params, new SimpleCallback&lt;JSONObject&gt;() {
 *     @Override
 *     public void callbackSuccess(JSONObject result) {
 *         // 处理成功
 *     }
 *     @Override
 *     public void callbackError(String error) {
 *         // 处理错误
 *     }
 * });
 *
 * // 同步POST请求
 * HttpResponse response = DoRequestUtil.getInstance().postRequestSync("url", params);
 *
 * // 异步POST请求
 * DoRequestUtil.getInstance().postRequest(context, "url", params, callback);
 *
 * // 文件上传
 * DoRequestUtil.getInstance().uploadFile(context, url, fileParamsKey, filePath, params, isShowProgress, callback);
 *
 * // 文件下载
 * DoRequestUtil.getInstance().downloadFile(context, url, fileName, filePath, isShowProgress, callback);
 * </pre>
 *
 * @see NetRequestManager
 * @see HttpResponse
 */
public class DoRequestUtil {

    /** 日志标签 */
    public static final String TAG = "DoRequestUtil";

    /** 单例实例 */
    private static volatile DoRequestUtil instance = null;

    /**
     * 私有构造函数
     */
    private DoRequestUtil() {
    }

    /**
     * 获取单例实例
     *
     * <p>使用双重检查锁定实现单例
     *
     * @return DoRequestUtil单例实例
     */
    public static DoRequestUtil getInstance() {
        // Double-checked locking. The volatile field keeps other threads from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (DoRequestUtil.class) {
                if (instance == null) {
                    instance = new DoRequestUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 同步POST请求
     *
     * @param url 请求URL
     * @param paramsMap 请求参数
     * @return HttpResponse，包含响应数据或错误信息
     * @throws IOException 请求异常
     */
    public HttpResponse postRequestSync(String url, Map<String, String> paramsMap) throws IOException {
        LogHelper.d(TAG, "doPostRequestSync url=" + url + " params=" + paramsMap);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setUrl(url);
        // Method code 3 marks a synchronous POST. The queued POST overloads use 4, and the GET
        // pair uses 2 and 1.
        netRequestMessage.setRequestMethod(3);
        netRequestMessage.setRequestParams(paramsMap);
        // No context or callback is set. executeSync returns an error HttpResponse instead of
        // throwing on the main thread or with an unusable url, and recycles the message after
        // running it.
        return NetRequestManager.getInstance().executeSync(netRequestMessage);
    }

    /**
     * 异步POST请求
     *
     * @param context 上下文对象
     * @param url 请求URL
     * @param paramsMap 请求参数
     * @param callback 回调接口
     */
    public void postRequest(Context context, String url, Map<String, String> paramsMap, SimpleCallback<JSONObject> callback) {
        LogHelper.d(TAG, "doPostRequest context=" + context + " url=" + url + " params=" + paramsMap + " callback=" + callback);
        // Progress display is off for this overload.
        postRequest(context, url, paramsMap, false, callback);
    }

    /**
     * 异步POST请求
     *
     * @param netRequestMessage 请求消息对象
     */
    public void postRequest(NetRequestMessage netRequestMessage) {
        LogHelper.d(TAG, "doPostRequest netRequestMessage=" + netRequestMessage);
        // The message is used as given. enqueueRequest wraps its callback in the manager's
        // retrying proxy, so the callback on the message is replaced by that wrapper.
        NetRequestManager.getInstance().enqueueRequest(netRequestMessage);
    }

    /**
     * 获取OkHttpClient实例
     *
     * @return OkHttpClient对象
     */
    public OkHttpClient getOkHttpClient() {
        LogHelper.d(TAG, "getOkHttpClient");
        // Returns the client shared by every request from NetRequestManager, with its interceptors
        // and DNS resolver.
        return NetRequestManager.getInstance().getOkHttpClient();
    }

    /**
     * 异步GET请求
     *
     * @param context 上下文对象
     * @param url 请求URL
     * @param paramsMap 请求参数
     * @param callback 回调接口
     */
    public void getRequest(Context context, String url, Map<String, String> paramsMap, SimpleCallback<JSONObject> callback) {
        LogHelper.d(TAG, "doGetRequest context=" + context + " url=" + url + " params=" + paramsMap + " callback=" + callback);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(2);
        netRequestMessage.setRequestParams(paramsMap);
        // The callback hears of an error only after the manager's proxy finds no retry left.
        netRequestMessage.setCallback(callback);
        NetRequestManager.getInstance().enqueueRequest(netRequestMessage);
    }

    /**
     * 异步GET请求
     *
     * @param netRequestMessage 请求消息对象
     */
    public void getRequest(NetRequestMessage netRequestMessage) {
        LogHelper.d(TAG, "doGetRequest netRequestMessage=" + netRequestMessage);
        // Same path as postRequest(NetRequestMessage). The method code already set on the message
        // decides the request type.
        NetRequestManager.getInstance().enqueueRequest(netRequestMessage);
    }

    /**
     * 同步GET请求
     *
     * @param url 请求URL
     * @param paramsMap 请求参数
     * @return HttpResponse，包含响应数据或错误信息
     * @throws IOException 请求异常
     */
    public HttpResponse getRequestSync(String url, Map<String, String> paramsMap) throws IOException {
        LogHelper.d(TAG, "doGetRequestSync url=" + url + " params=" + paramsMap);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(1);
        netRequestMessage.setRequestParams(paramsMap);
        return NetRequestManager.getInstance().executeSync(netRequestMessage);
    }

    /**
     * 异步POST请求（不带上下文）
     *
     * @param url 请求URL
     * @param paramsMap 请求参数
     * @param callback 回调接口
     */
    public void postRequest(String url, Map<String, String> paramsMap, SimpleCallback<JSONObject> callback) {
        LogHelper.d(TAG, "doPostRequest url=" + url + " params=" + paramsMap + " callback=" + callback);
        // A null context means error texts are not localized. Timeouts and handshake failures then
        // report the raw exception message.
        postRequest(null, url, paramsMap, false, callback);
    }

    /**
     * 异步POST请求
     *
     * @param context 上下文对象
     * @param url 请求URL
     * @param paramsMap 请求参数
     * @param isShowProgress 是否显示进度
     * @param callback 回调接口
     */
    public void postRequest(Context context, String url, Map<String, String> paramsMap, boolean isShowProgress, SimpleCallback<JSONObject> callback) {
        LogHelper.d(TAG, "doPostRequest context=" + context + " url=" + url + " params=" + paramsMap + " isShowProgress=" + (isShowProgress ? 1 : 0) + " callback=" + callback);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(4);
        netRequestMessage.setRequestParams(paramsMap);
        netRequestMessage.setShowProgress(isShowProgress);
        netRequestMessage.setCallback(callback);
        NetRequestManager.getInstance().enqueueRequest(netRequestMessage);
    }

    /**
     * 异步POST请求（带重试次数）
     *
     * @param context 上下文对象
     * @param url 请求URL
     * @param paramsMap 请求参数
     * @param maxRetryTimes 最大重试次数
     * @param callback 回调接口
     */
    public void postRequest(Context context, String url, Map<String, String> paramsMap, int maxRetryTimes, SimpleCallback<JSONObject> callback) {
        LogHelper.d(TAG, "doPostRequest context=" + context + " url=" + url + " params=" + paramsMap + " retryTimes=" + maxRetryTimes + " callback=" + callback);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(4);
        netRequestMessage.setRequestParams(paramsMap);
        // maxRetryTimes is handed to the message. The manager's proxy callback checks canRetry on
        // each failure before this callback hears of it.
        netRequestMessage.setMaxRetryTimes(maxRetryTimes);
        netRequestMessage.setCallback(callback);
        NetRequestManager.getInstance().enqueueRequest(netRequestMessage);
    }

    /**
     * 文件上传
     *
     * @param context 上下文对象
     * @param url 请求URL
     * @param fileParamsKey 文件参数键名
     * @param filePath 文件路径
     * @param paramsMap 其他请求参数
     * @param isShowProgress 是否显示进度
     * @param callback 回调接口
     */
    public void uploadFile(Context context, String url, String fileParamsKey, String filePath, Map<String, String> paramsMap, boolean isShowProgress, SimpleCallback<JSONObject> callback) {
        LogHelper.d(TAG, "uploadFile context=" + context + " url=" + url + " fileParamsKey=" + fileParamsKey + " filePath=" + filePath + " params=" + paramsMap + " isShowProgress=" + (isShowProgress ? 1 : 0) + " callback=" + callback);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        // Uploads are queued like other asynchronous requests and share the same limit of five
        // counted messages.
        netRequestMessage.setRequestMethod(5);
        netRequestMessage.setRequestParams(paramsMap);
        netRequestMessage.setShowProgress(isShowProgress);
        // The form key for the file travels in the message's fileName slot. filePath names the
        // local file to send.
        netRequestMessage.setFileName(fileParamsKey);
        netRequestMessage.setFilePath(filePath);
        netRequestMessage.setCallback(callback);
        NetRequestManager.getInstance().enqueueRequest(netRequestMessage);
    }

    /**
     * 文件下载
     *
     * @param context 上下文对象
     * @param url 请求URL
     * @param fileName 文件名
     * @param fileSavePath 文件保存路径
     * @param isShowProgress 是否显示进度
     * @param callback 回调接口
     */
    public void downloadFile(Context context, String url, String fileName, String fileSavePath, boolean isShowProgress, SimpleCallback<File> callback) {
        LogHelper.d(TAG, "downloadFile context=" + context + " url=" + url + " fileName=" + fileName + " filePath=" + fileSavePath + " isShowProgress=" + (isShowProgress ? 1 : 0) + " callback=" + callback);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        // No request params are set for a download. fileName and fileSavePath say where the result
        // is written.
        netRequestMessage.setRequestMethod(6);
        netRequestMessage.setShowProgress(isShowProgress);
        netRequestMessage.setFileName(fileName);
        netRequestMessage.setFilePath(fileSavePath);
        netRequestMessage.setCallback(callback);
        NetRequestManager.getInstance().enqueueRequest(netRequestMessage);
    }
}
