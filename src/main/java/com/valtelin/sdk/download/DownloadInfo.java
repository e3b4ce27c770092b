/*
 * Mutable holder pairing the name a downloaded resource is stored under with the URL it is fetched
 * from; the constructor sets both fields and the setters may replace them.
 */
package com.valtelin.sdk.download;

/**
 * 所需下载资源
 */
public class DownloadInfo {

    /**
     * <br>功能简述：下载文件名称
     */
    private String fileName;

    /**
     * <br>功能简述：下载文件路径
     */
    private String url;


    public DownloadInfo(String fileName, String url) {
        this.fileName = fileName;
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // The output labels the name field "filename".
        return "DownloadInfo{" +
                "filename='" + fileName + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public void setFileName(String filename) {
        this.fileName = filename;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
