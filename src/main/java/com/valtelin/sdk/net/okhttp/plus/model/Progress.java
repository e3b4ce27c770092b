package com.valtelin.sdk.net.okhttp.plus.model;

import java.io.Serializable;

/**
 * Bytes moved so far against the whole length of a request or response body.
 */
public class Progress implements Serializable {

    private final long currentBytes;
    private final long totalBytes;
    private final boolean finish;

    public Progress(long currentBytes, long totalBytes, boolean finish) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
        this.finish = finish;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public boolean isFinish() {
        return finish;
    }

    @Override
    public String toString() {
        return "Progress{currentBytes=" + currentBytes + ", totalBytes=" + totalBytes + ", finish=" + finish + '}';
    }
}
