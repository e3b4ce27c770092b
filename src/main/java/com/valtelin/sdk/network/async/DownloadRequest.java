/*
 * Downloads a file into a directory named by the message. process validates the message, and
 * download makes sure that directory exists before calling the proxy's download with a
 * FileCallback. That callback's hooks log progress as a percentage, show or hide a progress
 * dialog, and forward either the File or the error to the message's callback.
 */
package com.valtelin.sdk.network.async;

import com.valtelin.sdk.callback9.FileCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.http2.NetRequestMessage;
import com.valtelin.sdk.http3.HttpClientManager;
import com.valtelin.sdk.net.okhttp.plus.model.Progress;
import com.valtelin.sdk.util.StringUtils;

import java.io.File;

/**
 * @ClassName: DownloadRequest
 * @Description: 异步下载
 */

public class DownloadRequest extends AsyncRequest {
    private static final String TAG = "DownloadReuqest";

    public DownloadRequest(HttpClientManager proxy) {
        super(proxy);
    }

    @Override
    public void process(NetRequestMessage netMessage) {
        LogHelper.d("DownloadRequest", "request message=" + netMessage);
        if (!isRequestValid(netMessage)) {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            sendError(netMessage,"invalid netMessage");
            return;
        }
        // Exceptions thrown while setting up the download are only printed here; they reach
        // neither the caller nor the message's callback.
        try {
            download(netMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void download(final NetRequestMessage message){
        // An empty file path is rejected before any directory is created or any request is sent.
        if(StringUtils.isEmpty(message.getFilePath())){
            message.getCallback().callbackError("file does not exist!");
            return;
        }

        // The file path is treated as a directory, and the file name is passed to FileCallback
        // separately.
        File fileDir = new File(message.getFilePath());
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }

        proxy.download(message.getUrl(), message.getRequestHeaders(), new FileCallback(message.getFilePath(), message.getFileName()) {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                LogHelper.exception(TAG, e);

                //打印url
                LogHelper.i(TAG, "-------------DownloadReuqest onFailure------------");
                LogHelper.i(TAG, "url=" + message.getUrl());

                // Without a callback the failure is only logged, so there is no one to notify.
                if (null == message.getCallback()) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }
                notifyException(message, e);
            }

            @Override
            public void onSuccess(File response) {
                //打印url
                LogHelper.i(TAG, "-------------DownloadReuqest onSuccess------------");
                LogHelper.i(TAG, "url=" + message.getUrl());

                if (null == message.getCallback()) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }

                try {
                    message.getCallback().callbackSuccess(response);
                } catch (ClassCastException e) {
                    onFailure(e);
                }
            }

            @Override
            public void onUIFinish() {
                // The dialog is dismissed only when this message asked for one, the same condition
                // onUIStart uses to show it.
                if(null != message && message.isShowingProgress()){
                    dismissProgressDialog(message.getUrl());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // A total of 0 would make the long division throw, so no percentage is logged
                // until the size is known. Multiplying before dividing keeps precision: 512 of
                // 2048 bytes gives 51200 / 2048 = 25.
                if (progress.getTotalBytes() != 0) {
                    long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                    //打印url
                    LogHelper.i(TAG, "-------------DownloadReuqest onUIProgress------------");
                    LogHelper.i(TAG, "url=" + message.getUrl());
                    LogHelper.w(TAG, "progress:" + percent + "%");
                }
            }

            @Override
            public void onUIStart() {
                if(null != message && message.isShowingProgress()){
                    showProgressDialog(message.getContext(), message.getUrl());
                }
            }
        });
    }
}
