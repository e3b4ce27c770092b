/*
 * Turns an OkHttp response into a typed object with a ResponseParser and reports the result
 * through a Handler built on this object. onResponse parses on OkHttp's thread, then posts either
 * onSuccess(code, obj) or onFailure(Throwable), and transport failures are posted to onFailure as
 * well. Progress updates become handler messages, and the first update is preceded by a start
 * message, sent once per instance.
 */
package com.valtelin.sdk.callback9;

import android.os.Handler;

import com.valtelin.sdk.net.okhttp.plus.handler.UIHandler;
import com.valtelin.sdk.net.okhttp.plus.model.Progress;
import com.valtelin.sdk.parser.ResponseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 从okhttp返回获取解析数据的抽像类
 */
public abstract class ParsedCallback<T> implements ProgressListener, Callback, UiCallback {

    private final Handler handler = new UIHandler(this);
    private ResponseParser<T> parser;

    /**
     * 解析数据类
     * @param parser
     */
    public ParsedCallback(ResponseParser<T> parser){
        super();
        // A null parser is rejected at once, because onResponse calls it without checking.
        if(parser==null){
            throw new IllegalArgumentException("Parser can't be null");
        }
        this.parser = parser;
    }

    /**
     * 返回失败
     * @param call
     * @param e
     */
    @Override
    public void onFailure(Call call, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    private boolean progressStarted = false;

    /**
     * 子类实现监听回调
     * @param progress
     */
    @Override
    public void onProgress(Progress progress) {
        // 开始执行任务
        if (!progressStarted) {
            progressStarted = true;
            handler.obtainMessage(2, progress).sendToTarget();
        }
        // 任务进度更新
        handler.obtainMessage(1, progress).sendToTarget();
        if (progress.isFinish()) {
            // 任务执行结束
            handler.obtainMessage(3, progress).sendToTarget();
        }
    }

    /**
     * 返回数据bean
     * @param call
     * @param response
     */
    @Override
    public void onResponse(Call call, final Response response) {
        try {
            final T obj = parser.parse(response);
            // Read after parse, which stores response.code() in the parser, so this is the status
            // of this response.
            final int code = parser.getCode();
            // A 500 status or a null parse result is reported as an Exception whose message is the
            // status code, for example "500".
            if (!response.isSuccessful() || obj == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFailure(new Exception(Integer.toString(code)));
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(code, obj);
                    }
                });
            }
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(e);
                }
            });
        }
    }

    @Override
    public void onUIStart() {
    }

    /**
     * 子类实现加载回调
     * @param progress
     */
    @Override
    public abstract void onUIProgress(Progress progress);

    @Override
    public void onUIFinish() {
    }

    /**
     * 请求失败
     * @param error
     */
    public abstract void onFailure(Throwable error);

    /**
     * 请求成功
     * @param code
     * @param obj
     */
    public abstract void onSuccess(int code, T obj);

}
