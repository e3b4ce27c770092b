/*
 * Prepares a chunked log-upload task before the base handler sends it. A retry goes straight to
 * the base prepare. A first attempt resumes an unfinished persisted upload record if there is one.
 * Otherwise it zips the SDK log directory and the server-named game log path into a per-upload
 * staging folder, then persists an UploadLogInfo record. It then either hands the upload to the
 * Wi-Fi path or points the task at the zip and calls the base prepare. The upload config, upload
 * info and requestResult held by the base class carry state between these steps.
 */
package com.valtelin.sdk.log.upload;

import android.text.TextUtils;
import android.util.Log;

import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.core.log.beans.InitRequestResult;
import com.valtelin.sdk.core.log.beans.UploadConfig;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.net.chunks.BaseTaskHandler;
import com.valtelin.sdk.core.net.chunks.DownloadTask;
import com.valtelin.sdk.log.RiverLogger;
import com.valtelin.sdk.uploadlog.UploadLogDao;
import com.valtelin.sdk.uploadlog.UploadLogInfo;
import com.valtelin.sdk.util.FileUtil;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogUploadHandler2 extends LogUploadHandler {
    private static final String logTag = "LogZipHandler";
    private static String zipSuffix = ".zip";
    private static String zipNamePrefix = "laasglobal_log";
    /**
     * This is 50 MiB (52,428,800 bytes), the largest game log zipped as a whole directory or
     * copied raw when zipping fails.
     */
    private static final long maxCopyBytes = 50 * 1024 * 1024;
    /**
     * This static formatter is shared by all instances and created on first use; it gives the
     * timestamp used in the staging folder and zip names.
     */
    private static SimpleDateFormat dateFormat;

    public LogUploadHandler2(InitRequestResult initRequestResult) {
        super(initRequestResult);
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        if (requestResult == null)
            return;
        // A retry reuses the file fields already set on the task by the first attempt.
        if (getRetryCount() > 0) {
            super.prepare(task);
            return;
        }
        if (requestResult.isSuccess()) {
            // checkSign reads this config later, so it must be set before zipAllLogs runs.
            setUploadConfig(requestResult.getUploadConfig());
        }
        // Resuming comes before building a new zip, so a pending record is uploaded before any new
        // logs.
        UploadLogInfo uploadInfo = resumeUpload(task);
        if (uploadInfo != null) {
            if (uploadInfo.isSimpleMode()) {
                waitForWifi();
            } else {
                super.prepare(task);
            }
            return;
        }
        // A new zip is built only when the server reported success and allowed the upload;
        // otherwise the server's message is thrown.
        if (requestResult.isSuccess() && requestResult.isAllowed()) {

            String cpLogDir = requestResult.getUploadConfig().getPath();
            String sdkLogDir = getSdkLogDir();
            // One empty directory is fine; only both missing is an error.
            if (StringUtils.isEmpty(sdkLogDir) && StringUtils.isEmpty(cpLogDir)) {
                throw new BaseTaskHandler.FileNotExistsException("log dir does not exist!!");
            }

            String zipParentDir = getUploadDir() + File.separator;
            String zipPath = zipAllLogs(sdkLogDir, cpLogDir, zipParentDir);

            if (StringUtils.isEmpty(zipPath)) {
                // This removes the whole upload directory, including the timestamped staging
                // folder.
                FileUtil.deletePath(zipParentDir);
                throw new BaseTaskHandler.FileNotExistsException("zip failed!!");
            }
            File zipUploadFile = new File(zipPath);
            // The record is saved before sending so a later prepare can resume it through
            // resumeUpload.
            saveUploadRecord(requestResult.getUploadId(), requestResult.getToken(), requestResult.getUploadRelateId(), requestResult.getUploadType(), zipUploadFile, requestResult.getUploadConfig().getModel());
            if (getUploadInfo().isSimpleMode()) {
                waitForWifi();
            } else {
                task.setFileName2(zipUploadFile.getName());
                task.setFilePath2(zipPath);
                // A fresh zip is uploaded with cover set to true, while a resumed record uses
                // false.
                task.setCoverFile2(true);
                super.prepare(task);
            }

        } else {
            throw new BaseTaskHandler.ServerReturnException(requestResult.getMsg());
        }
    }

    private void saveUploadRecord(String uploadId, String token, String uploadRelateId, String uploadType, File zipUploadFile, String uploadMode) {
        // A model that is not an integer leaves mode at 0.
        int mode = 0;
        try {
            mode = Integer.parseInt(uploadMode);
        } catch (Exception ignore) {
        }
        // The part count comes from the zip length and the chunk size.
        UploadLogInfo uploadLogInfo = new UploadLogInfo(uploadId, token, uploadRelateId, uploadType, 0,
                LogRequestUtils.calculatePartCount(zipUploadFile.length(), getChunkSize()), zipUploadFile.getName(), zipUploadFile.getAbsolutePath(), zipUploadFile.length(), mode);
        setUploadInfo(uploadLogInfo);
        UploadLogDao.getInstance().insert(uploadLogInfo);
    }

    private boolean checkSign() {
        UploadConfig uploadConfig = getUploadConfig();
        if (uploadConfig == null) return false;
        // The signed text joins product id, package name, model, level and path with no
        // separators, and it must match the server's sign.
        String text = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID") + SDKInformation.getInstance().getPackageName() + uploadConfig.getModel() + uploadConfig.getLevel() + uploadConfig.getPath();
        String sign = SignUtil.sign(text);
        return uploadConfig.getSign().equals(sign);
    }

    private UploadLogInfo resumeUpload(DownloadTask task) {
        List<UploadLogInfo> uploadLogInfos = UploadLogDao.getInstance().queryAll();
        if (uploadLogInfos == null || uploadLogInfos.size() == 0)
            return null;
        for (UploadLogInfo uploadLogInfo : uploadLogInfos) {
            // The first unfinished, valid record wins. Finished or invalid records seen before it
            // are deleted, and records after it are left alone.
            if (!uploadLogInfo.isFinished() && uploadLogInfo.isValid()) {
                Log.e(logTag, "start resumeUpload uploadInfo=" + uploadLogInfo.toString());
                setUploadInfo(uploadLogInfo);
                task.setFileName2(uploadLogInfo.getFileName());
                task.setFilePath2(uploadLogInfo.getFilePath());
                task.setCoverFile2(false);
                return uploadLogInfo;
            } else {
                // records that cannot be resumed are dropped
                UploadLogDao.getInstance().delete(uploadLogInfo.getUploadId());
            }
        }
        return null;
    }

    private String zipGameLog(String srcPath, String zipPath) {
        // An empty string means no game log; zipAllLogs then falls back to the SDK zip alone.
        if (TextUtils.isEmpty(srcPath)) return "";
        File src = new File(srcPath);
        if (!src.exists()) {
            // A path that does not exist as given is retried relative to the logger's external
            // files directory.
            src = new File(new File(RiverLogger.getExternalFilesPath("")), srcPath);
            if (!src.exists()) return "";
        }
        long totalSize = FileUtil.getSize(src);
        if (totalSize <= 0) return "";
        if (FileUtil.isRegularFile(src)) {
            String filePath;
            // For a single file, the code tries a zip first. If that fails, it copies the raw file
            // only when it is at most 50 MiB, else returns "".
            if (zipDir(src.getAbsolutePath(), zipPath)) {
                filePath = zipPath;
            } else {
                if (totalSize <= maxCopyBytes) {
                    filePath = copyLargeLog(src, zipPath);
                } else {
                    filePath = "";
                }
            }
            return filePath;
        }

        // A directory is zipped whole only when its total size is at most 50 MiB; otherwise, or
        // when that zip fails, only its latest file is used.
        if (totalSize <= maxCopyBytes && zipDir(src.getAbsolutePath(), zipPath)) {
            return zipPath;
        }


        File latestLog = getLogFile(src.getAbsolutePath());
        if (latestLog == null) return "";
        if (zipDir(latestLog.getAbsolutePath(), zipPath)) {
            return zipPath;
        } else {
            // This copy of the latest file has no size limit.
            return copyLargeLog(latestLog, zipPath);

        }
    }

    private String zipAllLogs(String dirSdkLog, String dirGameLog, String zipParentDir) {
        String time = getDateFormat().format(new Date());
        // The staging folder is named zipParentDir/laasglobal_log_<time>, and both partial zips
        // are written inside it.
        File zipDir = new File(zipParentDir + zipNamePrefix + "_" + time);
        zipDir.mkdir();
        String zipDirPath = zipDir.getAbsolutePath();
        String zipGamePath = "";
        // The game log is included only when the config's signature checks out.
        if (!TextUtils.isEmpty(dirGameLog) && checkSign()) {
            zipGamePath = zipGameLog(dirGameLog, zipDirPath + File.separator + time + "_" + "gamelog" + zipSuffix);
        }
        String zipSdkPath = zipLogWithFallback(dirSdkLog, zipDirPath + File.separator + time + "_" + "sdklog" + zipSuffix);

        String zipFilePath;
        // When both zips exist, the staging folder is bundled into <time>_laasglobal_log.zip in
        // the parent directory. If the game zip is empty, the SDK zip is uploaded alone, and the
        // reverse holds too.
        if (!TextUtils.isEmpty(zipGamePath) && !TextUtils.isEmpty(zipSdkPath)) {
            String finalZipPath = new File(zipParentDir, time + "_" + zipNamePrefix + zipSuffix).getAbsolutePath();
            zipFilePath = chooseZipPath(zipDirPath, finalZipPath, zipGamePath);
        } else if (TextUtils.isEmpty(zipGamePath)) {
            zipFilePath = zipSdkPath;
        } else if (TextUtils.isEmpty(zipSdkPath)) {
            zipFilePath = zipGamePath;
        } else {
            zipFilePath = "";
        }
        return zipFilePath;
    }

    private String chooseZipPath(String srcDir, String dstZipPath, String gameZipPath) {
        // The staging folder is deleted only after the bundle succeeds; on failure it stays and
        // only the game zip is uploaded.
        if (zipDir(srcDir, dstZipPath)) {
            FileUtil.deletePath(srcDir);
            return dstZipPath;
        }
        return gameZipPath;
    }

    private SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss", Locale.getDefault());
        }
        return dateFormat;
    }

    /**
     * This returns "" when the logger's directory is unset, missing or a plain file.
     */
    private String getSdkLogDir() {
        String dirSdk = RiverLogger.getLogDir();
        String dirLogSdk = "";
        if (!StringUtils.isEmpty(dirSdk)) {
            File srcLogDir = new File(dirSdk);
            if (srcLogDir.exists() && !srcLogDir.isFile()) {
                dirLogSdk = dirSdk;
            }
        }
        return dirLogSdk;
    }


    private String copyLargeLog(File src, String zipPath) {
        String fileName = src.getName();
        // For example, "app.log" becomes "app_copy.log". The copy is placed beside the target zip
        // in the staging folder.
        fileName = fileName.substring(0, fileName.lastIndexOf(".")) + "_copy" + fileName.substring(fileName.lastIndexOf("."));
        File fileCopy = new File(new File(zipPath).getParentFile().getAbsolutePath(), fileName);
        if (!FileUtil.copy(src.getAbsolutePath(), fileCopy.getAbsolutePath())) {
            return "";
        }
        return fileCopy.getAbsolutePath();
    }

    private boolean zipDir(String srcDir, String zipPath) {
        try {
            // Both an IOException and a false result from ZipUtils count as failure.
            return ZipUtils.zipFileByPath(srcDir, zipPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void waitForWifi() {
        Log.d(logTag, "task upload need in wifi");
        // Marking the handler stopped and setting task state to -1 ends this attempt; LogStrategy
        // then takes over the record for a Wi-Fi upload.
        stopped = true;
        currentTask.setState(-1);
        LogStrategy.startWifiUpload(getUploadInfo(), getUploadConfig(), requestResult);
    }

    private String getUploadDir() {
        String dirSdkLog = RiverLogger.getLogDir();
        File dir = new File(dirSdkLog);
        // The upload directory is a "laasglobal_upload" sibling of the SDK log directory and is
        // created if absent.
        File zipParentDir = new File(dir.getParentFile(), "laasglobal_upload");
        if (!zipParentDir.exists()) {
            zipParentDir.mkdirs();
        }
        String zipParentPath = zipParentDir.getAbsolutePath();
        return zipParentPath;
    }

    /**
     * The SDK log tries a zip of the whole directory first. It then tries a zip of its latest
     * file, then a raw copy of that file. Unlike the game log, there is no size limit.
     */
    private String zipLogWithFallback(String src, String zipPath) {
        String zipFilePath;
        if (zipDir(src, zipPath)) {
            zipFilePath = zipPath;
        } else {
            File latestLog = getLogFile(src);
            if (latestLog == null) {
                zipFilePath = "";
            } else if (zipDir(latestLog.getAbsolutePath(), zipPath)) {
                zipFilePath = zipPath;
            } else {
                zipFilePath = copyLargeLog(latestLog, zipPath);
            }
        }
        return zipFilePath;
    }

    private File getLogFile(String src){
      return  RiverLogger.getLatestFile(src);
    }
}
