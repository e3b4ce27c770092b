package com.valtelin.sdk.http2;

import java.io.IOException;

import okhttp3.Response;

/**
 * HTTP响应类
 * 封装HTTP请求的响应结果，包括响应状态、响应内容和错误信息
 *
 * <p>使用说明：
 * <pre>
 * // 从OkHttp Response构造
 * HttpResponse response = new HttpResponse(okResponse);
 *
 * // 检查请求是否成功
 * if (response.isSuccess()) {
 *     String responseBody = response.getBody();
 * } else {
 *     String error = response.getMessage();
 * }
 * </pre>
 *
 * @see NetRequestManager
 * @see DoRequestUtil
 */
public class HttpResponse {

    /** 请求是否成功 */
    private boolean success = false;

    /** 响应状态码 */
    private int code = -1;

    /** 响应内容 */
    private String body = "";

    /** 响应消息 */
    private String message = "";

    /** 请求URL */
    private String url = "";

    /** 请求头中的Host */
    private String headerHost = "";

    /**
     * 构造函数
     *
     * <p>从OkHttp Response对象构造HttpResponse
     *
     * @param response OkHttp响应对象
     */
    public HttpResponse(Response response) {
        // success mirrors the HTTP status only. A later failure to read the body turns it back to
        // false.
        success = response.isSuccessful();
        code = response.code();

        message = response.message();
        url = response.request().url().toString();
        // header returns null when the request carried no Host header, so headerHost can be null
        // here despite its empty default.
        headerHost = response.request().header("Host");
        try {
            // string() reads and closes the body, so it can be read only once. The text is cached
            // in body for the getters.
            body = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            body = "";
            success = false;
            message = e.toString();
        }
    }

    /**
     * 获取响应内容
     *
     * @return 响应内容
     */
    public String getBody() {
        return body;
    }

    /**
     * 获取响应状态码
     *
     * @return 状态码
     */
    public int getCode() {
        return code;
    }

    /**
     * 获取请求头中的Host值
     *
     * @return Host值
     */
    public String getHeaderHost() {
        return headerHost;
    }

    /**
     * 获取请求URL
     *
     * @return URL字符串
     */
    public String getUrl() {
        return url;
    }

    /**
     * 获取响应消息
     *
     * @return 响应消息
     */
    public String getMessage() {
        return message;
    }

    /**
     * 判断请求是否成功
     *
     * @return true表示成功，false表示失败
     */
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
                "isSuccess=" + success +
                ", code=" + code +
                ", url='" + url + '\'' +
                ", headerHost='" + headerHost + '\'' +
                ", body='" + body + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * 构造函数（错误信息）
     *
     * <p>用于构造请求失败时的响应对象
     *
     * @param errorMsg 错误消息
     */
    public HttpResponse(String errorMsg) {
        // Only message is set. success stays false, code stays -1 and the other fields keep their
        // empty-string defaults.
        this.message = errorMsg;
    }
}
