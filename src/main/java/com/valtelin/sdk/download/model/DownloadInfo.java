/*
 * Holds one chunk of a ranged download: its id, url, inclusive byte range and the bytes written so
 * far. The handler moves startPosition forward when resuming and grows completedSize as data
 * arrives, and isValid screens stored records before they are reused.
 */
package com.valtelin.sdk.download.model;

import android.text.TextUtils;

public class DownloadInfo {
    private int chunkId;
    private String url;
    private long startPosition;
    private long endPosition;
    private long completedSize;

    public DownloadInfo(int chunkId, String url, long startPosition, long endPosition, long completedSize) {
        this.chunkId = chunkId;
        this.url = url;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.completedSize = completedSize;
    }

    public int getChunkId() {
        return chunkId;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public void setStartPosition(long position) {
        this.startPosition = position;
    }

    public long getStartPosition() {
        return startPosition;
    }

    /**
     * Rejects a blank url, a negative start, an end of zero or less, a start not below the end,
     * and progress that runs past the end; e.g. start 0, end 999 and completed 500 give 500 <=
     * 999, so the record is valid.
     */
    public boolean isValid() {
        if (url == null || TextUtils.isEmpty(url) || startPosition < 0 || endPosition <= 0 || startPosition >= endPosition || startPosition + completedSize > endPosition) {
            return false;
        }
        return true;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "chunkId=" + chunkId +
                ", url='" + url + '\'' +
                ", startPosition=" + startPosition +
                ", endPosition=" + endPosition +
                ", completedSize=" + completedSize +
                '}';
    }

    public void setChunkId(int chunkId) {
        this.chunkId = chunkId;
    }

    public long getCompletedSize() {
        return this.completedSize;
    }

    public long getEndPosition() {
        return this.endPosition;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }
}
