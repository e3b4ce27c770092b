/*
 * Wraps the outcome of a purchase step: a status, a numeric code, a message, a success flag and an
 * optional typed result. Success comes from the stored flag, never from status or code.
 */
package com.valtelin.sdk.billing;

import com.valtelin.sdk.util.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PurchaseResult<T> {

    /**
     * Status values are plain ints in a source-only annotation, so nothing checks that the status
     * field holds one of them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {

        int STATUS_SUCCESS = 1;

        int STATUS_FAILURE = -1;

        int STATUS_UNKNOWN = 0;
        
        int STATUS_PENDING = 2;
    }

    private int status;

    private int code;

    private String msg;

    private boolean isSuccess;

    private T result;

    /**
     * Leaves status at 0, which equals STATUS_UNKNOWN, and result at null.
     */
    public PurchaseResult(int code, String msg, boolean isSuccess) {
        this.code = code;
        this.msg = msg;
        this.isSuccess = isSuccess;
    }

    public PurchaseResult(int status, int code, String msg, boolean isSuccess, T result) {
        this.status = status;
        this.code = code;
        this.msg = msg;
        this.isSuccess = isSuccess;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Always the opposite of the stored flag, so a result with STATUS_PENDING counts as a failure
     * unless isSuccess was passed as true.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "PurchaseResult{" +
            "status=" + status +
            ", code=" + code +
            ", msg='" + msg + '\'' +
            ", isSuccess=" + isSuccess +
            ", result=" + StringUtils.stringify(result) +
            '}';
    }
}
