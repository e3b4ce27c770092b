/*
 * Holds the outcome of one upload request: a status code, a message, a result value and the
 * current part number. The code alone decides the state checks: 1 means success, CODE_ERROR means
 * error, -1 means unset.
 */
package com.valtelin.sdk.upload;

public class UploadRequestResult {
    public static final int CODE_ERROR = -10001;
    private int code;
    /**
     * Starts at -1 until setCurrentPart is called.
     */
    private int currentPart = -1;
    private String msg;
    private int result;

    public int getCode() {
        return code;
    }

    public int getCurrentPart() {
        return currentPart;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public boolean isSuccess(){
        return code == 1;
    }

    public boolean isError(){
        return code == CODE_ERROR;
    }

    public boolean isUnset(){
        // A new instance holds code 0, so all three checks return false until setCode is called.
        return code == -1;
    }

    @Override
    public String toString() {
        return "UploadRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", currentPart=" + currentPart +
                '}';
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCurrentPart(int currentPart) {
        this.currentPart = currentPart;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
