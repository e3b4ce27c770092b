/*
 * Turns OkHttp's background callbacks into three typed outcomes, each posted to the main thread: a
 * parsed success, a snapshot of a failed HTTP response, or a thrown error. The supplied parser
 * turns each response into a result and a code. Success needs both a 2xx status and a non-null
 * result. Anything else is copied into an OkResponse before it is posted.
 */
package com.valtelin.sdk.http.callback;

import com.valtelin.sdk.parser.ResponseParser;
import com.valtelin.sdk.http4.OkResponse;
import com.valtelin.sdk.util.ExecutorManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

public abstract class ParsedCallback<T> implements Callback {

    private final ResponseParser<T> parser;

    public ParsedCallback(final ResponseParser<T> mParser) {
        super();
        // Rejected at construction, so onResponse can call the parser without a null check.
        if (mParser == null) {
            throw new IllegalArgumentException("Parser can't be null");
        }
        parser = mParser;
    }

    /**
     * 请求失败
     */
    @Override
    public void onFailure(Call call, final IOException e) {
        // Network-level failures are switched to the main thread and reach the abstract
        // onFailure(Throwable) overload.
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    /**
     * 收到响应
     */
    @Override
    public void onResponse(Call call, final Response response) {
        try {
            final T result = parser.parse(response);
            // Read after parse, so the parser is expected to have set its code while parsing.
            final int code = parser.getCode();
            // A 2xx status with a null result still takes the failed-response path, as does a
            // non-2xx status with any result.
            if (response.isSuccessful() && result != null) {
                //请求成功
                ExecutorManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(code, result);
                    }
                });
            } else {
                //请求失败或者服务器返回异常
                final OkResponse okResponse = buildResponseResult(response);
                ExecutorManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailedResponse(okResponse);
                    }
                });
            }
        } catch (Exception e) {
            //解析异常
            ExecutorManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Exceptions from parsing or from building the snapshot arrive here and go
                    // through the same overload as network failures.
                    onFailure(e);
                }
            });
        }
    }


    /**
     * 当发生异常或者失败的时候回调
     */
    public abstract void onFailure(Throwable throwable);

    /**
     * 当返回异常或失败时回调
     */
    public abstract void onFailedResponse(OkResponse response);

    /**
     * 当成功的时候回调
     */
    public abstract void onSuccess(int code, T t);

    /**
     * Empty by default; subclasses may override it.
     */
    public void onStart() {
    }

    /**
     * Runs on the OkHttp callback thread before posting, so the body is read off the main thread.
     */
    private OkResponse buildResponseResult(Response response) {
        OkResponse httpResponse = new OkResponse();
        httpResponse.setCode(response.code());
        httpResponse.setMessage(response.message());
        try {
            // A null body becomes a null byte array. If reading fails, the trace is printed and
            // the body stays unset, but code, message and headers are still filled.
            httpResponse.setBody(response.body() != null ? response.body().bytes() : null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Headers headers = response.headers();
        // Headers.get returns the last value for a name, so a repeated header such as two
        // Set-Cookie lines keeps only the second.
        Map<String, String> map = new HashMap<>(headers.size());
        for (String key : headers.names()) {
            map.put(key, headers.get(key));
        }
        httpResponse.setHeaders(map);
        return httpResponse;
    }


}
