/*
 * Holds everything needed to run one download: where to fetch from, where to write the file,
 * request headers and parameters, progress offsets, state, and the handler and listener that act
 * on it. Tasks come only from Builder, whose setters fill a single task object and whose build()
 * hands back that same object. After building, the setters ending in 2 and the position, size,
 * state and completed-length setters let other code update the task as work proceeds. No copying
 * or locking is done, so maps and callbacks are shared by reference with whoever supplied them.
 */
package com.valtelin.sdk.core.net.chunks;

import com.valtelin.sdk.download.listener.DownloadListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class DownloadTask {

    /**
     * task name
     */
    private String name;

    /**
     * task target url
     */
    private String targetUrl;

    /**
     * request content length
     */
    private long fileSize;

    /**
     * request starting position
     */
    private long startPos;

    /**
     * request end position
     */
    private long endPos;
    /**
     * complete length
     */
    private long completedLength;

    /**
     * file path
     */
    private String filePath;

    /**
     * download type
     */
    private int type;

    /**
     * set request parameters
     */
    private Map<String, String> requestParams;

    /**
     * set request header fields
     */
    private Map<String, String> requestHeaders;

    /**
     * task state
     */
    private int state;

    /**
     * downloader
     */
    private BaseTaskHandler handler;

    /**
     * downloader listener
     */
    private DownloadListener taskHandlerListener;

    /**
     * extend object
     */
    private Object ext;

    /**
     * file name
     */
    private String fileName;

    /**
     * whether to overwrite an existing file
     */
    private boolean coverFile = true;

    public String getName() {
        return name;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public BaseTaskHandler getHandler() {
        return handler;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public long getStartPos() {
        return startPos;
    }

    public int getState() {
        return state;
    }

    public DownloadListener getTaskHandlerListener() {
        return taskHandlerListener;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public int getType() {
        return type;
    }

    public boolean isCoverFile() {
        return coverFile;
    }

    /**
     * Private so tasks are created only through Builder. Fields start at Java defaults: state is 0
     * and all positions are zero. The one exception is coverFile, which starts true.
     */
    private DownloadTask() { /* cannot be instantiated */ }


    /**
     * Integer codes stored by setState and read by getState. FAILED is the only negative code, and
     * 0, the state of a task that was never set, is not among them.
     */
    public static final class TaskState {
        /**
         * download fail
         */
        public static final int FAILED = -1;
        /**
         * download task wait
         */
         public static final int WAITING = 1;
        /**
         * download task downloading
         */
        public static final int DOWNLOADING = 2;
        /**
         * download task pause
         */
        public static final int PAUSED = 3;
        /**
         * download complete
         */
        public static final int COMPLETED = 4;
        /**
         * download cancel
         */
        public static final int CANCELED = 5;

    }

    public static final class Mode {
        public static final int ONE = 1;
        public static final int TWO = 2;
    }

    /**
     * Wraps one DownloadTask created along with the Builder. Every setter writes straight into
     * that task and returns the Builder for chaining.
     */
    public static final class Builder {
        private DownloadTask task = new DownloadTask();


        public Builder() {
        }


        public Builder setName(String name) {
            task.name = name;
            return this;

        }

        public Builder setTargetUrl(String targetUrl) {
            task.targetUrl = targetUrl;
            return this;
        }

        public Builder setFilePath(String filePath) {
            task.filePath = filePath;
            return this;
        }

        /**
         * Stores the caller's map itself. Later addRequestParam calls put into that same map, and
         * changes the caller makes afterwards show through in the task.
         */
        public Builder setRequestParams(Map<String, String> requestParams) {
            task.requestParams = requestParams;
            return this;
        }

        public Builder setTaskHandlerListener(DownloadListener taskHandlerListener) {
            task.taskHandlerListener = taskHandlerListener;
            return this;
        }

        public Builder setHandler(final BaseTaskHandler handler) {
            task.handler = handler;
            return this;
        }

        public Builder setType(int type) {
            task.type = type;
            return this;
        }


        /**
         * Creates the header map on first use, so a task built with no headers has a null map
         * rather than an empty one. A repeated key replaces its earlier value.
         */
        public Builder addRequestHeader(String key, String value) {
            String encodeValue = value;
            try {
                encodeValue = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (task.requestHeaders == null) {
                task.requestHeaders = new HashMap<>();
            }
            task.requestHeaders.put(key, value);
            return this;
        }


        /**
         * URL-encodes the value as UTF-8 before storing it, so "a b&c" is kept as "a+b%26c". If
         * the encoding is unavailable, the raw value is stored instead. The map is created lazily,
         * and a repeated key overwrites the earlier value.
         */
        public Builder addRequestParam(String key, String value) {
            String encodeValue = value;
            try {
                encodeValue = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (task.requestParams == null) {
                task.requestParams = new HashMap<>();
            }
            task.requestParams.put(key, encodeValue);
            return this;

        }

        public Builder setExt(Object ext) {
            task.ext = ext;
            return this;
        }

        public Builder setFileName(String fileName) {
            task.fileName = fileName;
            return this;
        }


        /**
         * Only needed to turn overwriting off, since coverFile already starts true.
         */
        public Builder setCoverFile(boolean isCover) {
            task.coverFile = isCover;
            return this;
        }

        /**
         * Replaces any map built up by earlier addRequestHeader calls rather than merging into it.
         */
        public Builder setRequestHeaders(Map<String, String> requestHeaders) {
            task.requestHeaders = requestHeaders;
            return this;
        }


        /**
         * Returns the same instance every time. Two build() calls on one Builder give one shared
         * task, and setter calls made after build() still change that task.
         */
        public DownloadTask build() {
            return task;
        }

    }

    /**
     * Sets fields after building, for code that holds the task rather than a Builder. Each setter
     * ending in 2 mirrors the Builder setter of the same name.
     */
    public void setName2(String name) {
        this.name = name;
    }

    public void setTargetUrl2(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * startPos, endPos and completedLength are plain values with no checks. Nothing here keeps
     * startPos at or below endPos, or completedLength within fileSize.
     */
    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public void setFilePath2(String filePath) {
        this.filePath = filePath;
    }

    public Object getExt() {
        return ext;
    }

    public String getFileName() {
        return fileName;
    }

    public long getEndPos() {
        return endPos;
    }

    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }

    public void setType2(int type) {
        this.type = type;
    }

    public void setRequestParams2(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    /**
     * Accepts any int and does not check that it is one of the TaskState codes.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setTaskHandlerListener2(DownloadListener taskHandlerListener) {
        this.taskHandlerListener = taskHandlerListener;
    }

    public void setFileName2(String fileName) {
        this.fileName = fileName;
    }

    public void setCoverFile2(boolean coverFile) {
        this.coverFile = coverFile;
    }

    public void setRequestHeaders2(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public long getCompletedLength() {
        return completedLength;
    }

    public void setCompletedLength(long completedLength) {
        this.completedLength = completedLength;
    }

    public void setHandler2(BaseTaskHandler handler) {
        this.handler = handler;
    }

    public void setExt2(Object ext) {
        this.ext = ext;
    }

}
