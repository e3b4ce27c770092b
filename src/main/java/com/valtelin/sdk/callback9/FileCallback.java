/*
 * Handles the outcome of an OkHttp call by writing the response body to destDir/destFileName and
 * reporting back through a Handler built on this object. The OkHttp callbacks (onResponse,
 * onFailure, onProgress) do the work on OkHttp's thread, then post results so that onSuccess(File)
 * and onFailure(Exception) run on the handler's thread. Each progress update becomes handler
 * messages, and the start message is sent only once per instance.
 */
package com.valtelin.sdk.callback9;

import android.os.Handler;

import com.valtelin.sdk.net.okhttp.plus.handler.UIHandler;
import com.valtelin.sdk.listener.DownloadListener;
import com.valtelin.sdk.net.okhttp.plus.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 文件类型回调
 */
public abstract class FileCallback implements ProgressListener, Callback, UiCallback, DownloadListener {
    private String destDir;
    private String destFileName;
    /**
     * Created at construction with this callback as its argument; every result and progress
     * message in this class goes through it.
     */
    private final Handler handler = new UIHandler(this);
    /**
     * 构造
     * @param destDir
     * @param destFileName
     */
    public FileCallback(String destDir, String destFileName) {
        this.destDir = destDir;
        this.destFileName = destFileName;
    }

    @Override
    public void onUIStart() {}

    @Override
    public abstract void onUIProgress(Progress progress);

    @Override
    public void onUIFinish() {}

    public abstract void onFailure(Exception e);

    public abstract void onSuccess(File file);

    /**
     * 失败回调
     * @param call
     * @param e
     */
    @Override
    public void onFailure(Call call, final IOException e) {
        // Posting moves the failure from OkHttp's callback thread onto the handler's thread;
        // onResponse also routes non-2xx responses through here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    /**
     * Never reset, so a reused instance sends MSG_START only for its first progress update.
     */
    private boolean progressStarted = false;

    /**
     * 进度回调
     * @param progress
     */
    @Override
    public void onProgress(Progress progress) {
        if (!progressStarted) {
            progressStarted = true;
            handler.obtainMessage(UIHandler.MSG_START, progress).sendToTarget();
        }
        handler.obtainMessage(UIHandler.MSG_PROGRESS, progress).sendToTarget();

        // Sent after the progress message, so the finish message follows the last update for that
        // Progress.
        if (progress.isFinish()) {
            handler.obtainMessage(UIHandler.MSG_FINISH, progress).sendToTarget();
        }
    }

    /**
     * 成功回调，将文件保存到本地
     * @param call
     * @param response
     */
    @Override
    public void onResponse(Call call, final Response response) {
        // A non-2xx status, for example 404, is closed unread and reported as an IOException with
        // the message "Unexpected code 404".
        if (!response.isSuccessful()) {
            response.close();
            onFailure(call, new IOException("Unexpected code " + response.code()));
            return;
        }
        File file = null;
        try {
            file = saveFile(response);
        } catch (final IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(e);
                }
            });
            return;
        }
        // file is assigned twice and so is not effectively final; this copy is what the anonymous
        // Runnable can capture.
        final File finalFile = file;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(finalFile);
            }
        });
    }

    /**
     * 保存文件
     * @param response
     * @return
     * @throws IOException
     */
    public File saveFile(Response response) throws IOException {
        InputStream inputStream = null;
        // Copies the body in chunks of at most 2048 bytes; a 5000-byte body read in full buffers
        // is written as 2048, 2048 and 904.
        byte[] buf = new byte[2048];
        int len = -1;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = response.body().byteStream();
            File dir = new File(destDir);
            // mkdirs also creates missing parent directories; new FileOutputStream then truncates
            // any existing file with the same name.
            if (!dir.exists()) dir.mkdirs();
            File file = new File(dir, destFileName);
            fileOutputStream = new FileOutputStream(file);
            while ((len = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
            }
            fileOutputStream.flush();
            return file;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
