/*
 * Uploads a file in chunks over HTTP with OkHttp, filling in the chunk steps of BaseTaskHandler.
 * prepare opens the file read-only at the task's completed length, readChunk reads up to
 * getChunkSize bytes and stores the count in chunkLength, and writeChunk posts those bytes as the
 * file part of a multipart form. UploadBody streams the chunk to the connection, counts bytes
 * written and reports progress, which getStartOffset adds to the base offset. The file,
 * chunkLength, body, call and response fields are per-task state shared by these steps, which
 * reset clears and stop2 uses to cancel a request in flight.
 */
package com.valtelin.sdk.upload.http;

import com.valtelin.sdk.core.net.chunks.BaseTaskHandler;
import com.valtelin.sdk.core.net.chunks.DownloadTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

public class HttpUploadHandler extends BaseTaskHandler {
    private static final String TAG = "DFHttpUploadHandler";

    private static final int TIMEOUT_SECONDS = 120;
    /**
     * Byte count of the last file read; UploadBody uses it as the chunk length.
     * RandomAccessFile.read returns -1 at end of file.
     */
    private int chunkLength = 0;
    protected RandomAccessFile file;

    private Call call;
    private UploadBody body;
    protected String response;

    @Override
    protected long getContentLength() {
        try {
            // Length of the whole file, not what remains; 0 with no open file or when length
            // fails.
            return file == null ? 0 : file.length();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        openFile(task);
    }

    protected void openFile(DownloadTask task) throws Exception {
        this.file = new RandomAccessFile(task.getFilePath(), "r");
        // Seeking to the completed length lets an upload resume; example: a completed length of
        // 4096 makes the next read start at byte 4096.
        this.file.seek(task.getCompletedLength());
    }

    @Override
    protected byte[] readChunk(DownloadTask task) throws IOException {
        // A new buffer per call; the last chunk can fill it only partly, e.g. 300 of 1024 bytes,
        // leaving zeros after chunkLength that are not sent.
        byte[] datas = new byte[getChunkSize()];
        chunkLength = this.file.read(datas, 0, getChunkSize());
        return datas;
    }

    @Override
    protected long getStartOffset() {
        // With no body yet, or after reset, only the base offset counts; otherwise bytes already
        // sent from the current chunk are added.
        if (body == null) {
            return super.getStartOffset();
        }
        return super.getStartOffset() + body.bytesWritten;
    }

    @Override
    public void stop2() {
        // Cancelling makes a blocking execute in upload end with an IOException before the base
        // class stops.
        if (this.call != null) {
            this.call.cancel();
        }
        super.stop2();
    }

    @Override
    protected void reset() {
        super.reset();
        try {
            this.file.close();
            this.file = null;
            this.body = null;
            this.response = null;
            this.chunkLength = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String encodeName(String srcName) {
        try {
            // Returns null only if the encoding is unsupported.
            return URLEncoder.encode(srcName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int readChunkSize() {
        return chunkLength;
    }

    @Override
    protected void writeChunk(byte[] datas, DownloadTask task) throws Exception {
        upload(datas, task);
    }

    protected void upload(byte[] datas, DownloadTask task) throws Exception {
        this.body = new UploadBody(datas);

        // The chunk goes in the part named body with the task's file name, followed by each
        // request parameter as a plain form field.
        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("body", currentTask.getFileName(), body);

        Map<String, String> params = currentTask.getRequestParams();
        if (params != null) {
            for (String key : params.keySet()) {
                bodyBuilder.addFormDataPart(key, params.get(key));
            }
        }
        MultipartBody fileBody = bodyBuilder.build();

        // The end position is exclusive, so one is subtracted; example: start 0, end 1024, file
        // 5000 bytes gives bytes 0-1023/5000.
        Request.Builder builder = new Request.Builder().addHeader("Content-Range",
                "bytes " + task.getStartPos() + "-" + (task.getEndPos() - 1) + "/" + this.file.length())
                .addHeader("Content-Disposition", "attachment; filename=" + this.encodeName("body"))
                .addHeader("Connection", "Keep-Alive").addHeader("Content-Type", "multipart/form-data")
                .url(task.getTargetUrl()).post(fileBody);

        Map<String, String> header = currentTask.getRequestHeaders();
        if (header != null) {
            for (String key : header.keySet()) {
                // addHeader appends rather than replaces, so a task header with the same name as a
                // fixed one is sent alongside it.
                builder.addHeader(key, header.get(key));
            }
        }
        final Request request = builder.build();
        // Kept in a field so stop2 can cancel it from another thread.
        this.call = createHttpClient().newCall(request);
        // Cleared first so a failed attempt leaves no stale response body.
        this.response = null;
        try {
            Response response = this.call.execute();
            if (response.isSuccessful()) {
                // A 2xx reply's body is read into the field; any other status closes the response
                // and fails the chunk with its status message.
                this.response = response.body().string();
            } else {
                String message = response.message();
                response.close();
                throw new IllegalStateException(message);
            }
        } catch (IOException e) {
            // Cancels the call before rethrowing the IOException to the caller.
            this.call.cancel();
            throw e;
        }
    }

    @Override
    protected int getTimeoutSeconds() {
        return TIMEOUT_SECONDS;
    }

    /**
     * Marks the handler as an upload that can resume, in line with openFile seeking to the
     * completed length.
     */
    protected boolean isUpload() {
        return true;
    }

    protected boolean supportsResume() {
        return true;
    }

    /**
     * Wraps only the first chunkLength bytes of the buffer; bytesWritten grows as writeTo sends
     * them.
     */
    protected class UploadBody extends RequestBody {
        private ByteArrayInputStream stream;
        private long bytesWritten;

        UploadBody(byte[] datas) {
            // chunkLength is read here, when the body is built, right after readChunk set it.
            this.stream = new ByteArrayInputStream(datas, 0, readChunkSize());
        }

        @Override
        public long contentLength() {
            // Reads chunkLength at call time, which matches the stream size as long as no new
            // chunk has been read.
            return readChunkSize();
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("multipart/form-data");
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Copies in pieces no larger than the chunk, flushing each and reporting its size to
            // updateProgress.
            byte[] buf = new byte[readChunkSize()];
            int size = 0;
            while ((size = this.stream.read(buf)) != -1) {
                sink.write(buf, 0, size);
                sink.flush();
                this.bytesWritten += size;
                updateProgress(size);
            }
            // reset rewinds the stream to its start and ByteArrayInputStream.close has no effect,
            // so a second writeTo sends the whole chunk again.
            this.stream.reset();
            this.stream.close();
        }
    }
}
