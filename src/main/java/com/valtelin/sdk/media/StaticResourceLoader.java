/*
 * Wraps two network calls for static web resources through DoRequestUtil: one fetches the resource
 * list for the configured product, the other downloads one cached file. Each call turns
 * DoRequestUtil's SimpleCallback result into the caller's RequestCallback, reporting code 1 on
 * success and 0 on error.
 */
package com.valtelin.sdk.media;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.webveiew.model.CacheEntry;
import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.util.StringUtils;

import java.io.File;

import org.json.JSONObject;

public class StaticResourceLoader {

    private static final String logTag = "StaticResourceLoader";

    /**
     * The request carries only game_id, which is read from the SDK config key PRODUCTID.
     */
    public static void fetchResourceList(Context context, final String url, final RequestCallback<JSONObject> callback) {
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");

        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);

        RequestEntity entity = RequestEntity.obtain(bundle);
        SimpleCallback<JSONObject> simpleCallback = new SimpleCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(logTag, "getStaticResourceList error :" + msg);
                callback.onError(0, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(logTag, "getStaticResourceList callbackSuccess result:" + StringUtils.toJson(result));
                // A null result calls neither onSuccess nor onError, so the caller gets no
                // callback in that case.
                if (result != null) {
                    // optInt gives 0 when "result" is missing or not a number, so only an explicit
                    // 1 counts as success; optJSONObject can hand onSuccess a null data.
                    int status = result.optInt("result");
                    String msg = result.optString("msg");
                    JSONObject data = result.optJSONObject("data");

                    // Any other status, including 0 or 2, goes to onError with the server's "msg",
                    // which is "" when that field is absent.
                    if (status == 1) {
                        callback.onSuccess(1, data);
                    } else {
                        callback.onError(0, msg);
                    }
                }
            }
        };

        DoRequestUtil.getInstance().getRequest(context, url, entity, simpleCallback);
    }

    /**
     * Downloads the entry's URL to the file path and file name the entry holds, and passes the
     * resulting File to the callback; the entry's URL is also logged on both outcomes.
     */
    public static void downloadResource(Context context, final CacheEntry entry, final RequestCallback<File> callback) {
        SimpleCallback<File> simpleCallback = new SimpleCallback<File>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(logTag, "downloadResource failed msg=" + msg + ",url=" + entry.getUrl());
                callback.onError(0, msg);
            }

            @Override
            public void callbackSuccess(File result) {
                LogHelper.i(logTag, "downloadResource success url=" + entry.getUrl());
                callback.onSuccess(1, result);
            }
        };

        String url = entry.getUrl();
        String pathFile = entry.getFilePath();
        String fileName = entry.getFileName();

        DoRequestUtil.getInstance().downloadFile(context, url, fileName, pathFile, false, simpleCallback);
    }

}
