/*
 * Counts bytes as they pass through okio streams. A derived client wraps every response body
 * through a network interceptor, and a wrapped request body writes through a counting sink. Each
 * counted chunk sends the listener a Progress of bytes so far, total length and a done flag, on
 * whichever thread reads or writes the body.
 */
package com.valtelin.sdk.progress;

import com.valtelin.sdk.callback9.ProgressListener;
import com.valtelin.sdk.net.okhttp.plus.model.Progress;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * Reports the bytes of a download or an upload to a ProgressListener as they move.
 */
public final class ProgressCallFactory {

    private ProgressCallFactory() {
    }

    /**
     * A client sharing the given one's pool and settings whose responses report their body's
     * progress to the listener.
     */
    public static OkHttpClient create(OkHttpClient client, final ProgressListener listener) {
        // newBuilder shares the given client's pool and dispatcher, and the given client itself
        // stays without the interceptor.
        return client.newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        if (response.body() == null) {
                            return response;
                        }
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), listener))
                                .build();
                    }
                })
                .build();
    }

    /**
     * Wraps a request body so that writing it reports the bytes sent to the listener.
     */
    public static RequestBody wrapBody(RequestBody body, ProgressListener listener) {
        return new ProgressRequestBody(body, listener);
    }

    private static final class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total is the delegate's length; when it is -1 for unknown, done is never set,
            // because written never goes negative.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // The count grows only after the write succeeds, so a write that throws
                    // reports nothing.
                    super.write(source, byteCount);
                    written += byteCount;
                    if (listener != null) {
                        // Example: a 1000-byte body arriving in chunks of 600 and 400 reports
                        // (600, 1000, false), then (1000, 1000, true).
                        listener.onProgress(new Progress(written, total, written == total));
                    }
                }
            };
            // The delegate writes into a buffer in front of the counting sink, so progress comes
            // in the chunks the buffer emits, not once per delegate write.
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            // Without this flush, the last buffered bytes would never reach the counting sink, and
            // the final call with done set would not happen.
            buffered.flush();
        }
    }

    private static final class ProgressResponseBody extends ResponseBody {
        private final ResponseBody delegate;
        private final ProgressListener listener;
        /**
         * Made once and returned on every source() call, so one count runs across all reads of the
         * body.
         */
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(counting(delegate.source()));
            }
            return bufferedSource;
        }

        private Source counting(Source source) {
            return new ForwardingSource(source) {
                private long read = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    // read returns -1 at end of stream; that value is not added, so the counter
                    // stays equal to the byte total.
                    read += count != -1 ? count : 0;
                    if (listener != null) {
                        // done comes from reaching end of stream, not from the length, so it also
                        // works when contentLength() is -1. Example: 300 bytes and then end of
                        // stream report (300, 300, false), then (300, 300, true).
                        listener.onProgress(new Progress(read, contentLength(), count == -1));
                    }
                    return count;
                }
            };
        }
    }
}
