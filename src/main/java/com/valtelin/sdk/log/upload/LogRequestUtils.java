/*
 * Builds the form parameters and parses the JSON replies for the log-upload endpoints: it creates
 * or renews an upload session, asks how many parts the server already holds, and works out how
 * many parts a file splits into. Each request starts from createBaseBundle and adds its own keys.
 * requestJson sends it as a synchronous POST and returns the parsed reply, or null on failure. A
 * handle* method then turns that reply into an InitRequestResult or a part count. A null reply
 * maps to code -1 with "network error!!", or to -1 parts, which callers treat as a network
 * failure.
 */
package com.valtelin.sdk.log.upload;

import android.os.Bundle;
import android.text.TextUtils;

import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.log.beans.InitRequestResult;
import com.valtelin.sdk.core.log.beans.UploadConfig;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.domain.HostDRManager;
import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.http2.HttpResponse;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogRequestUtils {
    /**
     * Default part size in bytes (5 × 1024 × 1024 = 5,242,880), used when no positive slice is
     * configured.
     */
    public static final int DEFAULT_PART_SIZE = 5 * 1024 * 1024; // 5MB
    private static final String TAG = "LogRequestUtils";

    /**
     * Common parameters sent with every log request. When the stored UUID is empty and an
     * application object exists, the device id falls back to the push token; otherwise the UUID
     * value is sent as it is.
     */
    public static Bundle createBaseBundle() {
        String timeStamp = CommonUtils.currentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String ptCode = SDKInformation.getInstance().getConfigMap().getStringData("PTCODE");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String deviceId = SDKInformation.getInstance().getUuid();
        if (StringUtils.isEmpty(deviceId) && LAASGlobalApplicationProxy.getApplication() != null) {
            deviceId = SDKInformation.getInstance().getPushToken(LAASGlobalApplicationProxy.getApplication());
        }

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameId);
        bundle.putString("ptCode", ptCode);
        bundle.putString("deviceId", deviceId);
        return bundle;
    }

    public static Bundle createUploadBundle(String uploadId) {
        Bundle bundle = createBaseBundle();
        bundle.putString("uploadId", uploadId);
        return bundle;
    }

    // 日志输出前隐藏 token
    private static String maskToken(JSONObject json) {
        // The regex keeps the "token": prefix and replaces the quoted value, so {"token":"abc"} is
        // logged as {"token":"***"}; a null text stays null.
        String text = StringUtils.toJson(json);
        return text == null ? null : text.replaceAll("(\"token\"\\s*:\\s*\")[^\"]*", "$1***");
    }

    /**
     * Treats any non-null reply as an allowed session: code 1, with token and ids read from the
     * top level of the object, the type forced to SERVICE and a default UploadConfig. A null reply
     * keeps the -1 network error.
     */
    public static InitRequestResult handleCreateUploadWorkOrder(JSONObject json) {
        LogHelper.i(TAG, " handleCreateUploadWorkOrder result = " + maskToken(json));
        InitRequestResult result = new InitRequestResult();
        result.setMsg("network error!!");
        result.setCode(-1);

        if (json != null) {
            result.setCode(1);
            result.setMsg("");
            result.setAllowed(1);
            result.setToken(json.optString("token"));
            result.setUploadId(json.optString("uploadId"));
            result.setUploadRelateId(json.optString("uploadRelateId"));
            result.setUploadType(InitRequestResult.UploadType.SERVICE.getType()); // 强制转换成服务问题工单
            result.setUploadConfig(new UploadConfig());
        }
        return result;
    }

    private static InitRequestResult requestCreateUpload(String uploadId) {
        Bundle bundle = createUploadBundle(uploadId);
        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        // The endpoint address comes from HostDRManager rather than a fixed URL; the reply is
        // parsed by handleCreateUploadInfoSucc.
        final JSONObject json = requestJson(HostDRManager.getInstance().getUrl3(7, "sdkInit/createUpload"), requestEntity);
        return handleCreateUploadInfoSucc(json);
    }

    public static InitRequestResult createUpload(String uploadId) {
        return requestCreateUpload(uploadId);
    }

    /**
     * Maps the createUpload reply. Code, msg and result are copied whenever the reply is non-null,
     * the type is forced to LOG_RECOVERY and the relate id is cleared. Token, upload id and config
     * are read from "data" only when code is 1.
     */
    public static InitRequestResult handleCreateUploadInfoSucc(JSONObject result) {
        LogHelper.i(TAG, " handleCreateUploadInfoSucc result = " + maskToken(result));
        InitRequestResult requestResult = new InitRequestResult();
        requestResult.setMsg("network error!!");
        requestResult.setCode(-1);

        if (result != null) {
            int code = result.optInt("code");
            requestResult.setCode(code);
            requestResult.setMsg(result.optString("msg"));
            requestResult.setResult(result.optInt("result"));
            requestResult.setUploadType(InitRequestResult.UploadType.LOG_RECOVERY.getType()); // 强制转换成日志文件恢复
            requestResult.setUploadRelateId("");
            if (code == 1) {
                JSONObject data = result.optJSONObject("data");
                // Only isAllowed == 1 fills the token and upload id; any other value leaves them
                // unset and replaces msg with "permission denied!!".
                int isAllowed = data.optInt("isAllowed");
                requestResult.setAllowed(isAllowed);
                if (isAllowed == 1) {
                    requestResult.setToken(data.optString("token"));
                    requestResult.setUploadId(data.optString("uploadId"));

                } else {
                    requestResult.setMsg("permission denied!!");
                }
                // The config arrives as a JSON string inside data; an empty or missing string
                // yields a default UploadConfig instead.
                String configStr = data.optString("config");
                if (!TextUtils.isEmpty(configStr)) {
                    UploadConfig uploadConfig = GsonProvider.getGson().fromJson(configStr, UploadConfig.class);
                    requestResult.setUploadConfig(uploadConfig);
                } else {
                    requestResult.setUploadConfig(new UploadConfig());
                }
            }
        }
        return requestResult;
    }


    /**
     * Returns the server's count of finished parts. It is 0 when "parts" is missing or empty, and
     * -1 when the reply is null or code is not 1.
     */
    private static int handleGetUploadProgressSucc(JSONObject result) {
        LogHelper.i(TAG, " handleGetUploadProgressSucc result = " + StringUtils.toJson(result));

        if (result != null && result.optInt("code") == 1) {
            JSONObject data = result.optJSONObject("data");
            String partsStr = data.optString("parts");
            return TextUtils.isEmpty(partsStr) ? 0 : data.optInt("parts");
        } else {
            return -1;
        }
    }

    /**
     * 获取服务器上已上传的分片数，失败时返回 -1
     */
    public static int resumeUpload(String uploadId) {
        // Same parameters as createUploadBundle, sent to the fixed resume endpoint.
        Bundle bundle = createBaseBundle();
        bundle.putString("uploadId", uploadId);
        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        final JSONObject json = requestJson("https://log.example/sdkLog/resumeUpload", requestEntity);
        return handleGetUploadProgressSucc(json);
    }


    /**
     * 计算需要上传的分片数
     */
    public static int calculatePartCount(long fileSize, long partSize) {
        // Anything up to one part, including an empty file, counts as one part. Beyond that the
        // count rounds up: 12,582,912 bytes with 5,242,880-byte parts gives quotient 2 and
        // remainder 2,097,152, so 3 parts.
        if (fileSize <= partSize) {
            return 1;
        }
        long remainder = fileSize % partSize;
        long quotient = fileSize / partSize;
        return (int) ((remainder == 0) ? quotient : (quotient + 1));
    }


    /**
     * Posts the map synchronously and parses the body as JSON. An IOException or JSONException is
     * printed and turns into null, which the handle* methods report as a network error (-1).
     */
    private static JSONObject requestJson(String url, Map<String, String> data) {

        try {
            HttpResponse response = DoRequestUtil.getInstance().postRequestSync(url, data);
            return new JSONObject(response.getBody());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
