/*
 * Plain holder for a remote response's body bytes, status code, message and headers, with no
 * checks on any field.
 */
package com.valtelin.sdk.http4;

import java.util.Map;

public class OkResponse {
    /* 远程返回的响应内容 */
    private byte[] body;

    /* code */
    private int code;

    /* message */
    private String message;

    /* headers */
    private Map<String, String> headers;

    public byte[] getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getMessage() {
        return message;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Leaves out the body and headers.
     */
    @Override
    public String toString() {
        return "OkResponse{" +
                "code=" + code +
                ", message=" + message +
                '}';
    }

    /**
     * Joins code and message with a colon: code 404 and message "Not Found" give "404:Not Found",
     * and a null message prints as "null".
     */
    public String describe(){
        return code+":"+message;
    }
}
