/*
 * Prepares a log upload task that was deferred to Wi-Fi. A retry goes straight to the base
 * prepare. Otherwise it uses an upload record already on the handler, or else resumes a persisted
 * unfinished, valid record in mode 1. It then sets the upload config and delegates to the base
 * prepare. With no record at all, the current task is set to state 3 without being prepared.
 */
package com.valtelin.sdk.log.upload;

import android.util.Log;

import com.valtelin.sdk.core.log.beans.InitRequestResult;
import com.valtelin.sdk.core.net.chunks.DownloadTask;
import com.valtelin.sdk.uploadlog.UploadLogDao;
import com.valtelin.sdk.uploadlog.UploadLogInfo;

import java.util.List;

public class WifiUploadHandler extends LogUploadHandler {
    private static final String logTag = "WIFIUploadHandler";

    public WifiUploadHandler(InitRequestResult initRequestResult) {
        super(initRequestResult);
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        if (getRetryCount() > 0) {
            super.prepare(task);
            return;
        }
        UploadLogInfo uploadInfo = getUploadInfo();
        if (uploadInfo != null) {
            task.setFileName2(uploadInfo.getFileName());
            task.setFilePath2(uploadInfo.getFilePath());
            // A record already held by the handler is uploaded with cover set to true, while a
            // resumed one uses false.
            task.setCoverFile2(true);
            uploadAfterInit(requestResult, task);
            return;
        }
        UploadLogInfo wifiUploadInfo = resumeWifiUpload(task);
        if (wifiUploadInfo != null) {
            uploadAfterInit(requestResult, task);
        } else {
            currentTask.setCoverFile2(true);
            currentTask.setState(3);
        }
    }

    private UploadLogInfo resumeWifiUpload(DownloadTask task) {
        List<UploadLogInfo> uploadLogInfos = UploadLogDao.getInstance().queryAll();
        if (uploadLogInfos == null || uploadLogInfos.size() == 0)
            return null;
        for (UploadLogInfo uploadLogInfo : uploadLogInfos) {
            // Only mode-1 records qualify, and records that do not match are kept, not deleted.
            if (!uploadLogInfo.isFinished() && uploadLogInfo.isValid() && uploadLogInfo.getMode() == 1) {
                Log.e(logTag, "getLocalWifiUploadInfo uploadInfo=" + uploadLogInfo.toString());
                setUploadInfo(uploadLogInfo);
                task.setFileName2(uploadLogInfo.getFileName());
                task.setFilePath2(uploadLogInfo.getFilePath());
                task.setCoverFile2(false);
                return uploadLogInfo;
            }
        }
        return null;
    }

    private void uploadAfterInit(InitRequestResult initRequestResult, DownloadTask task) throws Exception {
        // The config from the init result is used only when none is set yet and the init
        // succeeded.
        if (getUploadConfig() == null && initRequestResult.isSuccess()) {
            setUploadConfig(initRequestResult.getUploadConfig());
        }
        super.prepare(task);
    }
}
