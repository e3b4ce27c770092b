/*
 * Holds one resumable upload record as UploadLogDao stores it: ids, token, type, part counts, file
 * name, path, size and mode. UploadLogDao uses the ten-argument constructor when it reads rows;
 * the nine-argument one leaves mode at 0. Progress is judged by comparing finishedParts with
 * totalParts, and a record counts as valid when both uploadId and filePath are non-empty.
 */
package com.valtelin.sdk.uploadlog;

import android.text.TextUtils;

/**
 * 上传文件扩展信息
 */
public class UploadLogInfo {

    /**
     * 上传文件扩展记录标识
     */
    private String uploadId;

    /**
     * token的值
     */
    private String token;

    /**
     * 上传关联的ID
     */
    private String uploadRelateId;

    /**
     * 上传文件的类型
     */
    private String uploadType;

    /**
     * 已上传的文件块数
     */
    private int finishedParts;

    /**
     * 文件总块数
     */
    private int totalParts;

    /**
     * 本次上传的文件名称
     */
    private String fileName;

    /**
     * 本次上传文件的路径
     */
    private String filePath;


    /**
     * 本次上传文件大小
     */
    private long fileSize;

    /**
     * 上传模式
     */
    private int mode;

    /**
     * Leaves mode at its default 0, so isSimpleMode is false for records built here until setMode
     * is called.
     */
    public UploadLogInfo(String uploadId, String token, String uploadRelateId, String uploadType, int finishedParts, int totalParts, String fileName, String filePath, long fileSize) {
        this.uploadId = uploadId;
        this.token = token;
        this.uploadRelateId = uploadRelateId;
        this.uploadType = uploadType;
        this.finishedParts = finishedParts;
        this.totalParts = totalParts;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
    }

    /**
     * 返回是否上传完成。
     *
     * @return 上传完成{@code true} , {@code false}
     */
    public boolean isFinished() {
        // Requiring totalParts above zero keeps an empty record from counting as done: 0 of 0 is
        // unfinished, 5 of 5 is finished, 4 of 5 is not, and 6 of 5 is not either, since equality
        // is required.
        return totalParts > 0 && totalParts == finishedParts;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUploadRelateId() {
        return uploadRelateId;
    }

    public void setUploadRelateId(String uploadRelateId) {
        this.uploadRelateId = uploadRelateId;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public int getFinishedParts() {
        return finishedParts;
    }

    public void setFinishedParts(int finishedParts) {
        this.finishedParts = finishedParts;
    }

    public int getTotalParts() {
        return totalParts;
    }

    public void setTotalParts(int totalParts) {
        this.totalParts = totalParts;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isValid() {
        // TextUtils.isEmpty treats null and zero-length strings alike, so a missing uploadId or
        // filePath makes the record invalid; token and the other fields are not checked.
        return !TextUtils.isEmpty(uploadId)
                && !TextUtils.isEmpty(filePath);
    }

    public boolean isSimpleMode() {
        // Only mode 1 counts as simple; any other value, including the default 0, does not.
        return mode == 1;
    }

    /**
     * Parameter order matches the column order that UploadLogDao selects and inserts, so cursor
     * indexes 0 to 9 map straight onto these arguments.
     */
    public UploadLogInfo(String uploadId, String token, String uploadRelateId, String uploadType, int finishedParts, int totalParts, String fileName, String filePath, long fileSize, int mode) {
        this.uploadId = uploadId;
        this.token = token;
        this.uploadRelateId = uploadRelateId;
        this.uploadType = uploadType;
        this.finishedParts = finishedParts;
        this.totalParts = totalParts;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
