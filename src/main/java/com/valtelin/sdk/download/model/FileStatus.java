/*
 * Per-url record of a download target: name, local path, url, completed and total byte counts and
 * an int status. The handler creates one in prepare with zero progress and status 0, reads its
 * filePath to resume into the same file, and deletes it once the download finishes.
 */
package com.valtelin.sdk.download.model;

public class FileStatus {
    private String name;
    /**
     * Path of the target file; prepare reuses it whenever a status already exists for the url.
     */
    private String filePath;
    private String url;
    private long completedSize;
    private long fileSize;
    private int status;

    public FileStatus(String name,String filePath,String url,long completedSize,long fileSize,int status) {
        this.name = name;
        this.filePath = filePath;
        this.url = url;
        this.completedSize = completedSize;
        this.fileSize = fileSize;
        this.status = status;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "FileStatus{" +
                "name='" + name + '\'' +
                ", filePath='" + filePath + '\'' +
                ", url='" + url + '\'' +
                ", completedSize=" + completedSize +
                ", fileSize=" + fileSize +
                ", status=" + status +
                '}';
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
