/*
 * Sends a multipart form POST that carries form fields plus one file, without using buildRequest.
 * enqueue assembles the body itself and wraps it through ProgressCallFactory with the callback for
 * progress reporting. It then runs the request on a copy of the client with longer timeouts and
 * returns the call so the caller can cancel it.
 */
package com.valtelin.sdk.request2;

import android.util.Pair;

import com.valtelin.sdk.progress.ProgressCallFactory;
import com.valtelin.sdk.callback9.ParsedCallback;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MultipartRequestBuilder<T> extends RequestBuilder2<T> {


    public MultipartRequestBuilder(OkHttpClient client) {
        super(client);
    }

    @Override
    Request buildRequest() {
        return null;
    }


    /**
     * Counted in minutes and used for both the write and read timeouts of an upload; the connect
     * timeout stays at 10 seconds.
     */
    private static final int TIMEOUT = 15;

    private String getMimeType(String path) {
        // Looks up the content type from the file name through the JDK file name map and falls
        // back to application/octet-stream when the name is not recognized.
        String mimeType = URLConnection.getFileNameMap().getContentTypeFor(path);
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    @Override
    public Call enqueue(Callback callback) {
        // The callback passed in must be a ParsedCallback, because it is cast here without a
        // check.
        ParsedCallback callback2 = (ParsedCallback) callback;
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        addMultipartParams(multipartBuilder, params);
        // The single file field is passed as a one-element array to the varargs parameter, so a
        // file must be set before enqueue.
        addFiles(multipartBuilder, file);

        Request.Builder builder = new Request.Builder();
        addHeaders(builder, headers);

        Request request = builder.url(url)
                .post(ProgressCallFactory.wrapBody(multipartBuilder.build(), callback2))
                .build();

        // uploads use a copy of the client with longer timeouts
        OkHttpClient.Builder cloneBuilder = client.newBuilder();
        // newBuilder shares the original client's connection pool and dispatcher, so only this
        // upload gets the changed timeouts.
        cloneBuilder.connectTimeout(10L, TimeUnit.SECONDS);
        cloneBuilder.writeTimeout(TIMEOUT, TimeUnit.MINUTES);
        cloneBuilder.readTimeout(TIMEOUT, TimeUnit.MINUTES);

        Call call = cloneBuilder.build().newCall(request);
        call.enqueue(callback2);
        return call;
    }

    private void addMultipartParams(MultipartBody.Builder builder, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        for (String key : params.keySet()) {
            // Each form field becomes its own part with a Content-Disposition header naming it;
            // the null media type leaves the part without a Content-Type header.
            builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                    RequestBody.create(null, params.get(key)));
        }
    }

    private void addFiles(MultipartBody.Builder builder, Pair<String, File>... files) {
        if (files == null) {
            throw new IllegalArgumentException("File can not be null");
        }

        for (int i = 0; i < files.length; i++) {
            Pair<String, File> pair = files[i];
            String key = pair.first;
            File file = pair.second;

            String fileName = file.getName();

            RequestBody fileBody = RequestBody.create(MediaType.parse(getMimeType(fileName)), file);
            // File parts add a filename to the disposition header, and the body streams directly
            // from the file.
            builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""
                            + "; filename=\"" + fileName + "\""),
                    fileBody);
        }
    }

}
