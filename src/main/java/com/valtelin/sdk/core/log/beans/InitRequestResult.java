/*
 * Holds the result of an upload init request: status code, permission flag, message, upload ids,
 * token, upload type and a nested UploadConfig. Values are filled through setters and read through
 * getters. isSuccess, isFailed and isAllowed turn the integer codes into booleans, and UploadType
 * lists the two known upload kinds with their string forms.
 */
package com.valtelin.sdk.core.log.beans;

public class InitRequestResult {
    //1：成功，-1：失败
    private int code;
    //1：允许
    private int allowed;
    //错误提示
    private String msg;
    private int result;
    //上传标识
    private String uploadId;
    private String token;
    private UploadConfig uploadConfig;
    private String uploadType;
    //本次上传业务id
    private String uploadRelateId = "";

    public String getUploadType() {
        return uploadType;
    }
    public int getCode() {
        return this.code;
    }
    public int getAllowed() {
        return this.allowed;
    }
    public String getMsg() {
        return msg;
    }
    public int getResult() {
        return result;
    }
    public UploadConfig getUploadConfig() {
        return uploadConfig;
    }
    public String getToken() {
        return token;
    }
    public String getUploadId() {
        return uploadId;
    }

    public String getUploadRelateId() {
        return uploadRelateId;
    }

    /**
     * Only 1 counts as allowed; 0, the default, or any other value is not.
     */
    public boolean isAllowed() {
        return allowed == 1;
    }

    /**
     * Codes other than 1 and -1, such as the default 0, make both isSuccess and isFailed return
     * false.
     */
    public boolean isSuccess() {
        return code == 1;
    }

    public boolean isFailed() {
        return code == -1;
    }

    @Override
    public String toString() {
        // Lists every field, with the nested config printed through its own toString, or as null
        // when absent.
        return "InitRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", uploadId='" + uploadId + '\'' +
                ", isAllowded=" + allowed +
                ", token='" + token + '\'' +
                ", uploadConfig=" + uploadConfig +
                ", uploadType='" + uploadType + '\'' +
                ", uploadRelateId='" + uploadRelateId + '\'' +
                '}';
    }

    /**
     * Pairs each kind with its string form, for example LOG_RECOVERY with "sdklog"; uploadType is
     * stored as a plain String, not as this enum.
     */
    public enum UploadType {
        LOG_RECOVERY("sdklog"),
        SERVICE("service");
        private final String type;
        UploadType(String pType) {
            type = pType;
        }
        public String getType() {
            return type;
        }
    }

    public void setCode(int pCode) {
        code = pCode;
    }

    public void setAllowed(int pAllowed) {
        allowed = pAllowed;
    }

    public void setResult(int pResult) {
        result = pResult;
    }

    public void setUploadRelateId(String pUploadRelateId) {
        uploadRelateId = pUploadRelateId;
    }

    public void setUploadType(String pUploadType) {
        uploadType = pUploadType;
    }

    public void setMsg(String pMsg) {
        msg = pMsg;
    }

    public void setToken(String pToken) {
        token = pToken;
    }

    public void setUploadId(String pUploadId) {
        uploadId = pUploadId;
    }

    public void setUploadConfig(UploadConfig pUploadConfig) {
        uploadConfig = pUploadConfig;
    }
}
