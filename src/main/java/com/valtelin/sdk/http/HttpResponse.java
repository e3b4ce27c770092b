/*
 * Copies an OkHttp Response into plain fields so the body can still be read after the call ends.
 * When there is no response, it records only a message. Until they are set, code is -1, every
 * string is empty and success is false.
 */
package com.valtelin.sdk.http;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpResponse {
    private boolean success = false;
    private int code = -1;
    private String url = "";
    private String headerHost = "";
    private String body = "";
    private String message = "";

    public HttpResponse(String message) {
        this.message = message;
    }

    public HttpResponse(Response response) {
        success = response.isSuccessful();
        code = response.code();
        message = response.message();
        url = response.request().url().toString();
        // A request with no Host header is stored as an empty string, not null.
        headerHost = response.request().header("Host") != null ? response.request().header("Host") : "";
        try {
            ResponseBody responseBody = response.body();
            // A null body or a read failure sets success to false even for a 2xx code. The server
            // message is then replaced with the reason, for example "body is null!".
            if (responseBody == null) {
                body = "";
                success = false;
                message = "body is null!";
            } else {
                // string() reads the whole body stream, which cannot be read again, so this field
                // is the only copy.
                body = responseBody.string();
            }
        } catch (IOException iOException) {
            iOException.printStackTrace();
            body = "";
            success = false;
            message = iOException.toString();
        }
    }

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public String getHeaderHost() {
        return headerHost;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "HttpResponse{isSuccess=" + this.success + ", code=" + this.code + ", url='" + this.url + '\'' + ", headerHost='" + this.headerHost + '\'' + ", body='" + this.body + '\'' + ", message='" + this.message + '\'' + '}';
    }
}
