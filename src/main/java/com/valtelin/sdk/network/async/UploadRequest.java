/*
 * Uploads one file together with the message's params and headers. process validates the message,
 * and upload checks that the file exists, pairs it with the message's file name and enqueues it
 * through the proxy's uploader. A ParsedCallback with a StringResponseParser receives the reply
 * text, and onSuccess parses it as a JSON object for the message's callback. Transport failures,
 * parse errors and cast errors all end in onFailure.
 */
package com.valtelin.sdk.network.async;

import android.util.Pair;

import com.valtelin.sdk.callback9.ParsedCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.http2.NetRequestMessage;
import com.valtelin.sdk.http3.HttpClientManager;
import com.valtelin.sdk.net.okhttp.plus.model.Progress;
import com.valtelin.sdk.parser.StringResponseParser;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UploadRequest
 * @Description: 异步上传
 */

public class UploadRequest extends AsyncRequest {
    private static final String TAG = "UploadRequest";

    public UploadRequest(HttpClientManager proxy) {
        super(proxy);
    }

    /**
     * Here the file path names the file itself, not a directory, and that file must already exist.
     */
    private void upload(final NetRequestMessage message){
        File file = new File(message.getFilePath());

        if(!file.exists()){
            message.getCallback().callbackError("file does not exist!");
            return;
        }
        // The message's file name is sent as the first element of the pair, next to the File read
        // from disk.
        Pair<String, File> pair = new Pair<>(message.getFileName(), file);
        ParsedCallback<String> callback = new ParsedCallback<String>(new StringResponseParser()) {

            @Override
            public void onFailure(Throwable e) {
                e.printStackTrace();
                LogHelper.exception(TAG, e);

                //打印url
                LogHelper.i(TAG, "-------------UploadRequest onFailure------------");
                LogHelper.i(TAG, "url=" + message.getUrl());

                // Without a callback the failure is only logged, so there is no one to notify.
                if (null == message.getCallback()) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }
                notifyException(message, e);
            }

            @Override
            public void onUIFinish() {
                if(null != message && message.isShowingProgress()){
                    dismissProgressDialog(message.getUrl());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // A total of 0 would make the long division throw, so nothing is logged until the
                // size is known. For example, 300 of 1200 bytes gives 30000 / 1200 = 25.
                if(progress.getTotalBytes() != 0) {
                    long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                    //打印url
                    LogHelper.i(TAG, "-------------UploadRequest onUIProgress------------");
                    LogHelper.i(TAG, "url=" + message.getUrl());
                    LogHelper.w(TAG, "progress:" + percent + "%");
                }
            }

            @Override
            public void onUIStart() {
                // The dialog is shown only when the message requests it; onUIFinish hides it under
                // the same condition, keyed by URL.
                if(null != message && message.isShowingProgress()){
                    showProgressDialog(message.getContext(), message.getUrl());
                }
            }

            @Override
            public void onSuccess(int code, String resultStr) {
                //打印url
                LogHelper.i(TAG, "-------------UploadRequest onSuccess------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                LogHelper.i(TAG, "code=" + code);
                LogHelper.i(TAG, "resultStr=" + resultStr);

                // Without a callback the reply is logged but is neither parsed nor delivered.
                if (null == message.getCallback()) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }

                // The reply must be a JSON object. A body such as [] or plain text throws
                // JSONException and is reported as a failure instead of a success.
                try {
                    JSONObject jsResult = new JSONObject(resultStr);

                    message.getCallback().callbackSuccess(jsResult);
                } catch (JSONException e) {
                    LogHelper.e(TAG, "return success but parse error!!!!");
                    onFailure(e);
                } catch (ClassCastException e) {
                    LogHelper.e(TAG, "callback error!!!!");
                    onFailure(e);
                }
            }

        };
        proxy.createUploader().url(message.getUrl()).tag(message.getUrl())
                .file(pair)
                .params(message.getRequestParams())
                .headers(message.getRequestHeaders())
                .enqueue(callback);

    }

    @Override
    public void process(NetRequestMessage netMessage) {
        LogHelper.d(TAG,"request message="+netMessage);
        if(!isRequestValid(netMessage)){
            LogHelper.e(TAG,"invalid netMessage!!!!!");
            sendError(netMessage,"invalid netMessage");
            return;
        }
        // Exceptions thrown while building the upload are only printed; they are not passed to the
        // message's callback.
        try {
            upload(netMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
