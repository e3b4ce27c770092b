/*
 * Holds one resupply job and sends it to the server. execute checks the service and the resupply
 * info, counts the attempt, and builds receipt parameters through the service. It then merges in
 * any extra parameters from putParam and posts everything synchronously to the URL the service
 * builds for the platform and channel. Results carry 1 with the parsed body on success, 10001 on
 * an HTTP, I/O or JSON failure, and 20060 when inputs are missing. Tasks compare by tag when both
 * have one, and otherwise by resupply info.
 */
package com.valtelin.sdk.resupply;

import android.text.TextUtils;

import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.http2.HttpResponse;
import com.valtelin.sdk.bean.ResupplyInfo;
import com.valtelin.sdk.bean.ResupplyResult;
import com.valtelin.sdk.callback.ResupplyCallback;
import com.valtelin.sdk.purchase.PurchaseService;
import com.valtelin.sdk.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将所有与重新发货相关的信息打包。
 */
public class ResupplyTask implements Resupplier {
    protected String tag;
    /**
     * Counts calls to execute that got past input validation, including ones whose request then
     * failed. Read through getAttempts.
     */
    protected int resupplyTime = 0;
    protected ResupplyInfo resupplyInfo;
    /**
     * Read through canRetry. stopRetry sets it to false, and nothing in this class sets it
     * back.
     */
    protected boolean needRetry = true;
    /**
     * Extra parameters merged over the receipt parameters on each execute, so a key here replaces
     * the same key built by the service.
     */
    protected Map<String, String> params;

    protected ResupplyCallback<JSONObject> resupplyCallback;

    /**
     * Constructor.
     *
     * @param resupplyInfo the resupply info
     */
    public ResupplyTask(String tag, ResupplyInfo resupplyInfo) {
        this.tag = tag;
        this.resupplyInfo = resupplyInfo;
        params = new HashMap<>();
    }

    /**
     * Put param.
     *
     * @param key ：key
     * @param value ：value
     */
    public void putParam(String key,String value){
        params.put(key, value);
    }

    /**
     * Gets resupply callback.
     *
     * @return the resupply callback
     */
    public ResupplyCallback<JSONObject> getCallback() {
        return resupplyCallback;
    }

    /**
     * Gets resupply info.
     *
     * @return the resupply info
     */
    public ResupplyInfo getResupplyInfo() {
        return resupplyInfo;
    }

    /**
     * Gets resupply time.
     *
     * @return the resupply time
     */
    public int getAttempts() {
        return resupplyTime;
    }

    /**
     * Is need retry boolean.
     *
     * @return the boolean
     */
    public boolean canRetry() {
        return needRetry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ResupplyTask))
            return false;
        ResupplyTask that = (ResupplyTask) o;
        // Tags decide when both are non-empty; otherwise both infos must be non-null and equal.
        // Two tasks with neither are unequal unless they are the same object.
        if (StringUtils.isNotEmpty(this.tag)
                && StringUtils.isNotEmpty(that.tag)) {
            return this.tag.equals(that.tag);
        }
        if (this.resupplyInfo != null && that.resupplyInfo != null) {
            return resupplyInfo.equals(that.resupplyInfo);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same order as equals: a non-empty tag is hashed first, then the info, then
        // object identity.
        if (StringUtils.isNotEmpty(this.tag)) {
            return Objects.hash(tag);
        }
        if (this.resupplyInfo != null) {
            return this.resupplyInfo.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "DeliverTask{" +
                "tag='" + tag + '\'' +
                ", resupplyTime=" + resupplyTime +
                ", resupplyInfo=" + resupplyInfo +
                ", needRetry=" + needRetry +
                '}';
    }

    /**
     * Sets resupply callback.
     *
     * @param resupplyCallback the resupply callback
     */
    public void setCallback(
            ResupplyCallback<JSONObject> resupplyCallback) {
        this.resupplyCallback = resupplyCallback;
    }

    /**
     * 停止重新发货的任务
     */
    public void stopRetry() {
        needRetry = false;
    }

    @Override
    public ResupplyResult execute(PurchaseService serverAction) {
        if (serverAction == null) {
            return new ResupplyResult(20060,
                    "UNKNOWN ERROR", null);
        }

        if (resupplyInfo == null
                || resupplyInfo.getPurchaseData() == null
                || resupplyInfo.getOrderInfo() == null) {
            return new ResupplyResult(20060,
                    "Empty parameters", null);
        }
        // Incremented only after validation, so a task rejected for empty parameters keeps its
        // count.
        resupplyTime++;
        Map<String, String> sendMaps = serverAction.buildReceiptParams(
                resupplyInfo.getOrderInfo(),
                resupplyInfo.getPurchaseData());
        // putAll runs after the receipt map is built, so extra params override matching keys.
        if (params != null && params.size() > 0) {
            sendMaps.putAll(params);
        }
        return postRequest(serverAction.buildPlatformParam(
                resupplyInfo.getPurchaseData().getPlatform(),
                resupplyInfo.getOrderInfo().getChannelSource()), sendMaps);
    }

    private ResupplyResult postRequest(String url, Map<String, String> maps) {
        // An empty URL from buildPlatformParam is reported as missing parameters and is not sent.
        if (TextUtils.isEmpty(url) || maps == null) {
            return new ResupplyResult(20060,
                    "Empty parameters", null);
        }
        try {

            HttpResponse response = DoRequestUtil.getInstance()
                    .postRequestSync(url, maps);
            if (response.isSuccess()) {
                String responseBody = response.getBody();
                // A successful response whose body is not valid JSON throws JSONException here and
                // is reported as 10001 with the exception text.
                return new ResupplyResult(1, "SUCCESS", new JSONObject(responseBody));
            } else {
                // The failure message joins body and message with a colon; for example, body error
                // and message Bad Request give error:Bad Request.
                return new ResupplyResult(10001,
                        response.getBody() + ":" + response.getMessage(), null);
            }
        }catch (IOException e){
            e.printStackTrace();
            return new ResupplyResult(10001, e.toString(), null);
        }catch (JSONException e){
            e.printStackTrace();
            return new ResupplyResult(10001, e.toString(), null);
        }
    }
}
