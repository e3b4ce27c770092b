/*
 * Uploads one log file in parts over HTTP and keeps a database record so an interrupted file can
 * resume. openFile runs first: it finds or creates the record, syncs the finished-part count with
 * the server when needed and sets the starting part number. Each upload call sends one part with
 * the session parameters and parses the reply into partResponse. isConnected and isCompleted then
 * read that reply to advance the part number, persist progress and delete the record when done.
 * reset clears this per-file state and closes the DAO.
 */
package com.valtelin.sdk.log.upload;

import android.os.Bundle;
import android.text.TextUtils;

import com.valtelin.sdk.core.log.beans.InitRequestResult;
import com.valtelin.sdk.core.log.beans.UploadConfig;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.net.chunks.BaseTaskHandler;
import com.valtelin.sdk.core.net.chunks.DownloadTask;
import com.valtelin.sdk.upload.UploadRequestResult;
import com.valtelin.sdk.upload.http.HttpUploadHandler;
import com.valtelin.sdk.uploadlog.UploadLogDao;
import com.valtelin.sdk.uploadlog.UploadLogInfo;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadHandler extends HttpUploadHandler {
    private final static String TAG = "LogUploadHttpHandler";

    /**
     * Session result given at construction; prepareUpload reads it only when the file has no
     * stored record.
     */
    protected InitRequestResult requestResult;
    /**
     * Parsed reply to the most recent part; null when that reply was missing or unreadable.
     */
    private UploadRequestResult partResponse;
    private UploadLogInfo uploadInfo;
    /**
     * Number of the next part to send, set to finished parts + 1, so parts are numbered from 1.
     */
    private int partNumber = 0;
    private UploadConfig uploadConfig;

    public LogUploadHandler(InitRequestResult requestResult) {
        this.requestResult = requestResult;
    }

    /**
     * 拿取token之后的预备操作
     * 1.创建上传信息记录
     */
    private void prepareUpload(InitRequestResult requestResult) throws Exception {
        //1.创建UploadInfo对象
        if (requestResult.isFailed()) { //网络错误
            throw new BaseTaskHandler.NetException(requestResult.getMsg());
        }

        if (!requestResult.isSuccess() || !requestResult.isAllowed()) { //服务器逻辑错误
            throw new BaseTaskHandler.ServerReturnException(requestResult.getMsg());
        }

        String token = requestResult.getToken();
        String uploadId = requestResult.getUploadId();
        String uploadType = requestResult.getUploadType();
        String uploadRelateId = requestResult.getUploadRelateId();

        File file = new File(currentTask.getFilePath());
        // The new record starts with 0 finished parts and a total from calculatePartCount at the
        // current chunk size; for example, a 12 MB file with default 5 MB parts gets 3.
        uploadInfo = new UploadLogInfo(uploadId, token, uploadRelateId, uploadType, 0,
                LogRequestUtils.calculatePartCount(file.length(), getChunkSize()), file.getName(), file.getAbsolutePath(), file.length());

        // Persisting the record lets a later openFile find it by file path and resume.
        UploadLogDao.getInstance().insert(uploadInfo);
    }

    /**
     * Renews the session for the same upload id. On success it stores the new token in memory and
     * in the database, then always throws, so the current part still ends in an exception.
     */
    private void refreshToken(String uploadId) throws Exception {
        InitRequestResult result = LogRequestUtils.createUpload(uploadId);

        if (result.isFailed() || !result.isSuccess() || !result.isAllowed()) {
            throw new BaseTaskHandler.ServerReturnException(result.getMsg());
        }

        String token = result.getToken();
        uploadInfo.setToken(token);
        UploadLogDao.getInstance().updateToken(uploadId, token);
        throw new Exception("Invalid token!!");
    }


    private void parsePartResponse() {
        // An empty response, a reply that cannot be parsed or one without "data" leaves
        // partResponse cleared, so an earlier part's result is never reused.
        partResponse = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                partResponse = new UploadRequestResult();
                partResponse.setCode(json.optInt("code"));
                partResponse.setResult(json.optInt("result"));
                JSONObject data = json.getJSONObject("data");
                partResponse.setCurrentPart(data.optInt("part"));
                partResponse.setMsg(json.optString("msg"));
            } catch (JSONException e) {
                partResponse = null;
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getChunkSize() {
        // Slice is in KB, so slice 1024 gives 1,048,576 bytes; a missing config or a non-positive
        // slice falls back to 5,242,880.
        return (uploadConfig != null && uploadConfig.getSlice() > 0) ? uploadConfig.getSlice() * 1024 : LogRequestUtils.DEFAULT_PART_SIZE;
    }

    @Override
    protected boolean isConnected() {
        // The server's part number, not the local counter, becomes the finished count, and the
        // next part is one past it: a reply with part 3 stores 3 finished and sets partNumber to
        // 4.
        if (partResponse != null && partResponse.isSuccess()) {
            partNumber = partResponse.getCurrentPart();
            uploadInfo.setFinishedParts(partNumber);
            UploadLogDao.getInstance().updateFinishedParts(uploadInfo.getUploadId(), partNumber);

            partNumber += 1;
            return true;
        }

        return false;
    }

    @Override
    protected boolean isCompleted() {
        // The upload counts as done only when the last reply succeeded and the record reports
        // itself finished. The record is then deleted so the file is not resumed again.
        if (partResponse != null && partResponse.isSuccess() && uploadInfo.isFinished()) {
            UploadLogDao.getInstance().delete(uploadInfo.getUploadId());
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void reset() {
        super.reset();
        uploadInfo = null;
        partNumber = 0;
        partResponse = null;
        // Closes the shared DAO after the per-file fields are cleared.
        UploadLogDao.getInstance().close();
    }

    public UploadConfig getUploadConfig() {
        return uploadConfig;
    }

    public UploadLogInfo getUploadInfo() {
        return uploadInfo;
    }

    @Override
    protected void openFile(DownloadTask task) throws Exception {

        File file = new File(currentTask.getFilePath());
        // Missing or empty files fail before any network call.
        if (!file.exists() || file.length() == 0) {
            throw new BaseTaskHandler.FileNotExistsException();
        }

        // 查询数据库里面有没有这个文件，可能是断点下载
        if(uploadInfo == null) {
            // A record preset through setUploadInfo skips this lookup.
            uploadInfo = UploadLogDao.getInstance().findByFilePath(task.getFilePath());
        }

        if (uploadInfo == null) { //3.不能从数据库获取UploadInfo，说明该文件是新的文件,重新获取token，初始化任务
            prepareUpload(requestResult);
            partNumber = uploadInfo.getFinishedParts() + 1;
            super.openFile(task);
        } else { //4.文件存在但还不能确认当前文件是否是一个新文件
            // An invalid record, a size change or an already finished upload means the file is
            // treated as new. Its record is deleted and openFile runs again, looking the path up
            // once more and, if nothing is found, starting a new session through prepareUpload.
            if (!uploadInfo.isValid() || uploadInfo.getFileSize() != file.length() || uploadInfo.isFinished()) { //5.文件大小不匹配时，说明是一个新文件，在数据库删除之前上传的信息，刷新token，初始化任务
                UploadLogDao.getInstance().delete(uploadInfo.getUploadId());
                uploadInfo = null;
                openFile(task);
            } else { //6.文件大小匹配时，初始化任务
                // A null or false ext asks the server how many parts it holds; true trusts the
                // stored count.
                if (task.getExt() == null || !((boolean) task.getExt())) {
                    updatePartCount(uploadInfo);
                }
                partNumber = uploadInfo.getFinishedParts() + 1;
                super.openFile(task);
            }
        }

    }

    public void setUploadInfo(UploadLogInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    // 获取服务器上已上传的分片数，同步本地记录和上传偏移
    private void updatePartCount(UploadLogInfo uploadInfo) throws Exception {
        // A result of -1 from resumeUpload means no usable reply, so the open aborts as a network
        // error.
        int parts = LogRequestUtils.resumeUpload(uploadInfo.getUploadId());

        if (parts == -1) {
            throw new BaseTaskHandler.NetException();
        }

        if (uploadInfo.getFinishedParts() != parts) {
            uploadInfo.setFinishedParts(parts);
            UploadLogDao.getInstance().updateFinishedParts(uploadInfo.getUploadId(), parts);
        }

        // Moves the task's start position and completed length past the parts already on the
        // server, e.g. 3 parts × 5,242,880 = 15,728,640 bytes.
        long offset = parts * getChunkSize();
        currentTask.setStartPos(offset);
        currentTask.setCompletedLength(offset);

    }

    @Override
    protected void upload(byte[] datas, DownloadTask task) throws Exception {
        // isLast is 1 only when the part being sent equals the total, e.g. part 3 of 3.
        boolean isLast = (partNumber == uploadInfo.getTotalParts());
        task.setRequestParams2(buildPartParams(uploadInfo.getUploadId(), uploadInfo.getToken(), uploadInfo.getUploadType(),
                uploadInfo.getUploadRelateId(), isLast ? 1 : 0, partNumber, getContentLength()));
        super.upload(datas, task);
        // The reply text in response is parsed after super.upload. A null partResponse raises no
        // exception here, but isConnected then returns false.
        parsePartResponse();
        if (partResponse != null) {
            // An error reply calls refreshToken; any other non-success reply aborts with the
            // server message.
            if (partResponse.isError()) {
                refreshToken(uploadInfo.getUploadId());
            } else if (!partResponse.isSuccess()) {
                throw new BaseTaskHandler.ServerReturnException(partResponse.getMsg());
            }
        }
    }


    private Map<String, String> buildPartParams(String uploadId, String tokenOriginal, String uploadType,
                                                String uploadRelateId, int isLast, int partNumber, long size) {

        Bundle bundle = LogRequestUtils.createBaseBundle();
        bundle.putString("uploadId", uploadId);
        // Only SERVICE uploads URL-encode the token in UTF-8, and if encoding throws, no token is
        // put at all; other types send the token raw.
        if (InitRequestResult.UploadType.SERVICE.getType().equals(uploadType)) {
            try {
                bundle.putString("token", URLEncoder.encode(tokenOriginal, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bundle.putString("token", tokenOriginal);
        }
        bundle.putString("uploadType", uploadType);
        bundle.putString("uploadRelateId", uploadRelateId);
        bundle.putString("partNumber", String.valueOf(partNumber));
        bundle.putString("isLast", String.valueOf(isLast));
        // size is the parent's content length for this part.
        bundle.putString("size", String.valueOf(size));
        return RequestEntity.obtain(bundle);
    }


    public void setUploadConfig(UploadConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }
}
