package com.valtelin.sdk.http;

import android.content.Context;

import com.valtelin.sdk.common.utils.NetworkUtils;
import com.valtelin.sdk.domain.HostDRManager;
import com.valtelin.sdk.plugin.Plugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HttpTask implements Plugin {
    /**
     * The single shared instance; the private constructor keeps it the only one.
     */
    public static final HttpTask instance = new HttpTask();

    private HttpTask() {
    }

    @Override
    public void initialize(Context context) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            log(getName());
            String primaryDomain = HostDRManager.getInstance().getPrimaryDomain();
            if (primaryDomain != null) {
                final String targetUrl = "https://" + "www." + primaryDomain;
                HttpTask.instance.sendRequest(context,targetUrl);
            }
        }
    }

    /**
     * Static, so a listener set through any reference applies to every later log call.
     */
    private static HttpLogListener listener;

    public final void setListener(HttpLogListener httpLogListener) {
        HttpTask.listener = httpLogListener;
    }

    private final void sendRequest(Context context,
                                   String url) {
        // Timing starts before the URL is parsed, so the figure also covers connection setup and
        // is available to the failure path.
        long startTime = System.currentTimeMillis();
        try {
            URL targetUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) targetUrl.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            // The stream is opened only to be closed and the body is never read, so deltaTime
            // covers the connect and the response headers. For a status of 400 or above
            // HttpURLConnection throws here, so such responses take the catch path and are logged
            // with code -1 and the exception message.
            InputStream inputStream = connection.getInputStream();
            long deltaTime = System.currentTimeMillis() - startTime;
            inputStream.close();
            // getContentLength gives -1 when the header is absent or unparseable, and the
            // millisecond difference is narrowed to int.
            HttpResult result = new HttpResult(url, code, headerFields, (int) deltaTime,"ok",connection.getContentLength());
            log(result.encode());
        } catch (IOException e) {
            e.printStackTrace();
            int duration = (int) (System.currentTimeMillis() - startTime);
            String message = e.getMessage();
            // A null exception message becomes an empty string, so encode prints nothing after the
            // tab. The null header map makes encode print the "headers:" heading alone.
            HttpResult result = new HttpResult(url, -1, (Map<String, List<String>>) null, duration, message == null ? "" : message,0);
            log(result.encode());
        }
    }


    private final void log(String message) {
        HttpLogListener httpLogListener = HttpTask.listener;
        if (httpLogListener != null) {
            httpLogListener.onHttpLog(message + "\n");
        }
    }

    @Override
    public String getName() {
        return "---------- Http Task ----------";
    }

    public interface HttpLogListener {
        void onHttpLog(String log);
    }

    public static final class HttpResult {
        private final int code;
        private final Map<String, List<String>> headers;
        private final int duration;
        private final String errorMessage;
        private final String url;
        private final int contentLength;
        public HttpResult(String url, int code, Map<String, ? extends List<String>> headers,
                          int duration,String message,int contentLength) {
            this.code = code;
            this.headers = (Map<String, List<String>>) headers;
            this.duration = duration;
            this.errorMessage = message;
            this.url = url;
            this.contentLength = contentLength;
        }


        /**
         * Writes the fields in a fixed order, then one indented line per header showing only its
         * first value; e.g. code 200 yields the line "httpCode:\t200".
         */
        public final String encode() {
            StringBuilder builder = new StringBuilder("method:\thttp\n");
            builder.append("url:\t" + this.url + "\n");
            builder.append("requestTime:\t"+this.duration + "\n");
            builder.append("httpCode:\t"+this.code + "\n");
            builder.append("contentLength:\t"+this.contentLength + "\n");
            builder.append("errorMessage:\t"+this.errorMessage + "\n");
            builder.append("headers:\n");
            Map<String,List<String>> headers = this.headers;
            if (headers != null) {

                Set<Map.Entry<String,List<String>>> set = headers.entrySet();

                for (Map.Entry<String, List<String>> entry : set) {
                    String key = entry.getKey();
                    List<String> value = entry.getValue();
                    // the status line comes with a null key
                    boolean tag = key == null || key.length() == 0;
                    // An empty key is treated like the null one and printed under "-".
                    if (tag) {
                        builder.append("\t-:\t"+value.get(0)+"\n");
                    } else {
                        builder.append("\t"+key + ":\t"+value.get(0)+"\n");
                    }
                }
            }


            return builder.toString();
        }


        public final int getCode() {
            return this.code;
        }


        public final int getDuration() {
            return this.duration;
        }


        public final Map<String,List<String>> getHeaders() {
            return this.headers;
        }
    }


}
